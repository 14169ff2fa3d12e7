/*
 * Coroutine dispatcher that passes each block to c.h.p with the second flag true, and the third
 * flag false for dispatch and true for yield. limitedParallelism first calls l.a with the count,
 * then returns l.b when the count reaches j.d, otherwise the base implementation's dispatcher.
 */
package com.calsatra.android.fq

import com.calsatra.android.dq.l
import com.calsatra.android.coroutines2.CoroutineDispatcher
import kotlin.coroutines.CoroutineContext

/**
 * Instance of IO coroutine dispatcher
 */
internal object k : CoroutineDispatcher() {

    override fun dispatch(context: CoroutineContext, block: Runnable) {
        c.h.p(block, true, false)
    }

    override fun dispatchYield(context: CoroutineContext, block: Runnable) {
        c.h.p(block, true, true)
    }

    override fun limitedParallelism(parallelism: Int, name: String?): CoroutineDispatcher {
        l.a(parallelism)
        return if (parallelism >= j.d) {
            l.b(this, name)
        } else {
            super.limitedParallelism(parallelism, name)
        }
    }

    override fun toString(): String = "Dispatchers.IO"
}
