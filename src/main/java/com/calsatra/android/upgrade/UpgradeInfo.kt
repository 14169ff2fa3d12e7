package com.calsatra.android.upgrade

import com.calsatra.android.storage2.SmartPrefs
import com.calsatra.android.util.AppVersion
import com.calsatra.android.adevent.ContextProvider
import com.calsatra.android.utils2.PreferenceFile
import com.calsatra.android.utils2.StoreKeys

/**
 * The version code the app ran at before this process. The first call reads it from the global
 * config file and records the current version there; a fresh install reads as the current version.
 */
object UpgradeInfo {
    private val storedVersion: Int by lazy {
        val current = AppVersion.getVersionCode(ContextProvider.getContext())
        val prefs = SmartPrefs.getInstance(PreferenceFile.GLOBAL_CONFIG.fileName)
        val stored = prefs.getInt(StoreKeys.VERSION_CODE, current)
        prefs.putInt(StoreKeys.VERSION_CODE, current)
        stored
    }

    fun getPreviousVersion(): Int = storedVersion
}
