// Stand-in for the crash reporting service, written for this project: the service can't be had
// here. Messages are written to the log.
package reporting

import android.content.Context
import android.util.Log

class CrashReporter private constructor() {
    fun log(message: String) {
        Log.i("CrashReporter", message)
    }

    companion object {
        private val instance = CrashReporter()

        fun getInstance(context: Context): CrashReporter = instance
    }
}
