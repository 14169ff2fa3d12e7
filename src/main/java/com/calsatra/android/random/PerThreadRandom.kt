/*
 * ThreadLocal that gives each thread its own lazily created java.util.Random.
 */
package com.calsatra.android.random

import java.util.Random

internal class PerThreadRandom : ThreadLocal<Random>() {
    override fun initialValue(): Random {
        return Random()
    }
}
