/*
 * Downloads the statistic event rules and passes the data array to EventConfig, skipping the
 * request once a load has succeeded. getRuleAsync checks the companion flag ruleLoaded, which is
 * shared by all instances, and then runs getRule on an IO coroutine. getRule requests the rule URL
 * with headers from NetUtils. Only a response that parses and has code 1 sets the flag and stores
 * the rules. Errors, empty bodies and parse failures leave the flag false, so a later call tries
 * again.
 */
package com.calsatra.android.config

import android.content.Context
import android.text.TextUtils
import com.galtenor.kxqp.util.LogUtil
import com.galtenor.kxqp.util.NetUtils
import com.calsatra.android.endpoints.ApiEndpoints
import com.calsatra.android.utils2.EventConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * 统计规则仓库：加载统计规则，加载成功后不再重复加载。
 */
class StatisticRuleRepository {

    companion object {
        private var ruleLoaded = false
    }

    private suspend fun getRule(context: Context, onceApiStatistic: Boolean) {
        if (LogUtil.isLogEnabled()) {
            LogUtil.log("StatisticRepository", "v17,1,2023/4/17,getRule->")
        }

        val headerMap = NetUtils.buildHeaderMap(context)
        val url = ApiEndpoints.statisticRuleUrl()
        val response = NetUtils.requestSuspend(url, headerMap, onceApiStatistic)
        val result = response.first
        val err = response.second

        if (err != null) {
            if (LogUtil.isLogEnabled()) {
                LogUtil.log("StatisticRepository", "v17,1,2023/5/12,getRule,err:${err.message}")
            }
            return
        }

        if (LogUtil.isLogEnabled()) {
            LogUtil.log("StatisticRepository", "v17,1,v16,8,2023/5/12,getRule,result:$result")
        }
        if (TextUtils.isEmpty(result)) {
            return
        }

        try {
            val json = JSONObject(result)
            if (json.optInt("code") == 1) {
                // The flag is set before storing, so a code-1 response without a data array still
                // counts as loaded and hands null to setEventConfig.
                ruleLoaded = true
                if (LogUtil.isLogEnabled()) {
                    LogUtil.log("StatisticRepository", "v17,1,v16,8,2023/5/12,getRule,save lastLoadedTime")
                }

                val data = json.optJSONArray("data")
                EventConfig.getOrCreate(context).setEventConfig(data)
            }
        } catch (e: Exception) {
            if (LogUtil.isLogEnabled()) {
                LogUtil.log("StatisticRepository", "v17,1,2023/4/17,getRule,e:${e.localizedMessage}")
            }
        }
    }

    /**
     * 在 IO 协程中异步加载统计规则，已加载过则直接返回。
     */
    fun getRuleAsync(context: Context, onceApiStatistic: Boolean) {
        if (LogUtil.isLogEnabled()) {
            LogUtil.log("StatisticRepository", "v17,1,2023/4/17,getRuleAsync->")
        }

        // The flag is read before the coroutine starts, so calls made while the first request is
        // still running each start their own fetch.
        if (ruleLoaded) {
            if (LogUtil.isLogEnabled()) {
                LogUtil.log("StatisticRepository", "v17,1,2023/4/17,getRuleAsync,has loaded")
            }
            return
        }

        // A new scope is created for each call and not kept, so the launched job cannot be
        // cancelled from this class.
        CoroutineScope(Dispatchers.IO).launch {
            if (LogUtil.isLogEnabled()) {
                LogUtil.log("Splash2Activity", "v17,1,2023/4/17,getRuleAsync.io->")
            }
            getRule(context, onceApiStatistic)
        }
    }
}
