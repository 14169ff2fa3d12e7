/*
 * Adapts a java.util.Random, fetched from getRandom on every call, to RandomGenerator. nextBits
 * draws a full 32-bit int and keeps its top bitCount bits through takeHighBits. nextIntUntil
 * throws for non-positive bounds, as Random.nextInt does.
 */
package com.calsatra.android.random

import java.util.Random

public abstract class BaseRandom : RandomGenerator() {

    public abstract fun getRandom(): Random

    public override fun nextBits(bitCount: Int): Int {
        val r = getRandom()
        return takeHighBits(r.nextInt(), bitCount)
    }

    public override fun nextInt(): Int {
        val r = getRandom()
        return r.nextInt()
    }

    public override fun nextIntUntil(until: Int): Int {
        val r = getRandom()
        return r.nextInt(until)
    }

    public override fun nextLong(): Long {
        val r = getRandom()
        return r.nextLong()
    }
}
