/*
 * Lets the user drag this frame within its parent. Once a move passes 10 px from the touch-down
 * point, onInterceptTouchEvent takes the gesture away from the children. Further moves then set x
 * and y, clamped inside the parent, and releasing snaps the frame to the nearer side edge with a
 * 300 ms animation. The offsets recorded at touch-down keep the finger's grab point fixed relative
 * to the frame.
 */
package com.landerex.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import kotlin.math.abs

class DragFrameLayout(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    companion object {
        /**
         * Compared in raw pixels on each axis separately.
         */
        private const val DRAG_THRESHOLD_PX = 10f
        private const val ANIMATION_DURATION_MS = 300L
        private const val DEFAULT_EDGE_MARGIN = 45f
    }

    private var offsetX = 0f
    private var offsetY = 0f
    private var isDragging = false
    private var edgeMargin = DEFAULT_EDGE_MARGIN
    private var downRawX = 0f
    private var downRawY = 0f

    init {
        loadEdgeMargin(context)
    }

    private fun loadEdgeMargin(context: Context) {
        // Replaces the default margin with a dimension from resources.
        edgeMargin = context.resources.getDimension(2131165579)
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                downRawX = event.rawX
                downRawY = event.rawY
                // newX = rawX + offsetX keeps the grab point; a frame at x 200 touched at rawX 260
                // gives an offset of -60, so a move to rawX 300 puts the frame at 240.
                offsetX = x - event.rawX
                offsetY = y - event.rawY
                isDragging = false
            }
            MotionEvent.ACTION_MOVE -> {
                val deltaX = abs(event.rawX - downRawX)
                val deltaY = abs(event.rawY - downRawY)
                // Movement past the threshold on either axis starts a drag, while smaller
                // movements leave taps to the children.
                if (deltaX > DRAG_THRESHOLD_PX || deltaY > DRAG_THRESHOLD_PX) {
                    isDragging = true
                    return true
                }
            }
        }
        return super.onInterceptTouchEvent(event)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_MOVE -> {
                if (isDragging) {
                    var newX = event.rawX + offsetX
                    var newY = event.rawY + offsetY

                    // Get parent dimensions
                    val parent = parent as View
                    val parentWidth = parent.width
                    val parentHeight = parent.height
                    val selfWidth = width
                    val selfHeight = height

                    // Clamp position within bounds
                    newX = when {
                        newX < 0 -> 0f
                        // With a parent 1080 wide and a frame 200 wide, a newX of 950 is clamped
                        // to 880.
                        newX + selfWidth > parentWidth -> (parentWidth - selfWidth).toFloat()
                        else -> newX
                    }
                    newY = when {
                        newY < 0 -> 0f
                    newY + selfHeight > parentHeight -> (parentHeight - selfHeight).toFloat()
                    else -> newY
                }

                x = newX
                y = newY
            }
        }

        MotionEvent.ACTION_UP -> {
            if (isDragging) {
                val newX = x
                val parentWidth = (parent as View).width
                val centerX = newX + width / 2

                // The frame's center is compared with the parent's center to pick a side; the
                // frame then lands edgeMargin in from that edge.
                if (centerX < parentWidth / 2) {
                    // Left edge
                    animate().x(edgeMargin).setDuration(ANIMATION_DURATION_MS).start()
                } else {
                    // Right edge
                    animate().x((parentWidth - width - edgeMargin).toFloat()).setDuration(ANIMATION_DURATION_MS).start()
                }
            }
            isDragging = false
        }

        else -> return super.onTouchEvent(event)
    }
    return true
}
}
