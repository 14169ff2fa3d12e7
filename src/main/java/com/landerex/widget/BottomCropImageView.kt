/*
 * Draws its drawable scaled to cover the whole view and centred horizontally. The upward shift is
 * capped by the negated ScreenUtil.getOffset value, so extra height beyond that cap is cut from
 * the bottom instead of being split evenly.
 */
package com.landerex.widget

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.calsatra.android.ads5.ScreenUtil
import kotlin.math.max

class BottomCropImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : AppCompatImageView(context, attrs, defStyle) {
    override fun onDraw(canvas: Canvas) {
        val dr = drawable ?: return

        val intrinsicWidth = dr.intrinsicWidth
        val intrinsicHeight = dr.intrinsicHeight
        val vWidth = width
        val vHeight = height

        // 计算缩放比例以填充视图
        val scale = Math.max(
            vWidth.toFloat() / intrinsicWidth,
            vHeight.toFloat() / intrinsicHeight
        )

        // 计算缩放后的图片大小

        val sWidth = intrinsicWidth * scale
        val sHeight = intrinsicHeight * scale

        // 计算平移量：水平居中，垂直方向最多上移偏移量
        val dx = (vWidth - sWidth) / 2f
        val peakDp = -ScreenUtil.getOffset(context).toFloat()
        // Example: a 1000x2000 view with a 1000x2500 drawable gives scale 1.0 and a centred dy of
        // -250. With an offset of 100, dy becomes -100, so 400 px are cropped below.
        val dy = max(peakDp, (vHeight - sHeight) / 2f)

        // Save and restore keep the translate and scale from leaking into later drawing on this
        // canvas.
        canvas.save()
        canvas.translate(dx, dy)
        canvas.scale(scale, scale)
        dr.draw(canvas)
        canvas.restore()
    }
}
