package com.calsatra.android.extension

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat

/**
 * A stored tri-state: 0 is unset (the stores' default), 1 is true and -1 is false.
 */
fun Boolean.toTriStateInt(): Int = if (this) 1 else -1

fun getDrawableById(id: Int, context: Context): Drawable? = ContextCompat.getDrawable(context, id)
