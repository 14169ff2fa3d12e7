// Stand-in for Firebase Remote Config (com.google.firebase:firebase-config): no config server here, so
// values come from the defaults the app sets; a fetch fails as it does offline, activate finds nothing
// new, and no real-time update arrives.
package com.google.firebase.remoteconfig

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseRemoteConfigException(message: String) : Exception(message)

class ConfigUpdate(val updatedKeys: Set<String>)

interface ConfigUpdateListener {
    fun onUpdate(configUpdate: ConfigUpdate)
    fun onError(error: FirebaseRemoteConfigException)
}

fun interface ConfigUpdateListenerRegistration {
    fun remove()
}

class FirebaseRemoteConfigSettings private constructor(val minimumFetchIntervalInSeconds: Long) {
    class Builder {
        private var interval = 43200L
        fun setMinimumFetchIntervalInSeconds(seconds: Long) = apply { interval = seconds }
        fun build() = FirebaseRemoteConfigSettings(interval)
    }
}

class FirebaseRemoteConfig private constructor() {
    private val defaults = java.util.concurrent.ConcurrentHashMap<String, String>()
    private val listeners = java.util.concurrent.CopyOnWriteArrayList<ConfigUpdateListener>()
    var settings = FirebaseRemoteConfigSettings.Builder().build()
        private set

    fun setConfigSettingsAsync(settings: FirebaseRemoteConfigSettings): Task<Void> {
        this.settings = settings
        return Tasks.forResult(null)
    }

    fun setDefaultsAsync(defaults: Map<String, Any>): Task<Void> {
        // This stub merges the given map into earlier defaults, so keys left out keep their old
        // values; the real setDefaultsAsync replaces the whole set of defaults.
        defaults.forEach { (k, v) -> this.defaults[k] = v.toString() }
        return Tasks.forResult(null)
    }

    fun fetchAndActivate(): Task<Boolean> =
        Tasks.forException(FirebaseRemoteConfigException("The client had an error while calling the backend: no config server"))

    fun activate(): Task<Boolean> = Tasks.forResult(false)

    fun getString(key: String): String = defaults[key] ?: ""

    fun getBoolean(key: String): Boolean = getString(key).lowercase() in setOf("1", "true", "t", "yes", "y", "on")

    fun getLong(key: String): Long = getString(key).toLongOrNull() ?: 0L

    fun addOnConfigUpdateListener(listener: ConfigUpdateListener): ConfigUpdateListenerRegistration {
        listeners += listener
        return ConfigUpdateListenerRegistration { listeners -= listener }
    }

    companion object {
        private val shared by lazy { FirebaseRemoteConfig() }

        @JvmStatic
        fun getInstance(): FirebaseRemoteConfig = shared
    }
}
