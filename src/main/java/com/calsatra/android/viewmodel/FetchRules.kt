/*
 * Suspends until the disconnect signal is available, then loads the reward config, the user info
 * and the statistic rules, one after another, with the application context.
 */
package com.calsatra.android.viewmodel

import android.content.Context
import com.calsatra.android.config.RewardConfigLoader
import com.calsatra.android.config.StatisticRuleRepository
import com.calsatra.android.config.UserInfoRepository
import com.calsatra.android.utils2.ConnectStateHolder

suspend fun fetchRules(applicationContext: Context) {
    // None of the loads start until this await returns.
    ConnectStateHolder.disconnectChannel.await()
    RewardConfigLoader().loadConfig(applicationContext, onceApiStatistic = false)
    UserInfoRepository.fetchUserInfo(
        applicationContext,
        confirming = true,
        msg = "fetchRules"
    )
    StatisticRuleRepository().getRuleAsync(applicationContext, true)
}
