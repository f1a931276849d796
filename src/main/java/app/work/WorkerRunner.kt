@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.work

import androidx.work.CoroutineWorker

/**
 * Runs the worker's [CoroutineWorker.doWork] and completes its future with
 * the result, or with the failure if the work throws.
 */
suspend fun driveWorkerToCompletion(worker: CoroutineWorker) {
    // Every outcome completes the future, with doWork's result or any Throwable it throws.
    try {
        val result = worker.doWork()
        worker.future.set(result)
    } catch (t: Throwable) {
        worker.future.setException(t)
    }
}
