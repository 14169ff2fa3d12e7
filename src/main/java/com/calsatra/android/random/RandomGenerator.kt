/*
 * Base for random sources: subclasses supply raw int, long and bit draws, and nextLongRange turns
 * those into uniform longs in [from, until). The Default companion forwards every call to
 * defaultInstance. Default serializes through a proxy object that resolves back to the single
 * Default on reading.
 */
package com.calsatra.android.random

import java.io.InvalidObjectException
import java.io.ObjectInputStream
import java.io.Serializable

public abstract class RandomGenerator {

    public abstract fun nextBits(bitCount: Int): Int

    public abstract fun nextInt(): Int

    public abstract fun nextIntUntil(until: Int): Int

    public abstract fun nextLong(): Long

    public open fun nextLong(until: Long): Long {
        return nextLongRange(0, until)
    }

    public open fun nextLongRange(from: Long, until: Long): Long {
        checkRangeNotEmpty(from, until)
        val n = until - from
        if (n > 0) {
            var rnd: Long
            // Power-of-two span: exactly log2(n) random bits are enough, with no rejection. For n
            // = 8, nLow is 8 and floorLog2 gives 3, so nextBits(3) yields a value from 0 to 7.
            if (-n and n == n) { // n is a power of 2
                val nLow = n.toInt()
                val nHigh = (n ushr 32).toInt()
                // A nonzero nLow means the single bit sits in the low word. nHigh 1 means n is
                // 2^32, so one unsigned int covers it. Otherwise random high bits are joined to a
                // full random low word.
                rnd = if (nLow != 0) {
                    val bitCount = floorLog2(nLow)
                    nextBits(bitCount).toLong() and 0xFFFFFFFFL
                } else if (nHigh == 1) {
                    nextInt().toLong() and 0xFFFFFFFFL
                } else {
                    val bitCount = floorLog2(nHigh)
                    (nextBits(bitCount).toLong() shl 32) + (nextInt().toLong() and 0xFFFFFFFFL)
                }
            } else {
                // Reject out-of-range numbers.
                do {
                    // Shifting right makes a non-negative 63-bit draw that is reduced mod n. The
                    // loop rejects draws from the last partial block, which shows as bits - rnd +
                    // (n - 1) overflowing negative, and this keeps the results uniform.
                    val bits = nextLong().ushr(1)
                    rnd = bits % n
                } while (bits - rnd + (n - 1) < 0L)
            }
            return from + rnd
        } else {
            // checkRangeNotEmpty already ensured until > from, so n <= 0 here only means the
            // subtraction overflowed. Full longs are drawn until one falls inside the range.
            var rnd: Long
            do {
                rnd = nextLong()
            } while (rnd !in from until until)
            return rnd
        }
    }

    public companion object Default : RandomGenerator(), Serializable {
        /**
         * Fixed once, when the companion is initialised; every Default override below delegates to
         * it.
         */
        private val defaultInstance: RandomGenerator = com.calsatra.android.tm.b.a.b()

        override fun nextBits(bitCount: Int): Int = defaultInstance.nextBits(bitCount)
        override fun nextInt(): Int = defaultInstance.nextInt()
        override fun nextIntUntil(until: Int): Int = defaultInstance.nextIntUntil(until)
        override fun nextLong(): Long = defaultInstance.nextLong()
        override fun nextLong(until: Long): Long = defaultInstance.nextLong(until)
        override fun nextLongRange(from: Long, until: Long): Long =
            defaultInstance.nextLongRange(from, until)

        private object SerializedForm : Serializable {
            private const val serialVersionUID: Long = 0L

            // Makes each deserialized copy collapse to the single Default instance.
            private fun readResolve(): Any = RandomGenerator.Default
        }

        private fun writeReplace(): Any = SerializedForm

        /**
         * Reading Default's own fields from a stream is refused, so only the SerializedForm proxy
         * path can restore it.
         */
        private fun readObject(input: ObjectInputStream) {
            throw InvalidObjectException("Deserialization is supported via proxy only")
        }
    }
}
