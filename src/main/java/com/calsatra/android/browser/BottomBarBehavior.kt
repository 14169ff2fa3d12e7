/*
 * Makes a bottom view follow any AppBarLayout sibling. As the app bar's top moves off screen, the
 * view moves down by the same fraction of its own height. Returning true tells CoordinatorLayout
 * that the child's position changed.
 */
package com.calsatra.android.browser

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.calsatra.android.R
import com.google.android.material.appbar.AppBarLayout
import kotlin.math.abs

class BottomBarBehavior(context: Context, attrs: AttributeSet?) :
    CoordinatorLayout.Behavior<View>(context, attrs) {
    /**
     * tool_bar_height in pixels, truncated to an Int, is the divisor. For example, top -28 with
     * maxOffset 56 and child height 48 gives translationY 24.
     */
    private val maxOffset = context.resources.getDimension(R.dimen.tool_bar_height).toInt()

    override fun layoutDependsOn(
        parent: CoordinatorLayout,
        child: View,
        dependency: View,
    ): Boolean {
        return dependency is AppBarLayout
    }

    override fun onDependentViewChanged(
        parent: CoordinatorLayout,
        child: View,
        dependency: View,
    ): Boolean {
        // Slide the bar out in proportion to how far the app bar has scrolled away.
        child.translationY = (abs(dependency.top.toDouble()) * 1.0f / maxOffset * child.height).toFloat()
        return true
    }
}
