/*
 * Context extensions that send analytics events to Firebase Analytics and log lines to
 * CrashReporter. Every one of them uses AppConstants.appContext rather than the receiver Context.
 */
package app.core

import android.content.Context
import android.os.Bundle
import androidx.core.os.bundleOf
import com.google.firebase.analytics.FirebaseAnalytics
import reporting.CrashReporter

fun Context.logEvent(eventName: String) {
    FirebaseAnalytics.getInstance(AppConstants.appContext).logEvent(eventName, null)
}

fun Context.logEventWithParams(eventName: String, params: Bundle) {
    FirebaseAnalytics.getInstance(AppConstants.appContext).logEvent(eventName, params)
}

/**
 * Wraps the one pair as a Bundle string parameter, e.g. key "screen" and value "home" give one
 * parameter.
 */
fun Context.logEventWithValue(eventName: String, key: String, value: String) {
    FirebaseAnalytics.getInstance(AppConstants.appContext).logEvent(eventName, bundleOf(key to value))
}

/**
 * Sends only the class simple name and the message, e.g. "IOException: timeout", with no stack
 * trace.
 */
fun Context.logException(e: Exception) {
    CrashReporter.getInstance(AppConstants.appContext).log(e::class.simpleName + ": " + e.message)
}

fun Context.logMessage(msg: String) {
    CrashReporter.getInstance(AppConstants.appContext).log(msg)
}
