/*
 * Logs analytics events and sets default event parameters through Firebase Analytics, converting
 * loosely typed parameter maps into a Bundle. Both suspend calls first wait on FirebaseManager and
 * return without effect if it still reports not initialized. The FirebaseAnalytics instance is
 * created lazily, on first use after that check.
 */
package com.calsatra.android.analytics3

import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import com.calsatra.android.adevent.ContextProvider
import com.calsatra.android.utils2.FirebaseManager

internal object FirebaseTrackProvider {

    private val analyticsLazy by lazy { createAnalytics() }
    private val analytics: FirebaseAnalytics
        get() {
            return this.analyticsLazy
        }

    private fun createAnalytics(): FirebaseAnalytics {
        return FirebaseAnalytics.getInstance(ContextProvider.getContext())
    }

    /**
     * Int widens to Long, so Int and Long land as the same type; strings and other values'
     * toString are cut to 100 characters; null values are omitted.
     */
    private fun putBundleValue(key: String, value: Any?, bundle: Bundle) {
        when (value) {
            is Int -> bundle.putLong(key, value.toLong())
            is Long -> bundle.putLong(key, value)
            is Double -> bundle.putDouble(key, value)
            is Float -> bundle.putFloat(key, value)
            is Boolean -> bundle.putBoolean(key, value)
            is String -> bundle.putString(key, value.take(100))
            null -> { }
            else -> bundle.putString(key, value.toString().take(100))
        }
    }

    suspend fun onEvent(eventName: String, params: EventParams) {
        FirebaseManager.awaitInitialized(ContextProvider.getContext())
        if (!FirebaseManager.isInitialized(ContextProvider.getContext())) {
            return
        }
        val hashMap = params.params
        // An empty map logs the event with a null bundle, not an empty one.
        val bundle = if (hashMap.isNotEmpty()) {
            Bundle().also { bundle ->
                hashMap.forEach { (key, value) -> putBundleValue(key, value, bundle) }
            }
        } else null
        analytics.logEvent(eventName, bundle)
    }

    suspend fun setDefaultEventParameters(attrs: HashMap<String, Any?>?) {
        FirebaseManager.awaitInitialized(ContextProvider.getContext())
        if (!FirebaseManager.isInitialized(ContextProvider.getContext())) {
            return
        }
        // Null clears defaults by passing null; any map, even empty, becomes a bundle.
        if (attrs == null) {
            analytics.setDefaultEventParameters(null)
        } else {
            Bundle().also { bundle ->
                attrs.forEach { (key, value) -> putBundleValue(key, value, bundle) }
            }.also { bundle ->
                analytics.setDefaultEventParameters(bundle)
            }
        }
    }

}
