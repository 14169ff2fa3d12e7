/*
 * Keeps a per-day allowance of remaining seconds in SpStore under "re_time" and the day-of-year of
 * the last reset under "last_res_time". Construction resets stale data and starts a Timer that
 * repeats the check at each midnight. getDailyUsageConfig builds a local result in restricted mode
 * and otherwise asks DailyUsageApi. The reset thread and callers share the stored values, so the
 * methods that touch them are synchronized on the single instance.
 */
package com.calsatra.android.speed.util

import android.annotation.SuppressLint
import android.content.Context
import com.galtenor.kxqp.util.ExperimentManager
import com.github.shadowsocks.preference.DataStore
import com.calsatra.android.adevent.SpStore
import com.calsatra.android.model.BaseHttpResult
import com.calsatra.android.model.DailyUsageConfig
import com.calsatra.android.promotion.DailyUsageApi
import com.calsatra.android.store.DataStore2
import java.util.Calendar
import java.util.Timer
import java.util.TimerTask

class HighSpeedTimeManager private constructor(context: Context) {

    init {
        resetIfNewDay()
        // 定时任务，每天00:00触发检测
        scheduleDailyReset()
    }

    suspend fun getDailyUsageConfig(configRepository: DailyUsageApi,time: Long, onceApiStatistic: Boolean): BaseHttpResult<DailyUsageConfig> {
        // 在本地按剩余时长构造结果，不请求远端配置
        if (ExperimentManager.isRestrictedMode) return BaseHttpResult<DailyUsageConfig>().apply {
            code = 200
            msg =  "success"
            // The default passed in is the seconds left until midnight, truncated. At 23:00:00.500
            // that is 3,599,500 ms, which gives 3599.
            data = DailyUsageConfig(86400, getRemainingTime(time,millisUntilMidnight().toInt() / 1000))
        }
        return fetchRemoteConfig(configRepository, time, onceApiStatistic)
    }

    private suspend fun fetchRemoteConfig(configRepository: DailyUsageApi, time: Long, onceApiStatistic: Boolean) =
        configRepository.fetchDailyUsageConfig(time, onceApiStatistic)

    @Synchronized
    private fun getRemainingTime(consume: Long, default: Int): Int  {
        if (ExperimentManager.isRestrictedMode) return default
        var initialTime = default
        // After a reset "re_time" holds "", so the first call of the day seeds it with the
        // caller's default.
        if (SpStore.getInstance(DataStore2.getApplicationInstance()).getValue("re_time").isNullOrEmpty())
            SpStore.getInstance(DataStore2.getApplicationInstance()).putValue("re_time", default.toString())
        // A consume of 0 only reads the stored value, falling back to default if it does not
        // parse. Any other value is deducted.
        if (consume == 0L){
            SpStore.getInstance(DataStore2.getApplicationInstance()).getValue("re_time")?.let { initialTime = it.toIntOrNull() ?: initialTime }
        } else {
            initialTime = consumeRemainingTime(consume.toInt())
        }
        return initialTime
    }

    private fun consumeRemainingTime(seconds: Int): Int {
        val re_time = SpStore.getInstance(DataStore2.getApplicationInstance()).getValue("re_time")?.toIntOrNull() ?: 0
        val remaining = re_time - seconds
        // Clamped at zero. Stored 300 with 500 consumed gives 0. An unparsable stored value counts
        // as 0.
        val newValue = maxOf(remaining, 0)
        SpStore.getInstance(DataStore2.getApplicationInstance()).putValue("re_time",newValue.toString())
        return newValue
    }

    private fun millisUntilMidnight(): Long {
        val now = Calendar.getInstance()
        val midnight = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        // Exactly at 00:00:00.000 `now` is not after midnight, so the result is 0. At 22:30 it is
        // 5,400,000 ms to tomorrow's midnight.
        if (now.after(midnight)) midnight.add(Calendar.DAY_OF_YEAR, 1)
        return midnight.timeInMillis - now.timeInMillis
    }

    @Synchronized
    private fun resetIfNewDay(): Boolean {
        // -1 when nothing is stored, which forces a reset on the first run.
        val lastReset = SpStore.getInstance(DataStore2.getApplicationInstance()).getValue("last_res_time")?.toIntOrNull() ?: -1
        val currentDay = Calendar.getInstance().get(Calendar.DAY_OF_YEAR)
        if (lastReset != currentDay) {
            SpStore.getInstance(DataStore2.getApplicationInstance()).putValue("last_res_time", currentDay.toString())
            // Clearing rather than deleting makes getRemainingTime reseed "re_time" with its
            // default on the next call.
            SpStore.getInstance(DataStore2.getApplicationInstance()).putValue("re_time", "")
            DataStore.highSpeedTime = 0L
            return true
        }
        return false
    }

    /** 安排每日重置任务 */
    @SuppressLint("DiscouragedApi")
    private fun scheduleDailyReset() {
        val initialDelay = millisUntilMidnight()
        // Runs on the Timer's own thread. It first fires at the next midnight, then every
        // 86,400,000 ms measured from that first run.
        Timer().scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                // 到达00:00时自动检测并重置
                resetIfNewDay()
            }
        }, initialDelay, 24 * 60 * 60 * 1000L)
    }

    companion object {
        @Volatile
        private var instance: HighSpeedTimeManager? = null
        fun getInstance(context: Context): HighSpeedTimeManager {
            // Double-checked locking on the @Volatile field, so concurrent first calls create only
            // one instance, which holds the application context.
            return instance ?: synchronized(this) {
                instance ?: HighSpeedTimeManager(context.applicationContext).also { instance = it }
            }
        }
    }
}
