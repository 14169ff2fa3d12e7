package com.calsatra.android.extension

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import org.json.JSONObject

/** Unwraps ContextWrapper layers down to an Activity; null for any other context. */
fun findActivity(context: Context?): Activity? {
    var ctx = context
    while (ctx is ContextWrapper) {
        if (ctx is Activity) return ctx
        ctx = ctx.baseContext
    }
    return null
}

fun Boolean.toInt(): Int = if (this) 1 else 0

fun Map<String, Any?>.toJsonObject(): JSONObject = JSONObject(this)
