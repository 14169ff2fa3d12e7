/*
 * Throttles ad rule fetches through one repository held by a singleton; each call that passes the
 * check starts getAdRules in a new IO-dispatcher coroutine and returns without waiting for it.
 */
package com.calsatra.android.adrules

import android.content.Context
import com.mibelor.naos.ui.model.MainActivityRepository
import com.calsatra.android.ads.AdSdkFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object AdRuleRefresher {

    private val repository = MainActivityRepository()
    /**
     * Zero makes the first call always pass the time check.
     */
    private var lastRefreshTime = 0L

    fun refreshAdRules(context: Context, onceApiStatistic: Boolean, preset: Boolean = false) {
        // Unless preset, skip refreshing within 10 minutes while the ad config is already present
        val needDoRefresh = preset ||
            System.currentTimeMillis() - lastRefreshTime > 10 * 60 * 1000 ||
            !AdSdkFactory.getAdSdk().hasAppOpenConfig()
        if (needDoRefresh) {
            // Preset calls leave the timestamp alone, so they never postpone the next regular
            // refresh.
            if (!preset) {
                lastRefreshTime = System.currentTimeMillis()
            }
            CoroutineScope(Dispatchers.IO).launch {
                repository.getAdRules(context, onceApiStatistic, preset)
            }
        }
    }

    fun getRepository(): MainActivityRepository {
        return repository
    }
}
