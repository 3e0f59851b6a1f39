package w0

import android.app.Application

/** The Application that LocalizedApplication extends. */
open class b_2 : Application()
