/*
 * Reports connection usage durations through HighSpeedTimeManager and publishes the returned
 * daily-usage config as a StateFlow. Work runs in the supplied scope, with network calls on
 * Dispatchers.IO and errors only printed. LocalConfig.checkingFlag lets only one nonzero report
 * run at a time, and a busy caller retries after three seconds. On success, the stored duration
 * that was sent is cleared.
 */
package com.calsatra.android.promotion

import com.galtenor.kxqp.util.ExperimentManager
import com.github.shadowsocks.bg.BaseService
import com.github.shadowsocks.preference.DataStore
import com.calsatra.android.model.DailyUsageConfig
import com.calsatra.android.speed.util.HighSpeedTimeManager
import com.calsatra.android.store.DataStore2 as LocalConfig
import com.calsatra.android.tasks.ThreadUtils
import com.calsatra.android.utils2.ConnectStateHolder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class DailyUsageRepository(
    private val configRepository: DailyUsageApi,
    private val scope: CoroutineScope
) {

    /**
     * Holds the latest response data; it starts null and is overwritten with null whenever a reply
     * has no data.
     */
    private val configState = MutableStateFlow<DailyUsageConfig?>(null)
    val configFlow: StateFlow<DailyUsageConfig?> = configState.asStateFlow()

    /**
     * Does nothing unless the experiment is enabled. On a reply with data, time is added to the
     * running total, so a total of 600 plus a time of 120 stores 720.
     */
    fun recordConnectingUsage(time: Long, onceApiStatistic: Boolean = false) {
        if (!ExperimentManager.isEnabled()) {
            return
        }
        scope.launch {
            try {
                val response =
                    withContext(Dispatchers.IO) {
                        HighSpeedTimeManager.getInstance(LocalConfig.getApplicationInstance())
                            .getDailyUsageConfig(configRepository, time, onceApiStatistic)
                    }
                if (response.data != null) {
                    DataStore.dailyUsedTime = DataStore.dailyUsedTime + time
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun recordUsage(recordTime: Long = 0L, lostTime: Long = 0L, onceApiStatistic: Boolean = false) {
        // Calls with both durations zero only fetch the config and never take or release the flag.
        if (recordTime != 0L || lostTime != 0L) {
            if (LocalConfig.checkingFlag.get()) {
                // 上报时间忙
                ThreadUtils.postDelayed({
                    // The retry rereads both stored durations at that moment instead of reusing
                    // the arguments.
                    recordUsage(
                        LocalConfig.getSmilastTempo(),
                        LocalConfig.getPerditaTempo(),
                        onceApiStatistic
                    )
                }, 3000)
                return
            } else {
                LocalConfig.checkingFlag.set(true)
            }
        }
        scope.launch {
            try {
                // A nonzero recordTime wins, and any stored lost time is then cleared and not
                // sent. recordTime 30 with lostTime 45 reports 30; recordTime 0 with lostTime 45
                // reports 45.
                val lastDuration = if (recordTime != 0L) {
                    //先清理掉非当前时间段的临时时长
                    if (lostTime != 0L) {
                        LocalConfig.setPerditaTempo(0L)
                    }
                    recordTime
                } else {
                    lostTime
                }
                //等待结束连接完成
                val response =
                    withContext(Dispatchers.IO) {
                        // Suspends until disconnectChannel completes before sending the report.
                        ConnectStateHolder.disconnectChannel.await()
                        HighSpeedTimeManager.getInstance(LocalConfig.getApplicationInstance())
                            .getDailyUsageConfig(configRepository, lastDuration, onceApiStatistic)
                    }
                if (response.data != null) {
                    // Clears only the stored duration that was actually sent.
                    if (recordTime != 0L) {
                        LocalConfig.setSmilastTempo(0L)
                    }
                    if (recordTime == 0L && lostTime != 0L) {
                        LocalConfig.setPerditaTempo(0L)
                    }
                }
                configState.value = response.data
                // The flag is released on both the success and the failure path, but only by calls
                // that set it.
                if (recordTime != 0L || lostTime != 0L) {
                    LocalConfig.checkingFlag.set(false)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                if (recordTime != 0L || lostTime != 0L) {
                    LocalConfig.checkingFlag.set(false)
                }
            }
        }
    }

    fun refreshUsage(onceApiStatistic: Boolean = false) {
        // While connected, this only fetches the config with no duration; otherwise it sends the
        // stored durations.
        if (DataStore.state == BaseService.State.Connected) {
            recordUsage(onceApiStatistic = onceApiStatistic)
        } else {
            recordUsage(
                LocalConfig.getSmilastTempo(),
                LocalConfig.getPerditaTempo(),
                onceApiStatistic
            )
        }
    }
}
