/*
 * Turns attribution outcomes into host callbacks. reportSuccess sets common event properties, then
 * tracks a success event, then starts an asynchronous parameter upload. reportTimeout tracks a
 * timeout event that carries only the cached install id and the timing fields. Every host call
 * goes through config.callback, so when no callback is configured nothing is delivered. Null
 * string inputs become empty strings before they reach the host. An Exception from the host is
 * caught and logged only when the logger's sensitive switch is on, so it never reaches the caller.
 */
package com.calsatra.android.attribution

import kotlinx.coroutines.launch

/**
 * BI Reporter for parameter upload and event reporting
 */
class BIReporter(private val config: Config) {
    private val tag = "TenjinAttribution.BIReporter"

    private val logger get() = config.logger

    /**
     * Sends the six attribution values under tenjin_-prefixed keys, with null mapped to an empty
     * string so every key is always present; a failing host call is swallowed here and does not
     * stop the success event.
     */
    private fun setAttributionProperties(
        tid: String?,
        campaignName: String?,
        remoteCampaignId: String?,
        campaignId: String?,
        advertisingId: String?,
        adNetwork: String?
    ) {
        try {
            if (logger.isSensitiveLogOn()) {
                logger.debug(
                    tag,
                    "设置事件公共属性: tenjinid=$tid, tenjin_campaign_name=$campaignName, " +
                        "tenjin_remote_campaign_id=$remoteCampaignId, tenjin_campaign_id=$campaignId, " +
                        "tenjin_advertising_id=$advertisingId, tenjin_network=$adNetwork"
                )
            }

            val props = mapOf(
                "tenjinid" to (tid ?: ""),
                "tenjin_campaign_name" to (campaignName ?: ""),
                "tenjin_remote_campaign_id" to (remoteCampaignId ?: ""),
                "tenjin_campaign_id" to (campaignId ?: ""),
                "tenjin_advertising_id" to (advertisingId ?: ""),
                "tenjin_network" to (adNetwork ?: "")
            )

            // With no callback the map is built but dropped, yet the success message below is
            // still logged.
            config.callback?.setCommonProperties(props)

            if (logger.isSensitiveLogOn()) {
                logger.debug(tag, "✅ 事件公共属性设置成功: $props")
            }
        } catch (e: Exception) {
            if (logger.isSensitiveLogOn()) {
                logger.error(tag, "❌ 设置事件公共属性失败: ${e.message}", e)
            }
        }
    }

    /**
     * Returns at once and uploads on config.scope; the t_-prefixed keys are the same names the
     * success event uses, so the host sees identical keys in both places.
     */
    private fun uploadCommonParamsAsync(
        tid: String?,
        campaignName: String?,
        remoteCampaignId: String?,
        campaignId: String?,
        advertisingId: String?,
        adNetwork: String?
    ) {
        // Captures the callback before launching, so the coroutine needs no null check and no
        // coroutine starts when there is no callback.
        val callback = config.callback ?: return

        val params = mapOf(
            "Tid" to (tid ?: ""),
            "t_campaign_name" to (campaignName ?: ""),
            "t_remote_campaign_id" to (remoteCampaignId ?: ""),
            "t_campaign_id" to (campaignId ?: ""),
            "t_advertising_id" to (advertisingId ?: ""),
            "t_network" to (adNetwork ?: "")
        )

        val scope = config.scope

        // The returned Job is discarded, so an upload can be stopped only by cancelling
        // config.scope itself.
        scope.launch {
            try {
                if (logger.isSensitiveLogOn()) {
                    logger.debug(tag, "异步上传归因参数: $params")
                }
                // Suspends until the host finishes; any Exception it throws is caught below
                // instead of reaching the scope.
                callback.uploadParams(params)
                if (logger.isSensitiveLogOn()) {
                    logger.debug(tag, "✅ 归因参数上传完成")
                }
            } catch (e: Exception) {
                if (logger.isSensitiveLogOn()) {
                    logger.error(tag, "❌ 异步上传归因参数失败: ${e.message}", e)
                }
            }
        }
    }


    /** 上报成功事件 */
    fun reportSuccess(
        tid: String?,
        campaignName: String?,
        remoteCampaignId: String?,
        campaignId: String?,
        advertisingId: String?,
        adNetwork: String?,
        duration: Long,
        getDuration: Long,
        count: Int,
        userOptIn: Boolean
    ) {
        try {
            val eventName = "get_attribution_info_suss"
            val params = mutableMapOf<String, Any>()

            params["Tid"] = tid ?: ""
            params["t_campaign_name"] = campaignName ?: ""
            params["t_remote_campaign_id"] = remoteCampaignId ?: ""
            params["t_campaign_id"] = campaignId ?: ""
            params["t_advertising_id"] = advertisingId ?: ""
            params["t_network"] = adNetwork ?: ""
            // Durations stay Long and count stays Int, so the map mixes strings and numbers; opt
            // is "in" when userOptIn is true and "out" otherwise.
            params["t_duration"] = duration
            params["t_get_duration"] = getDuration
            params["count"] = count
            params["opt"] = if (userOptIn) "in" else "out"

            if (logger.isSensitiveLogOn()) {
                logger.debug(tag, "上报成功事件: $eventName, params: $params")
            }

            // Properties are set before the event is tracked, so the host already holds them when
            // the success event arrives.
            setAttributionProperties(
                tid=tid,
                campaignName = campaignName,
                remoteCampaignId = remoteCampaignId,
                campaignId = campaignId,
                advertisingId = advertisingId,
                adNetwork = adNetwork
            )

            config.callback?.trackEvent(eventName, params)
            uploadCommonParamsAsync(
                tid=tid,
                campaignName = campaignName,
                remoteCampaignId = remoteCampaignId,
                campaignId = campaignId,
                advertisingId = advertisingId,
                adNetwork = adNetwork
            )
        } catch (e: Exception) {
            if (logger.isSensitiveLogOn()) {
                logger.debug(tag, "Failed to report success event")
            }
        }
    }

    /** 上报超时事件 */
    fun reportTimeout(
        duration: Long,
        getDuration: Long,
        count: Int,
        userOptIn: Boolean
    ) {
        try {
            // The timeout event carries no campaign fields, because no attribution data exists on
            // this path.
            val eventName = "get_attribution_info_timeout"
            val params = mutableMapOf<String, Any>()

            // 从 TenjinManager 获取 installationId（Tid）
            val tid = TenjinManager.getCachedInstallationId()
            
            // The id comes from TenjinManager.getCachedInstallationId rather than a parameter; a
            // null result is sent as an empty string.
            params["Tid"] = tid ?: ""
            params["t_duration"] = duration
            params["t_get_duration"] = getDuration
            params["count"] = count
            params["opt"] = if (userOptIn) "in" else "out"

            if (logger.isSensitiveLogOn()) {
                logger.info(tag, "上报超时事件: $eventName, params: $params")
            }

            // Unlike the success path, a timeout sets no common properties and starts no upload.
            config.callback?.trackEvent(eventName, params)
        } catch (e: Exception) {
            if (logger.isSensitiveLogOn()) {
                logger.error(tag, "Failed to report timeout event", e)
            }
        }
    }
}
