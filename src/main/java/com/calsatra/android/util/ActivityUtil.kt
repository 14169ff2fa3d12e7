package com.calsatra.android.util

import android.app.Activity

object ActivityUtil {
    /** True once the activity is finishing or destroyed. */
    @JvmStatic
    fun isDestroyed(activity: Activity): Boolean = activity.isFinishing || activity.isDestroyed
}
