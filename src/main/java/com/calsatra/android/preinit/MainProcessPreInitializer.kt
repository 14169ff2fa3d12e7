package com.calsatra.android.preinit

import android.app.Application
import com.calsatra.android.mmkv.MMKVUtils

/**
 * Main-process work that AppStartupManager runs before the startup tasks: the MMKV stores, which
 * MMKVUtils.getMMKV callers otherwise wait up to 1 s for.
 */
object MainProcessPreInitializer {
    fun initialize(app: Application) {
        MMKVUtils.initMMKVSDK(app, async = false)
    }
}
