/*
 * A bottom app bar that shows a status line and supplies its own scroll behavior. The status view
 * is looked up when a click listener is set, and setStatus writes text to both that view and the
 * bar's tooltip. getBehavior builds one behavior on first call and reuses it, folding unconsumed
 * vertical scroll into consumed scroll before the base behavior sees it.
 */
package com.github.shadowsocks.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.TooltipCompat
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.bottomappbar.BottomAppBar
import com.calsatra.android.R

class StatsBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.bottomAppBarStyle
) : BottomAppBar(context, attrs, defStyleAttr) {
    /**
     * Bound only inside setOnClickListener, so setStatus must not run before a listener has been
     * set, or the lateinit access throws.
     */
    private lateinit var statusText: TextView

    private fun setStatus(text: CharSequence?) {
        statusText.text = text
        // The same text becomes the bar's tooltip; a null text removes it.
        TooltipCompat.setTooltipText(this, text)
    }

    override fun setOnClickListener(l: OnClickListener?) {
        statusText = findViewById(R.id.tv_status)
        findViewById<TextView>(R.id.tx)
        findViewById<TextView>(R.id.txRate)
        findViewById<TextView>(R.id.rx)
        findViewById<TextView>(R.id.rxRate)
        super.setOnClickListener(l)
    }

    /**
     * Cached so that every getBehavior call returns the same instance.
     */
    private var behavior: Behavior? = null

    override fun getBehavior(): Behavior {
        if (behavior == null) {
            behavior = object : Behavior() {
                // For example, dyConsumed 10 and dyUnconsumed 5 reach the base behavior as 15
                // consumed and 0 unconsumed, so scrolling past the end of the content still moves
                // the bar.
                override fun onNestedScroll(
                    coordinatorLayout: CoordinatorLayout,
                    child: BottomAppBar,
                    target: View,
                    dxConsumed: Int,
                    dyConsumed: Int,
                    dxUnconsumed: Int,
                    dyUnconsumed: Int,
                    type: Int,
                    consumed: IntArray
                ) {
                    // Unconsumed vertical scroll is passed on as consumed scroll
                    super.onNestedScroll(
                        coordinatorLayout,
                        child,
                        target,
                        dxConsumed,
                        dyConsumed + dyUnconsumed,
                        dxUnconsumed,
                        0,
                        type,
                        consumed
                    )
                }
            }
        }
        return behavior!!
    }
}
