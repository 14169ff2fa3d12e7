/*
 * Fetches the reward configuration on a background thread and keeps the VIP discount in
 * EventConfig and the reward counts and expiry in DataStore2 and DataStore. loadConfig hands off
 * to fetchConfig through ThreadUtils.runAsync, and fetchConfig unwraps the response and calls
 * applyRewardConfig. applyRewardConfig turns the server expiry into an elapsedRealtime deadline,
 * tells the optional callback on the main thread and logs analytics. The companion flag
 * rewardLoaded is shared by all instances and is set only after a successful apply.
 */
package com.calsatra.android.config

import android.content.Context
import android.os.SystemClock
import android.text.TextUtils
import com.galtenor.kxqp.util.LogUtil
import com.galtenor.kxqp.util.NetUtils
import com.github.shadowsocks.preference.DataStore
import com.calsatra.android.analytics3.Analytics
import com.calsatra.android.endpoints.ApiEndpoints
import com.calsatra.android.extension.runCatchingOrNull
import com.calsatra.android.storage2.CryptoUtils
import com.calsatra.android.store.DataStore2
import com.calsatra.android.tasks.ThreadUtils
import com.calsatra.android.utils2.EventConfig
import org.json.JSONObject
import java.util.TimeZone

class RewardConfigLoader {

    private fun logInitError(it: Throwable) {
        if (LogUtil.isLogEnabled()) {
            LogUtil.log("ConfigUtil", "v26,1,v16,8,2023/5/12,initRewardConfigData,it.message:${it.message}")
        }
    }

    /**
     * 获取奖励配置
     */
    private fun fetchConfig(context: Context, rewardCallBack: ((Boolean) -> Unit)?, type: Int, onceApiStatistic: Boolean) {
        val requestParams = JSONObject()
        // type and tz are sent only when a callback is given; without one, the request body is an
        // empty JSON object.
        if (rewardCallBack != null) {
            requestParams.put("type", type)
            requestParams.put("tz", TimeZone.getDefault().id)
        }
        val url = ApiEndpoints.rewardConfigUrl()
        val response = NetUtils.requestWithDefaultTimeout(url, requestParams.toString(), onceApiStatistic = onceApiStatistic)
        val result = response?.first
        val err = response?.second
        // A transport error or an empty body ends the load silently and leaves rewardLoaded false,
        // so a later call retries.
        if (err == null && !TextUtils.isEmpty(result)) {
            try {
                val json = JSONObject(result!!)
                if (json.optInt("code") == 1) {
                    // data may arrive as a JSON object or as an encoded string; a string that
                    // CryptoUtils does not report as encoded yields null, so no reward is applied.
                    val data = json.optJSONObject("data") ?: run {
                        val encodeData = json.optString("data")
                        if (CryptoUtils.isEncoded(encodeData)) {
                            val decodeData = CryptoUtils.decode(encodeData, "utf-8")
                            JSONObject(decodeData)
                        } else {
                            null
                        }
                    }
                    val discount = data?.optJSONObject("vip_discount")
                    val reward = data?.optJSONObject("reward")

                    EventConfig.getOrCreate(context).setVipDiscount(discount)
                    if (reward != null) {
                        // A missing key makes getInt or getLong throw, and the error goes to
                        // logInitError; rewardLoaded then stays false because it is assigned last.
                        runCatchingOrNull(
                            onError = { logInitError(it) }
                        ) {
                            applyRewardConfig(reward, rewardCallBack, context, type)
                        }
                    }
                }
            } catch (e: Exception) {
                if (LogUtil.isLogEnabled()) {
                    LogUtil.log("ConfigRepository", "v17,3,2023/5/13,getConfig,e:${e.localizedMessage}")
                }
            }
        }
    }

    /**
     * 加载奖励配置
     */
    fun loadConfig(context: Context, type: Int = 1, rewardCallback: ((Boolean) -> Unit)? = null, onceApiStatistic: Boolean) {
        // After a successful load, calls without a callback are skipped, but a call with a
        // callback always refetches so it can learn whether the reward just became active.
        if (rewardLoaded && rewardCallback == null) {
            return
        }

        ThreadUtils.runAsync {
            fetchConfig(context, rewardCallback, type, onceApiStatistic)
        }
    }

    companion object {
        private var rewardLoaded = false

        private fun invokeRewardCallback(rewardCallback: ((Boolean) -> Unit)?, preCanShow: Boolean, afterCanShow: Boolean) {
            // Reports true only on a transition from not active before this update to active after
            // it.
            rewardCallback?.invoke(!preCanShow && afterCanShow)
        }

        private fun applyRewardConfig(reward: JSONObject, rewardCallback: ((Boolean) -> Unit)?, context: Context, type: Int) {
            DataStore2.setRewardCount(reward.getInt("count"))
            DataStore2.setDayTotalRewardCount(reward.getInt("totalCount"))
            DataStore2.setRewardDuration(reward.getInt("duration"))
            DataStore2.setRewardDurationNo(reward.getInt("durationNo"))
            val serverTime = reward.getLong("systemTime")
            // With systemTime 1,000,000, endTime 1,600,000 and elapsedRealtime 50,000, the stored
            // deadline is 650,000, so wall-clock changes on the device do not move it.
            val expireTime = reward.getLong("endTime")
            val dataStore = DataStore
            dataStore.rewardServerTime = serverTime
            val preExpireTime = dataStore.rewardExpireElapsed ?: 0L
            // An unset deadline counts as 0, so the first load always sees preCanShow as false.
            val preCanShow = preExpireTime > SystemClock.elapsedRealtime()
            // 按服务端剩余时长换算为本地开机时钟的到期时间
            dataStore.rewardExpireElapsed = SystemClock.elapsedRealtime() + expireTime - serverTime
            val newExpireTime = dataStore.rewardExpireElapsed ?: 0L
            val afterCanShow = newExpireTime > SystemClock.elapsedRealtime()
            ThreadUtils.runOnMain {
                invokeRewardCallback(rewardCallback, preCanShow, afterCanShow)
            }

            if (rewardCallback != null) {
                // The analytics event is logged only for callback-driven loads, and type 1 picks
                // onceRewardValue.
                val value = if (type == 1) {
                    Analytics.onceRewardValue()
                } else {
                    Analytics.rewardValue()
                }
                Analytics.logEvent(
                    context, Analytics.rewardEvent(),
                    mapOf(
                        "today_reward_count" to DataStore2.getRewardCount().toString(),
                        Analytics.rewardCountKey() to value,
                    )
                )
            }

            rewardLoaded = true
        }
    }
}
