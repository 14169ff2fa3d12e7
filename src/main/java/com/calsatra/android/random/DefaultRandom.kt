/*
 * Supplies BaseRandom with a per-thread Random, so no two threads share an instance.
 */
package com.calsatra.android.random

import java.util.Random

internal class DefaultRandom : BaseRandom() {

    public override fun getRandom(): Random {
        return randoms.get()
    }

    private val randoms = PerThreadRandom()
}
