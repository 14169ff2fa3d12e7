package com.calsatra.android.startup

import android.app.Application
import com.calsatra.android.statistics.StatisticsInitializer
import com.calsatra.android.store.DataStore2
import com.calsatra.android.store.SessionInfo

// The statistics SDK setup that startup2/StatisticSdkTask runs off the main thread, in this order.

/** Applies the SDK's default settings (initBasicInfo applies them once more). */
fun prepareStatisticSdk(app: Application) {
    StatisticsInitializer.setDefaultConfig()
}

/** Hands the SDK the main process name, its provider authority, the channel and the new-user phase. */
fun initStatisticSdk(app: Application) {
    StatisticsInitializer.getInstance(app).initBasicInfo(
        app.packageName,
        app.packageName + StatisticsInitializer.providerSuffix,
        SessionInfo.getChannel().orEmpty(),
        DataStore2.isNewUserPhase(),
    )
}
