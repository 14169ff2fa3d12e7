package com.calsatra.android.utils2

import android.content.Context
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

/**
 * Reads one Firebase Remote Config key, typed after its default: a key the remote config does
 * not hold gives the default's value.
 */
object RemoteConfig {

    /** Defaults of the keys read through [fetch]. */
    val defaultSource: Map<String, Any> = mapOf("vpn_app_open_event" to false)

    class Value(val value: Any)

    fun fetch(context: Context, key: String, defaults: Map<String, Any>): Value {
        val default = defaults[key] ?: ""
        val config = runCatching { FirebaseRemoteConfig.getInstance() }.getOrNull()
        val raw = config?.getString(key).orEmpty()
        if (raw.isEmpty()) return Value(default)
        return Value(
            when (default) {
                is Boolean -> config!!.getBoolean(key)
                is Long, is Int -> config!!.getLong(key)
                else -> raw
            }
        )
    }
}
