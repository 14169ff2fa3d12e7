package com.calsatra.android.utils2

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.Glide

/**
 * Loads images into views through Glide. A null view, or an activity that is finishing or
 * destroyed, loads nothing.
 */
object ImageLoader {
    fun loadResource(context: Context?, resId: Int, imageView: ImageView?) {
        if (imageView == null || !isUsable(context)) return
        Glide.with(imageView).load(resId).into(imageView)
    }

    /** The url's image, showing placeholder meanwhile and error if it cannot be loaded. */
    fun load(context: Context?, url: String?, placeholder: Int, error: Int, imageView: ImageView?) {
        if (imageView == null || !isUsable(context)) return
        Glide.with(imageView).load(url).placeholder(placeholder).error(error).into(imageView)
    }

    fun load(context: Context?, url: String?, placeholder: Drawable?, error: Drawable?, imageView: ImageView?) {
        if (imageView == null || !isUsable(context)) return
        Glide.with(imageView).load(url).placeholder(placeholder).error(error).into(imageView)
    }

    private fun isUsable(context: Context?): Boolean =
        context != null && !(context is Activity && (context.isFinishing || context.isDestroyed))
}
