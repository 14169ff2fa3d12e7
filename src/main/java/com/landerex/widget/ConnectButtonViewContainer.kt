/*
 * Stacks a ConnectButtonView that fills the whole frame under a small indeterminate ProgressBar
 * placed at the bottom center, and passes one integer state to both. The progress bar starts
 * hidden and is shown only while the state is 1.
 */
package com.landerex.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import com.calsatra.android.res.ColorRes

class ConnectButtonViewContainer(context: Context, attrs: AttributeSet?) :
    FrameLayout(context, attrs) {

    private var speedometer: ConnectButtonView? = null
    private var progressBar: ProgressBar? = null

    init {
        initViews()
    }

    /**
     * Rounds dp times the screen density to the nearest pixel; for example, 20 dp at density 2.75
     * gives 55 px.
     */
    private fun dpToPx(dp: Int): Int {
        return Math.round(dp * resources.displayMetrics.density)
    }

    private fun initViews() {
        speedometer = ConnectButtonView(context)
        val speedometerLayoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
        speedometer?.layoutParams = speedometerLayoutParams
        addView(speedometer)

        // Create and configure the ProgressBar
        progressBar = ProgressBar(context)
        val progressBarSize = dpToPx(20)
        // The bar is a 20 dp square placed 25 dp above the bottom edge, so it overlays the lower
        // part of the speedometer.
        val progressBarLayoutParams = FrameLayout.LayoutParams(progressBarSize, progressBarSize).apply {
            gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
            bottomMargin = dpToPx(25)
        }


        progressBar?.layoutParams = progressBarLayoutParams
        progressBar?.setIndeterminateTintList(resources.getColorStateList(ColorRes.progressTint))
        addView(progressBar)

        progressBar?.visibility = View.GONE
    }

    fun setState(state: Int) {
        speedometer?.setState(state)
        // Every state other than 1, including 0 and negative values, hides the bar with GONE.
        progressBar?.visibility = if (state == 1) View.VISIBLE else View.GONE
    }
}
