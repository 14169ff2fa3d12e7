package com.calsatra.android.ext

import android.view.View

/** Visibility helpers of the house-ad splash. */
object ViewExt {
    @JvmStatic
    fun show(view: View) {
        view.visibility = View.VISIBLE
    }

    @JvmStatic
    fun hide(view: View) {
        view.visibility = View.GONE
    }
}
