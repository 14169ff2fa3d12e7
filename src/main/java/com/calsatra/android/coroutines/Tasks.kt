/*
 * Turns a Play services Task into a suspending call that returns the task's result, rethrows its
 * exception, or ends in cancellation. A task that has already finished is answered at once.
 * Otherwise the coroutine suspends until a completion listener resumes it, and DirectExecutor runs
 * that listener on whichever thread completes the task.
 */
package com.calsatra.android.coroutines

import com.google.android.gms.tasks.CancellationTokenSource
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import java.util.concurrent.CancellationException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

suspend fun <T> Task<T>.await(): T = awaitImpl(this, null)

private suspend fun <T> awaitImpl(
    task: Task<T>,
    cancellationTokenSource: CancellationTokenSource?
): T {
    // For a task that has already finished, a non-null exception is thrown first, so a failed task
    // rethrows its exception rather than reporting cancellation.
    if (task.isComplete) {
        val e = task.exception
        return if (e == null) {
            if (task.isCanceled) {
                throw CancellationException("Task $task was cancelled normally.")
            } else {
                task.result
            }
        } else {
            throw e
        }
    }

    return suspendCancellableCoroutine { cont ->
        task.addOnCompleteListener(DirectExecutor) {
            val e = it.exception
            if (e == null) {
                @Suppress("UNCHECKED_CAST")
                if (it.isCanceled) cont.cancel(null) else cont.resume(it.result)
            } else {
                cont.resumeWithException(e)
            }
        }

        // await passes null here, so cancelling the waiting coroutine leaves the task itself
        // running.
        if (cancellationTokenSource != null) cont.invokeOnCancellation {
            cancellationTokenSource.cancel()
        }
    }
}
