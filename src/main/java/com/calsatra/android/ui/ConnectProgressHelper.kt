/*
 * Moves a progress bar forward as value grows, using a divisor chosen by the current progress so
 * the bar slows near the top; it never moves backward. Example: at 40 the divisor is about 26.67,
 * so a value of 2000 sets the progress to 75.
 */
package com.calsatra.android.ui

import android.widget.ProgressBar

object ConnectProgressHelper {
    fun advanceProgress(connectProgressBar: ProgressBar, value: Float) {
        val divisor = when {
            connectProgressBar.progress < 30 -> 30
            connectProgressBar.progress < 60 -> connectProgressBar.progress.toFloat()/1.5f
            connectProgressBar.progress < 90 -> 45
            connectProgressBar.progress < 95 -> 150
            else -> 300
        }
        val targetProgress = (value/divisor.toFloat()).toInt()
        if(targetProgress > connectProgressBar.progress) {
            connectProgressBar.progress = targetProgress
        }
    }
}
