/*
 * ImageView that clips its drawing to a rounded rectangle with 5dp corner radii covering its whole
 * bounds. onMeasure and onSizeChanged keep rect equal to the current size, and onDraw rebuilds
 * path from rect on each frame before clipping.
 */
package com.galtenor.kxqp.ui.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.ImageView
import com.calsatra.android.util.DensityUtil

@SuppressLint("AppCompatCustomView")
class RoundCornerImageView(val context_: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) :
    ImageView(context_, attrs, defStyleAttr, defStyleRes) {

    /**
     * Read by onDraw, so it must be set by measurement first, or drawing throws
     * UninitializedPropertyAccessException.
     */
    lateinit var rect: RectF

    val path = Path()

    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0, 0)

    override fun onDraw(canvas: Canvas) {
        // Clears the previous frame's shape so the rectangles do not pile up in one path.
        path.reset()
        path.addRoundRect(
            rect, DensityUtil.dp2px(5f).toFloat(),
            DensityUtil.dp2px(5f).toFloat(), Path.Direction.CW
        )
        // Clipping before super.onDraw makes the image pixels respect the rounded corners.
        canvas.clipPath(path)
        super.onDraw(canvas)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        rect = RectF(0.0f, 0.0f, measuredWidth.toFloat(), measuredHeight.toFloat())
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        rect = RectF(0.0f, 0.0f, w.toFloat(), h.toFloat())
    }
}
