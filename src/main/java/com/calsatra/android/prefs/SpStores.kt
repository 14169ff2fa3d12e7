/*
 * Collects the app's persisted settings in one object. Each store is built lazily, on first
 * access, from application plus a fixed file name, key and default, while boolState is held only
 * in memory. Three SpMapValue stores share the file "parallel_ad" and differ by key prefix. For
 * example, newUserCache keys start with "new_user_cache_" and default to true.
 */
package com.calsatra.android.prefs

import android.app.Application
import com.calsatra.android.adevent.ContextProvider
import com.calsatra.android.utils2.PreferenceFile

object SpStores {
    /**
     * Read on every access; the application must be set before any store below is first used.
     */
    val application: Application get() = ContextProvider.getApplication()

    /**
     * Because of by lazy, the constructor, and with it the first read of the stored value, runs on
     * first access rather than when SpStores loads.
     */
    private val newUserTime: SpValue<Long> by lazy { createNewUserTime() }
    private val topOnTestPlatform: SpValue<Int> by lazy { createTopOnTestPlatform() }
    val dynamicInfo: SpValue<String> by lazy { createDynamicInfo() }
    val sdkCache: SpMapValue<String> by lazy { createSdkCache() }
    val adLastWin: SpMapValue<String> by lazy { createAdLastWin() }
    val boolState = MemoryValue(false)

    val newUserCache: SpMapValue<Boolean> by lazy {
        SpMapValue(application, "parallel_ad", "new_user_cache_", true)
    }

    private fun createNewUserTime(): SpValue<Long> {
        return SpValue(application, PreferenceFile.HELLO.fileName, "new_usr_time", 0L)
    }

    private fun createTopOnTestPlatform(): SpValue<Int> {
        return SpValue(
            application,
            "sundry_config",
            "topon_test_platform",
            -1
        )
    }

    private fun createDynamicInfo(): SpValue<String> {
        return SpValue(application, "sundry_config", "dynamic_info", "")
    }

    private fun createSdkCache(): SpMapValue<String> {
        return SpMapValue(application, "parallel_ad", "sdk_cache_", "")
    }

    private fun createAdLastWin(): SpMapValue<String> {
        return SpMapValue(application, "parallel_ad", "ad_last_win_", "")
    }
}
