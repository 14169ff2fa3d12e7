package com.calsatra.android.extension

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider

/** Makes the view pulse like a bubble, clipped to rounded corners of [radius] px, until [clearBubbleEffect]. */
fun View.bubbleEffect(radius: Float) {
    clearBubbleEffect()
    outlineProvider = object : ViewOutlineProvider() {
        override fun getOutline(view: View, outline: Outline) {
            outline.setRoundRect(0, 0, view.width, view.height, radius)
        }
    }
    clipToOutline = true
    val pulse = ObjectAnimator.ofPropertyValuesHolder(
        this,
        PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 1.05f, 1f),
        PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 1.05f, 1f)
    ).apply {
        duration = 1200L
        repeatCount = ValueAnimator.INFINITE
    }
    setTag(com.calsatra.android.R.id.bubble_effect_animator, pulse)
    pulse.start()
}

/** Stops the pulse that [bubbleEffect] started and restores the view's size. */
fun View.clearBubbleEffect() {
    (getTag(com.calsatra.android.R.id.bubble_effect_animator) as? ValueAnimator)?.cancel()
    setTag(com.calsatra.android.R.id.bubble_effect_animator, null)
    scaleX = 1f
    scaleY = 1f
}
