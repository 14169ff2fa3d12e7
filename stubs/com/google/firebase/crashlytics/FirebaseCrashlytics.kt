// Stand-in for Firebase Crashlytics (com.google.firebase:firebase-crashlytics): sends nothing. Each
// recorded exception is kept in memory with its custom keys, for reading back.
package com.google.firebase.crashlytics

class CustomKeysAndValues private constructor(val keysAndValues: Map<String, String>) {
    class Builder {
        private val map = LinkedHashMap<String, String>()
        fun putString(key: String, value: String?) = apply { map[key] = value.toString() }
        fun putBoolean(key: String, value: Boolean) = apply { map[key] = value.toString() }
        fun putInt(key: String, value: Int) = apply { map[key] = value.toString() }
        fun putLong(key: String, value: Long) = apply { map[key] = value.toString() }
        fun build() = CustomKeysAndValues(LinkedHashMap(map))
    }
}

class FirebaseCrashlytics private constructor() {
    val recorded = mutableListOf<Pair<Throwable, Map<String, String>>>()

    @JvmOverloads
    fun recordException(throwable: Throwable, keysAndValues: CustomKeysAndValues? = null) {
        synchronized(recorded) { recorded += throwable to (keysAndValues?.keysAndValues ?: emptyMap()) }
    }

    companion object {
        private val shared by lazy { FirebaseCrashlytics() }

        /**
         * This stub returns its instance even when no Firebase app was initialised, whereas the
         * real getInstance throws IllegalStateException then.
         */
        @JvmStatic
        fun getInstance(): FirebaseCrashlytics = shared
    }
}
