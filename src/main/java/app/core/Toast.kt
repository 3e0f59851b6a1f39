/*
 * Builds, shows and returns a Toast for this activity, short by default.
 */
package app.core

import android.app.Activity
import android.widget.Toast

fun Activity.showToast(text: CharSequence, duration: Int = Toast.LENGTH_SHORT): Toast {
    val t = Toast.makeText(this, text, duration)
    t.show()
    return t
}
