package com.calsatra.android.extension

import android.app.Activity
import android.content.Context

/** Whether the activity is finishing or already destroyed. */
fun isActivityFinished(activity: Activity): Boolean = activity.isFinishing || activity.isDestroyed

/** Fails when the work that needs a context is handed none. */
fun assertContext(context: Context?) {
    checkNotNull(context) { "context is null" }
}
