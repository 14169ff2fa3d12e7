/*
 * Keeps a set of blocked event names taken from the fetched app settings and answers whether a
 * given name is in it. loadConfig must run first, because isBlockedEvent returns false until a
 * non-empty set has been loaded. Each entry point returns early when CrashShield ignores this
 * class, and it passes any throwable to CrashShield and falls back to not blocking.
 */
package com.calsatra.android.events

import com.facebook.internal.FetchedAppSettingsManager
import com.facebook.internal.Utility
import com.calsatra.android.crash.CrashShield
import com.facebook.FacebookSdk
import java.util.HashSet

object EventFilter {
    private var enabled = false
    private var eventNames: Set<String> = HashSet()

    @JvmStatic
    fun loadConfig() {
        if (CrashShield.isIgnored(EventFilter::class.java)) {
            return
        }

        try {
            fetchEventNames()
            val eventNames = eventNames
            // Filtering turns on only after a non-empty set is fetched. Until then no event is
            // blocked.
            if (!eventNames.isNullOrEmpty()) {
                // Nothing here sets enabled back to false, so filtering stays on after later loads
                // and uses whatever set they leave.
                enabled = true
            }
        } catch (e: Throwable) {
            CrashShield.handleThrowable(e, EventFilter::class.java)
        }
    }

    @JvmStatic
    fun isBlockedEvent(eventName: String): Boolean {
        if (CrashShield.isIgnored(EventFilter::class.java)) {
            return false
        }

        try {
            // While disabled, no event name is blocked.
            if (!enabled) {
                return false
            }
            return eventNames.contains(eventName)
        } catch (e: Throwable) {
            CrashShield.handleThrowable(e, EventFilter::class.java)
        }
        return false
    }

    private fun fetchEventNames() {
        if (CrashShield.isIgnored(this)) {
            return
        }

        try {
            val settings = FetchedAppSettingsManager.queryAppSettings(
                FacebookSdk.getApplicationId(), false
            )
            if (settings != null) {
                // If the settings or the converted set is null, eventNames keeps its previous
                // value, which starts as an empty set.
                val blockedEvents = Utility.convertJSONArrayToHashSet(
                    settings.blocklistEvents
                )
                if (blockedEvents != null) {
                    eventNames = blockedEvents
                    return
                }
            }
        } catch (e: Throwable) {
            CrashShield.handleThrowable(e, this)
        }
    }
}
