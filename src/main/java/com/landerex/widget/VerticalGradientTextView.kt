/*
 * Paints its text with a vertical linear gradient that runs from white at the top to a fixed color
 * at the bottom, clamped beyond that span.
 */
package com.landerex.widget

import android.content.Context
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

class VerticalGradientTextView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {

    override fun onSizeChanged(w: Int, h: Int, oldW: Int, oldH: Int) {
        // The shader is rebuilt on each size change because the gradient's end point is the view
        // height.
        super.onSizeChanged(w, h, oldW, oldH)
        // 在尺寸变化时创建并设置渐变着色器
        paint.shader = LinearGradient(
            0f, 0f, 0f, height.toFloat(),
            intArrayOf(resources.getColor(android.R.color.white), Color.parseColor("#97D7C4")),
            null,
            Shader.TileMode.CLAMP
        )
    }
}
