package app.platform

/**
 * Records an exception as suppressed by another one.
 */
abstract class ThrowableHandler {
    abstract fun suppress(cause: Throwable, exception: Throwable)
}
