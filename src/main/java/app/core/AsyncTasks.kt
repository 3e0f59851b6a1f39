package app.core

import android.app.Activity
import java.lang.ref.WeakReference
import java.util.concurrent.Future

private val defaultErrorHandler: (Throwable) -> Unit = { throwable -> throwable.printStackTrace() }

// Runs f on the UI thread if the activity is still referenced and not finishing.
fun <T : Activity> WeakHolder<T>.runIfAlive(f: T.() -> Unit): Boolean {
    val activity = weakRef.get()
    if (activity == null) return false
    if (activity.isFinishing) return false

    activity.runOnUiThread { activity.f() }

    return true
}

/**
 * Anything thrown by task goes to errorHandler; passing null drops errors silently.
 */
fun <T> runInBackground(target: T, errorHandler: ((Throwable) -> Unit)? = defaultErrorHandler, task: WeakHolder<T>.() -> Unit): Future<Unit> {
    // Only a weak reference reaches the background task, so target may be collected before it
    // runs.
    val holder = WeakHolder(WeakReference(target))
    return TaskExecutor.submit {
        try {
            holder.task()
        } catch (e: Throwable) {
            errorHandler?.invoke(e)
        }
    }
}

/**
 * Runs task in the background with a weak reference to this receiver.
 */
fun <T> T.doAsync(errorHandler: ((Throwable) -> Unit)? = defaultErrorHandler, task: WeakHolder<T>.() -> Unit): Future<Unit> {
    return runInBackground(this, errorHandler, task)
}
