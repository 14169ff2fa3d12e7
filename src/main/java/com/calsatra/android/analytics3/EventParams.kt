/*
 * Pools mutable event-parameter maps so each event can reuse an instance instead of allocating a
 * new one. acquire pops an instance from a singly linked free list guarded by sPoolLock, clears
 * its recycled flag and stamps zm_localtime_ms, and callers then fill it with put or putAll.
 * release clears the map, marks it recycled and pushes it back onto the list, unless 50 instances
 * are already pooled.
 */
package com.calsatra.android.analytics3

class EventParams private constructor() {
    private var flags: Int = 0
    private var next: EventParams? = null

    val params: HashMap<String, Any?> = HashMap<String, Any?>()

    private fun reset() {
        // Setting the flag makes a second release return early, so one instance is not pushed onto
        // the free list twice.
        flags = FLAG_RECYCLED
        params.clear()
    }

    private fun isRecycled(): Boolean {
        return (flags and FLAG_RECYCLED) == FLAG_RECYCLED
    }

    fun release() {
        if (isRecycled()) {
            return
        }
        recycle()
    }

    private fun recycle() {
        reset()
        synchronized(sPoolLock) {
            // Once MAX_POOL_SIZE is reached, the cleared instance is not linked in and is left to
            // the garbage collector.
            if (sPoolSize < MAX_POOL_SIZE) {
                next = sPool
                sPool = this
                sPoolSize++
            }
        }
    }

    fun put(key: String, value: Any?): EventParams {
        params[key] = value
        return this
    }

    fun putAll(otherParams: Map<String, Any?>): EventParams {
        params.putAll(otherParams)
        return this
    }

    /**
     * Removing through the values iterator drops whole entries, so a map holding a = "" and b = 1
     * keeps only b.
     */
    fun removeEmptyValues() {
        val iterator = params.values.iterator()
        while (iterator.hasNext()) {
            val value = iterator.next()
            if (value == null || (value is String && value.isEmpty())) {
                iterator.remove()
            }
        }
    }

    fun updateFlags(value: Int) {
        flags = value
    }

    /**
     * Skips null values and copies the rest into a fresh LinkedHashMap, so later edits to the
     * result leave this instance untouched.
     */
    fun toNonNullMap(): MutableMap<String, Any> {
        val result = LinkedHashMap<String, Any>()
        params.forEach { (key, value) ->
            if (value != null) {
                result[key] = value
            }
        }
        return result
    }

    override fun toString(): String {
        return params.toString()
    }

    companion object EventParamsPool {
        private const val MAX_POOL_SIZE = 50
        private const val FLAG_RECYCLED = 1 shl 0

        private var sPool: EventParams? = null
        private val sPoolLock = Any()
        private var sPoolSize = 0

        /**
         * 回收事件参数对象，复用eventParams，减少对象创建
         */
        fun obtain(otherParams: Map<String, Any?>?): EventParams {
            val instance = acquire()
            otherParams?.let { instance.putAll(it) }
            return instance
        }

        fun acquire(): EventParams {
            var instance: EventParams
            synchronized(sPoolLock) {
                if (sPool != null) {
                    instance = sPool!!
                    sPool = instance.next
                    instance.next = null
                    // Clearing FLAG_RECYCLED here lets a later release return this instance to the
                    // pool again.
                    instance.updateFlags(0)
                    sPoolSize--
                } else {
                    instance = EventParams()
                }
            }
            // Every acquired instance starts with this timestamp, so even an otherwise empty
            // parameter set has one entry.
            instance.put("zm_localtime_ms", System.currentTimeMillis())
            return instance
        }
    }
}
