package com.calsatra.android.utils2

import android.view.View
import android.view.animation.Animation
import android.view.animation.ScaleAnimation

/** Gesture hints of the guides. */
object ViewHelper {

    /** Starts a repeating tap pulse on the gesture view of a guide. */
    @JvmStatic
    fun attach(view: View) {
        val pulse = ScaleAnimation(
            1f, 0.8f, 1f, 0.8f,
            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f
        )
        pulse.duration = 600
        pulse.repeatCount = Animation.INFINITE
        pulse.repeatMode = Animation.REVERSE
        view.startAnimation(pulse)
    }
}
