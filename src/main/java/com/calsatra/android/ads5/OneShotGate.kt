/*
 * Lets a block run once, then ignores runOnce calls until reset reopens the gate.
 */
package com.calsatra.android.ads5

import java.util.concurrent.atomic.AtomicBoolean

class OneShotGate {
    private val onceFlag = AtomicBoolean(true)

    fun reset() {
        onceFlag.set(true)
    }

    fun runOnce(block: () -> Unit) {
        if (onceFlag.getAndSet(false)) {
            block()
        }
    }
}
