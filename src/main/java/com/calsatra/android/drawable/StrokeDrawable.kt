/*
 * Wraps another drawable in a circular outline. Each draw strokes a circle over the current
 * bounds, then draws the wrapped drawable inset by the stroke width on every side. Alpha, colour
 * filter and opacity are passed to the wrapped drawable only, and the intrinsic size grows by the
 * stroke on both sides.
 */
package com.calsatra.android.drawable

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable

class StrokeDrawable(
    private val baseDrawable: Drawable,
    private val strokeWidth: Int,
    private val strokeColor: Int
) : Drawable() {

    private val strokePaint: Paint

    init {
        strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeWidth = this@StrokeDrawable.strokeWidth.toFloat()
            color = strokeColor
        }
        // Starts from a copy of the wrapped drawable's bounds, which stay empty if the source was
        // never given bounds.
        bounds = Rect(baseDrawable.bounds.left, baseDrawable.bounds.top, baseDrawable.bounds.right, baseDrawable.bounds.bottom)
    }

    override fun draw(canvas: Canvas) {
        val rectF = RectF(bounds)
        // The radius follows the width alone; e.g. bounds (0,0,100,100) give a circle of radius 50
        // centred at (50,50).
        val radius = rectF.width() / 2f
        val cx = rectF.centerX()
        val cy = rectF.centerY()
        canvas.drawCircle(cx, cy, radius, strokePaint)

        // Draw the original drawable on top of the stroke's inner area.
        val innerBounds = Rect(
            this.bounds.left + this.strokeWidth,
            this.bounds.top + this.strokeWidth,
            this.bounds.right - this.strokeWidth,
            this.bounds.bottom - this.strokeWidth
        )
        // Overwrites the wrapped drawable's bounds on every draw; with a stroke of 4, the example
        // above becomes (4,4,96,96).
        baseDrawable.bounds = innerBounds
        baseDrawable.draw(canvas)
    }

    override fun setAlpha(alpha: Int) {
        baseDrawable.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        baseDrawable.colorFilter = colorFilter
    }

    override fun getOpacity(): Int {
        return baseDrawable.opacity
    }

    override fun getIntrinsicWidth(): Int {
        // E.g. a 48-pixel source with a stroke of 4 reports 56.
        return baseDrawable.intrinsicWidth + strokeWidth * 2
    }

    override fun getIntrinsicHeight(): Int {
        return baseDrawable.intrinsicHeight + strokeWidth * 2
    }
}
