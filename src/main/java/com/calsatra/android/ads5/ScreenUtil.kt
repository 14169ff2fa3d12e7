package com.calsatra.android.ads5

import android.content.Context

object ScreenUtil {
    /** How far a picture may be moved up under the top of the screen: the status bar height, in pixels. */
    @JvmStatic
    fun getOffset(context: Context): Int = StatusBarHelper.getStatusBarHeight(context)
}
