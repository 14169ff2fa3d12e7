/*
 * Makes a WebView act as a nested scrolling child, so an enclosing parent can react to its
 * vertical drags. Every NestedScrollingChild method is forwarded to one
 * NestedScrollingChildHelper. onTouchEvent starts a vertical nested scroll on down and stops it on
 * up, cancel or a pointer change. On each move it offers the drag to the parent before and after
 * working out how far the page itself can scroll. Window shifts reported by the parent are summed
 * in nestedOffsetY and added to later events, so touch coordinates stay consistent while the view
 * moves.
 */
package com.calsatra.android.browser

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import androidx.core.view.MotionEventCompat
import androidx.core.view.NestedScrollingChild
import androidx.core.view.NestedScrollingChildHelper
import kotlin.math.max

class NestedScrollWebView(context: Context?, attrs: AttributeSet?) :
    WebView(context!!, attrs), NestedScrollingChild {

    /**
     * Assigned in init; every override dereferences it with !!, so none of them may run before
     * that.
     */
    private var childHelper: NestedScrollingChildHelper? = null
    /**
     * The y of the last move, read before the nestedOffsetY shift and reduced by the window
     * offsets the parent reports.
     */
    private var lastTouchY = 0
    /**
     * Total window offset reported by the parent during the current gesture; it is reset on each
     * ACTION_DOWN.
     */
    private var nestedOffsetY = 0
    private val scrollConsumed = IntArray(2)
    private val scrollOffset = IntArray(2)

    init {
        initNestedScrolling()
    }

    private fun initNestedScrolling() {
        childHelper = NestedScrollingChildHelper(this)
        // Must follow the helper assignment, because this setter delegates to childHelper.
        isNestedScrollingEnabled = true
    }

    override fun dispatchNestedFling(
        velocityX: Float,
        velocityY: Float,
        consumed: Boolean
    ): Boolean {
        return childHelper!!.dispatchNestedFling(velocityX, velocityY, consumed)
    }

    override fun dispatchNestedPreFling(velocityX: Float, velocityY: Float): Boolean {
        return childHelper!!.dispatchNestedPreFling(velocityX, velocityY)
    }

    override fun dispatchNestedPreScroll(
        dx: Int,
        dy: Int,
        consumed: IntArray?,
        offsetInWindow: IntArray?
    ): Boolean {
        return childHelper!!.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow)
    }

    override fun dispatchNestedScroll(
        dxConsumed: Int,
        dyConsumed: Int,
        dxUnconsumed: Int,
        dyUnconsumed: Int,
        offsetInWindow: IntArray?
    ): Boolean {
        return childHelper!!.dispatchNestedScroll(
            dxConsumed,
            dyConsumed,
            dxUnconsumed,
            dyUnconsumed,
            offsetInWindow
        )
    }

    override fun hasNestedScrollingParent(): Boolean {
        return childHelper!!.hasNestedScrollingParent()
    }

    override fun isNestedScrollingEnabled(): Boolean {
        return childHelper!!.isNestedScrollingEnabled
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        var result = false

        // Copy taken before the event is shifted; the move branch adjusts and dispatches this copy
        // instead of the original.
        val vtev = MotionEvent.obtain(event)

        val actionMasked = MotionEventCompat.getActionMasked(event)
        when (actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                nestedOffsetY = 0
            }
        }

        val y = event.y.toInt()

        event.offsetLocation(0f, nestedOffsetY.toFloat())

        when (actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                lastTouchY = y
                startNestedScroll(View.SCROLL_AXIS_VERTICAL)
                result = super.onTouchEvent(event)
            }

            MotionEvent.ACTION_MOVE -> {
                // Offer the drag to the nested scrolling parent before and after scrolling the page.
                var deltaY = lastTouchY - y
                // The parent's consumed amounts land in scrollOffset and its window shift in
                // scrollConsumed, following dispatchNestedPreScroll's argument order.
                if (dispatchNestedPreScroll(0, deltaY, scrollOffset, scrollConsumed)) {
                    deltaY -= scrollOffset[1]
                    vtev.offsetLocation(0f, scrollConsumed[1].toFloat())
                    nestedOffsetY += scrollConsumed[1]
                }
                val oldY = scrollY
                lastTouchY = y - scrollConsumed[1]
                // Page scroll is clamped only at 0. For example, scrollY 10 with deltaY -30 gives
                // dyConsumed -10 and passes dyUnconsumed -20 to the parent.
                val newScrollY = max(0, oldY + deltaY)
                val dyConsumed = newScrollY - oldY
                val dyUnconsumed = deltaY - dyConsumed
                if (dispatchNestedScroll(0, dyConsumed, 0, dyUnconsumed, scrollConsumed)) {
                    lastTouchY -= scrollConsumed[1]
                    vtev.offsetLocation(0f, scrollConsumed[1].toFloat())
                    nestedOffsetY += scrollConsumed[1]
                }
                result = super.onTouchEvent(vtev)
                vtev.recycle()
            }

            // A second pointer going down or up also ends the nested scroll for this gesture.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_POINTER_DOWN, MotionEvent.ACTION_POINTER_UP -> {
                stopNestedScroll()
                result = super.onTouchEvent(event)
            }

            else -> {}
        }
        return result
    }

    override fun setNestedScrollingEnabled(enabled: Boolean) {
        childHelper!!.isNestedScrollingEnabled = enabled
    }

    override fun startNestedScroll(axes: Int): Boolean {
        return childHelper!!.startNestedScroll(axes)
    }

    override fun stopNestedScroll() {
        childHelper!!.stopNestedScroll()
    }

    companion object {
        private val TAG: String = NestedScrollWebView::class.java.simpleName
    }
}
