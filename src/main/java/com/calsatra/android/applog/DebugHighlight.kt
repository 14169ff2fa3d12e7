/*
 * Recolors any DebugDrawable used as an ImageView's image or as a view's background: red when
 * enabled, yellow otherwise. It then invalidates so the new color is drawn.
 */
package com.calsatra.android.applog

import android.graphics.Color
import android.view.View
import android.widget.ImageView

fun View.highlight(enabled: Boolean) {
    val color = if (enabled) Color.RED else Color.YELLOW
    if (this is ImageView && drawable is DebugDrawable) {
        (drawable as DebugDrawable).paint.color = color
    }
    val bg = background
    if (bg is DebugDrawable) {
        bg.paint.color = color
    }
    invalidate()
}
