package com.calsatra.android.extension

import android.os.SystemClock
import android.view.View
import java.util.WeakHashMap

/** Drops a click on a view that comes within the interval of the last accepted one on that view. */
object ClickThrottle {
    private const val INTERVAL_MS = 500L
    private val lastClicks = WeakHashMap<View, Long>()

    /** True when the click comes too soon after the last accepted click on this view. */
    @JvmStatic
    fun isFastClick(view: View?): Boolean {
        if (view == null) return false
        val now = SystemClock.elapsedRealtime()
        synchronized(lastClicks) {
            val last = lastClicks[view]
            if (last != null && now - last < INTERVAL_MS) return true
            lastClicks[view] = now
        }
        return false
    }

    @JvmStatic
    fun isThrottled(view: View?): Boolean = isFastClick(view)

    @JvmStatic
    fun isClickThrottled(view: View?): Boolean = isFastClick(view)
}

fun View?.isFastClick(): Boolean = ClickThrottle.isFastClick(this)

@JvmName("isFastClickOf")
fun isFastClick(view: View?): Boolean = ClickThrottle.isFastClick(view)
