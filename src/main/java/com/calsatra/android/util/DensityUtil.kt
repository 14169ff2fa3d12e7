package com.calsatra.android.util

import android.content.res.Resources

object DensityUtil {
    /** Density-independent pixels to pixels at the system display density, rounded to nearest. */
    @JvmStatic
    fun dp2px(dpValue: Float): Int = (dpValue * Resources.getSystem().displayMetrics.density + 0.5f).toInt()
}
