/*
 * Scales nullable prices by fixed factors and rounds to six decimals with HALF_UP; a null input
 * yields 0.0. Example: toFen(1.234) gives 123.4, and fromTenths(15) gives 1.5.
 */
package com.calsatra.android.ads

import java.math.BigDecimal
import java.math.RoundingMode

object PriceConverter {

    fun toFen(value: Double?): Double {
        return if (value == null) 0.0 else (value * 100).roundToSixPlaces()
    }

    fun fromMicros(value: Double?): Double {
        return if (value == null) 0.0 else (value / 100000).roundToSixPlaces()
    }

    fun toMicros(value: Double?): Double {
        return if (value == null) 0.0 else (value * 100000).roundToSixPlaces()
    }

    fun fromTenths(value: Long): Double {
        // 十分之一单位转元
        return (value / 10.0).roundToSixPlaces()
    }

    private fun Double.roundToSixPlaces(): Double {
        return BigDecimal(this).setScale(6, RoundingMode.HALF_UP).toDouble()
    }
}
