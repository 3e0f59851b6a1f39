package app.core

import android.content.Context
import android.os.Bundle
import androidx.core.os.bundleOf

/**
 * Sends the event with null parameters.
 */
fun Context.logEvent(eventName: String) {
    y3.a_2.b(e5.a_2.a).a(eventName, null)
}

fun Context.logEventWithParams(eventName: String, params: Bundle) {
    y3.a_2.b(e5.a_2.a).a(eventName, params)
}

fun Context.logEventWithValue(eventName: String, key: String, value: String) {
    y3.a_2.b(e5.a_2.a).a(eventName, bundleOf(key to value))
}

/**
 * Records only the exception class name and message, not the stack trace.
 */
fun Context.logException(e: Exception) {
    p4.a_2.a(e5.a_2.a).c(e::class.simpleName + ": " + e.message)
}

fun Context.logMessage(msg: String) {
    p4.a_2.a(e5.a_2.a).c(msg)
}
