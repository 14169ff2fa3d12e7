/*
 * Shared singleton holding two atomic flags and two one-shot deferred signals; each deferred can
 * complete only once.
 */
package com.calsatra.android.utils2

import kotlinx.coroutines.CompletableDeferred
import java.util.concurrent.atomic.AtomicBoolean

object ConnectStateHolder {
    val connectingFlag = AtomicBoolean(false)
    val connectChannel = CompletableDeferred<Unit>()
    val disconnectChannel = CompletableDeferred<Unit>()
    val stopFlag = AtomicBoolean(false)
}
