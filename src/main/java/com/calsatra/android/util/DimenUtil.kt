package com.calsatra.android.util

import android.content.Context
import com.calsatra.android.extension.dpToPx as dpToPxExact
import kotlin.math.roundToInt

object DimenUtil {
    /** Density-independent pixels to whole pixels, rounded. */
    fun dpToPx(dp: Int, context: Context): Int = dpToPxExact(dp, context).roundToInt()
}
