package com.calsatra.android.indicator

import android.content.res.Resources
import com.calsatra.android.option.IndicatorOptions

/**
 * Math helpers for indicator layout calculations.
 */
object IndicatorMath {
    /**
     * Converts dp to px using system display density.
     */
    @JvmStatic
    fun dpToPx(dpValue: Float): Int {
        // Use the system screen density to decide indicator pixel size.
        val metrics = Resources.getSystem().displayMetrics
        // +0.5 rounds positive values to nearest: 5 dp at density 2.75 is 13.75, so 14 px.
        return (dpValue * metrics.density + 0.5f).toInt()
    }

    /**
     * Radius derived from the indicator diameter.
     */
    fun radius(maxDiameter: Float): Float {
        // Also the center of dot 0; e.g. diameter 12, gap 4, width 8 put dot 2 at 6 + 2 × 12 = 30.
        return maxDiameter / 2
    }

    /**
     * Compute the center position for a dot at the given index.
     */
    fun indicatorPosition(indicatorOptions: IndicatorOptions, maxDiameter: Float, index: Int): Float {
        // Each following dot is shifted by the gap plus the slider width.
        return radius(maxDiameter) + (indicatorOptions.sliderGap + indicatorOptions.sliderWidth) * index
    }
}
