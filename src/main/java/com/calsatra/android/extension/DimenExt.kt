package com.calsatra.android.extension

import android.content.Context

/** Density-independent pixels to pixels; 10dp is 30px at density 3. */
fun dpToPx(dp: Int, context: Context): Float = dp * context.resources.displayMetrics.density
