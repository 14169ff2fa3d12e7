package com.calsatra.android.ads5

import android.annotation.SuppressLint
import android.content.Context

/** Status bar height, for screens that draw below the status bar. */
object StatusBarHelper {

    /** The platform's status_bar_height dimension in pixels, or 0 without a context or value. */
    @SuppressLint("DiscouragedApi", "InternalInsetResource")
    @JvmStatic
    fun getStatusBarHeight(context: Context?): Int {
        val res = context?.resources ?: return 0
        val id = res.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) res.getDimensionPixelSize(id) else 0
    }
}
