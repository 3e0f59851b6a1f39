package app.core

import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

/**
 * The background threads that runInBackground hands its tasks to.
 */
object TaskExecutor {
    private val executor: ExecutorService = Executors.newCachedThreadPool()

    fun submit(task: () -> Unit): Future<Unit> {
        return executor.submit(Callable { task() })
    }
}
