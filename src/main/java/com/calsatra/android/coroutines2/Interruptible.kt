/*
 * Runs a blocking block in the given context through withContext. An InterruptedException raised
 * while it runs is rethrown as a CancellationException carrying the interrupt as its cause.
 */
package com.calsatra.android.coroutines2

import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

suspend fun <T> runInterruptible(context: CoroutineContext = EmptyCoroutineContext, block: () -> T): T =
    withContext(context) {
        d(coroutineContext, block)
    }

private fun <T> d(
    coroutineContext: CoroutineContext,
    block: () -> T,
): T = try {
    val threadState = c3()
    threadState.A(coroutineContext.job)
    try {
        block()
    } finally {
        // Called in finally, so it follows A whether or not the block throws.
        threadState.x()
    }
} catch (e: InterruptedException) {
    throw CancellationException("Blocking call was interrupted due to parent cancellation")
        .initCause(e)
}
