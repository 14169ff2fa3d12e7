package com.calsatra.android.viewmodel

import android.content.Context
import com.calsatra.android.config.RewardConfigLoader
import com.calsatra.android.config.StatisticRuleRepository
import com.calsatra.android.config.UserInfoRepository
import com.calsatra.android.utils2.ConnectStateHolder

suspend fun fetchRules(applicationContext: Context) {
    // Suspends until the disconnect signal completes, so every forced refresh below waits for it.
    ConnectStateHolder.disconnectChannel.await()
    RewardConfigLoader().loadConfig(applicationContext, force = true)
    UserInfoRepository.refreshUserInfo(
        applicationContext,
        forceRequest = true,
        source = "fetchRules"
    )
    StatisticRuleRepository().getRuleAsync(applicationContext, true)
}
