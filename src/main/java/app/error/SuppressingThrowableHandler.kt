/*
 * Attaches the second throwable to the first as a suppressed exception.
 */
package app.error

import app.platform.ThrowableHandler

class SuppressingThrowableHandler : ThrowableHandler() {
    override fun suppress(cause: Throwable, exception: Throwable) {
        cause.addSuppressed(exception)
    }
}
