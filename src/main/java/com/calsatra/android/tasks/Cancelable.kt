package com.calsatra.android.tasks

/**
 * A task contract with execute and cancel, where close does nothing unless overridden.
 */
interface Cancelable {
    fun execute()
    fun cancel()
    fun close() {}
}
