package com.calsatra.android.drawable

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable

/**
 * Draws [drawable] in one [color] (its shape filled with the colour, as for an icon on a dark
 * background). [layer] is the drawable's level in the shortcut row; it is kept as the level.
 */
class TintedDrawable(drawable: Drawable, layer: Int, color: Int) : LayerDrawable(arrayOf(drawable.mutate())) {
    init {
        level = layer
        colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
    }
}
