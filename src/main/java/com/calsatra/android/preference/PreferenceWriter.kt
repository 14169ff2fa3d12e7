package com.calsatra.android.preference

import androidx.preference.PreferenceDataStore

/**
 * Implementers receive the store and the key together in one configure call.
 */
interface PreferenceWriter {

    /**
     * @param store data store for the preference
     * @param key preference key
     */
    fun configure(store: PreferenceDataStore, key: String)
}
