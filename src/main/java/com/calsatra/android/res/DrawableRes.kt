package com.calsatra.android.res

import com.calsatra.android.R

/** The speedometer's drawables (com.landerex.widget.SpeedometerView): dial, progress texture, needle. */
object DrawableRes {
    val speedometerDial = R.drawable.speedometer_dial
    val speedometerProgress = R.drawable.speedometer_progress
    val speedometerNeedle = R.drawable.speedometer_needle
}
