/*
 * Buffers items until drain passes each one, in insertion order, to a caller-supplied action.
 */
package com.calsatra.android.ads5

class DeferredActionQueue<T> {
    private val pending = mutableListOf<T>()
    private val lock = Any()
    private var flushed = false
    private val hasPending = java.util.concurrent.atomic.AtomicBoolean(false)

    // Returns whether items were already pending before this call
    @Synchronized
    fun enqueue(item: T?): Boolean {
        return synchronized(lock) {
            // A null item is not stored but still raises the pending flag, so the next enqueue
            // returns true even when drain would deliver nothing.
            item?.let { pending.add(it) }
            hasPending.getAndSet(true)
        }
    }

    @Synchronized
    fun drain(action: (T) -> Unit) {
        flushed = true
        val items = synchronized(lock) {
            pending.toList().also {
                pending.clear()
                hasPending.set(false)
            }
        }
        items.forEach(action)
    }
}
