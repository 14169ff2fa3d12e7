// Stand-in for Tenjin's parameters (see com.tenjin.android.TenjinSDK): the installation id is made once
// and kept in the store.
package com.tenjin.android.params

import com.tenjin.android.store.SharedPrefsStore
import java.util.UUID

class TenjinParams(private val store: SharedPrefsStore) {
    @Synchronized
    fun getAnalyticsInstallationID(): String =
        store.prefs.getString(KEY, null) ?: UUID.randomUUID().toString().also { store.prefs.edit().putString(KEY, it).apply() }

    private companion object {
        const val KEY = "analyticsInstallationId"
    }
}
