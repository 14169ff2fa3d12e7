/*
 * Supplies BaseRandom's values from the calling thread's ThreadLocalRandom, looking up the current
 * instance on every call instead of storing one.
 */
package com.calsatra.android.random2

import com.calsatra.android.random.BaseRandom
import java.util.Random
import java.util.concurrent.ThreadLocalRandom

internal class ThreadLocalRandomSource : BaseRandom() {
    override fun nextLong(until: Long): Long = ThreadLocalRandom.current().nextLong(until)

    /**
     * Throws IllegalArgumentException unless from < until. nextLong(until) likewise requires until >
     * 0.
     */
    override fun nextLongRange(from: Long, until: Long): Long = ThreadLocalRandom.current().nextLong(from, until)

    /**
     * The returned instance belongs to the calling thread.
     */
    override fun getRandom(): Random = ThreadLocalRandom.current()
}
