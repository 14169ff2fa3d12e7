/*
 * Sends analytics events for failed and strategy-tracked API calls and, for a fixed set of key
 * APIs, updates stored failure counters and starts a best-IP probe. reportException and
 * reportApiResult are the entry points. Both filter on PROBE_API_NAMES and wrap their work in
 * lambdas handed to SessionEventTracker.reportEvent. The work ends in reportEvent or
 * reportStrategyResult, which share buildBaseParams and send only when
 * DataStore2.applicationInstance is an EventTracker. The counters live in the default
 * KeyValueStore, so every call that passes the checks adds to the same totals.
 */
package com.calsatra.android.net.interceptor

import com.galtenor.kxqp.gs.util.KeyValueStore
import com.galtenor.kxqp.util.SessionEventTracker
import com.quick.sdk.domain.strategy.api.AppContextProvider
import com.quick.sdk.domain.strategy.v2.probe.BestIpProbeManager
import com.calsatra.android.startup3.AppDispatchers
import com.calsatra.android.store.DataStore2
import com.calsatra.android.store.EventTracker
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * API 失败上报器。
 */
object FailedApiReporter : ApiErrorReporter {

    /**
     * Event key passed, together with the api name, to SessionEventTracker when a strategy call
     * finally fails.
     */
    private const val FAILURE_EVENT_NAME = "vpn_failed_api_2_failure"
    private const val EMPTY_STRING = ""

    // 需要上报并触发 IP 探测的关键 API 名称
    private val PROBE_API_NAMES = setOf(
        "_register", "_v2_accnode",
        "_gp_userinfo", "_apiservice_device_userinfo",
        "_apiservice_nuser_profile",
        "_service_2_device_register_"
    )

    /**
     * For the event name vpn_failed_api, only the six names in PROBE_API_NAMES go on: counting and
     * the event are handed to SessionEventTracker together, and then a probe is requested, while
     * any other api with that event name sends nothing. Other event names are sent at once,
     * without counting or probing.
     */
    @Suppress("LongParameterList")
    override fun reportException(
        failedCode: Int,
        responseCode: Int,
        message: String,
        stackTrace: String,
        host: String,
        api: String,
        duration: Long,
        eventName: String,
        network_status: String
    ) {
        // Deferred so that the vpn_failed_api branch can hand it to SessionEventTracker, while
        // other event names run it directly.
        val reportTask = {
            reportEventTask(
                eventName, failedCode, responseCode, message,
                host, api, duration, network_status
            )
        }

        // 只对 vpn_failed_api 触发 GZ1 实验组
        if (eventName == "vpn_failed_api") {
            if (api in PROBE_API_NAMES) {
                SessionEventTracker.reportEvent {
                    recordFailedApiCount(api)
                    reportTask()
                }
                logProbeRequest(api, "reportException,[GZ1实验组触发IP探测],api:$api,host:$host, msg:$message")
            }
        } else {
            reportTask()
        }
    }

    /**
     * A success sends only the strategy result. A failure registers two keyed events, where the
     * one under FAILURE_EVENT_NAME carries the strategy result, and then counts the failure and
     * requests a probe. APIs outside the key set return without doing anything.
     */
    @Suppress("LongParameterList")
    fun reportApiResult(
        api: String,
        duration: Long,
        isFinalSuccess: Boolean,
        successStep: String?,
        errorSteps: List<String>,
        stepErrorMessages: Map<String, String>,
        stepTargets: Map<String, String>,
        networkStatus: String
    ) {
        // 只对预定义的关键 API 上报
        if (api !in PROBE_API_NAMES) return

        if (isFinalSuccess) {
            SessionEventTracker.reportEvent {
                reportStrategySuccessTask(
                    api, duration, isFinalSuccess, successStep,
                    errorSteps, stepErrorMessages, stepTargets, networkStatus
                )
            }
            return
        }

        val sessionTracker = SessionEventTracker
        sessionTracker.reportEvent(FAILURE_EVENT_NAME, api) {
            reportStrategyFailureTask(
                api, duration, isFinalSuccess, successStep,
                errorSteps, stepErrorMessages, stepTargets, networkStatus
            )
        }
        sessionTracker.reportEvent("vpn_failed_api", api) {
            // 暂不使用
        }

        recordFailedApiCount(api)
        logProbeRequest(api, "reportStrategyFailure,[GZ1实验组触发IP探测],api:$api")
    }

    @Suppress("LongParameterList")
    private fun reportEventTask(
        eventName: String, failedCode: Int, responseCode: Int, message: String,
        host: String, api: String, duration: Long, networkStatus: String
    ) {
        reportEvent(
            eventName, failedCode, responseCode, message,
            host, api, duration, networkStatus
        )
    }

    @Suppress("LongParameterList")
    private fun reportStrategySuccessTask(
        api: String, duration: Long, isFinalSuccess: Boolean,
        successStep: String?, errorSteps: List<String>,
        stepErrorMessages: Map<String, String>,
        stepTargets: Map<String, String>, networkStatus: String
    ) {
        reportStrategyResult(
            api, duration, isFinalSuccess, successStep,
            errorSteps, stepErrorMessages, stepTargets, networkStatus
        )
    }

    @Suppress("LongParameterList")
    private fun reportStrategyFailureTask(
        api: String, duration: Long, isFinalSuccess: Boolean,
        successStep: String?, errorSteps: List<String>,
        stepErrorMessages: Map<String, String>,
        stepTargets: Map<String, String>, networkStatus: String
    ) {
        reportStrategyResult(
            api, duration, isFinalSuccess, successStep,
            errorSteps, stepErrorMessages, stepTargets, networkStatus
        )
    }

    /**
     * Hands the start of the probe to SessionEventTracker.reportEvent instead of launching it
     * here.
     */
    private fun logProbeRequest(api: String, logMessage: String?) {
        SessionEventTracker.reportEvent {
            triggerIpProbeTask(api)
        }
    }

    private fun triggerIpProbeTask(api: String) {
        // Launched on the app-wide scope, so the caller returns without waiting for the probe to
        // finish.
        AppDispatchers.appScope.launch {
            BestIpProbeManager.executeProbeAndCache(true, "@onVpnFailedApi")
        }
    }

    private fun recordFailedApiCount(api: String) {
        // The counters change only for names in ExceptionInterceptor.skipApiNames; other key APIs
        // leave them untouched.
        if (ExceptionInterceptor.skipApiNames.contains(api)) {
            val jsonParams = JSONObject()
            KeyValueStore.getDefaultInstance().putString("last_time_api", EMPTY_STRING)
            jsonParams.put("last_time_api", EMPTY_STRING)
            // Both counters are pre-incremented and stored before the ratio is taken. For example,
            // stored values of 2 failures and 9 requests become 3 and 10, giving (3.0 / 10 *
            // 100).toInt() = 30, truncated toward zero.
            var failCount = KeyValueStore.getDefaultInstance().getInt("failed_api_count", 0)
            KeyValueStore.getDefaultInstance().putInt("failed_api_count", ++failCount)
            jsonParams.put("failed_api_count", failCount)
            var requestCount = KeyValueStore.getDefaultInstance().getInt("api_request_count", 0)
            KeyValueStore.getDefaultInstance().putInt("api_request_count", ++requestCount)
            jsonParams.put("api_request_count", requestCount)
            val conversion = (failCount.toDouble() / requestCount * 100).toInt()
            jsonParams.put("failed_api_conversion", conversion)
            // When the application instance is not an EventTracker, the counters are still saved
            // but the JSON params are dropped.
            val tracker = DataStore2.applicationInstance as? EventTracker ?: return
            tracker.setJsonParams(jsonParams)
        }
    }

    @Suppress("LongParameterList")
    private fun reportEvent(
        eventName: String, failedCode: Int, responseCode: Int, message: String,
        host: String, api: String, duration: Long, networkStatus: String
    ) {
        // The failure details are turned into strings and added on top of the shared base fields.
        val params = buildBaseParams(api, duration, networkStatus).apply {
            put("failed_code", failedCode.toString())
            put("failed_msg", message)
            put("host_name", host)
            put("http_code", responseCode.toString())
        }
        val tracker = DataStore2.applicationInstance as? EventTracker ?: return
        tracker.trackEvent(DataStore2.applicationInstance, eventName, params)
    }

    @Suppress("LongParameterList")
    private fun reportStrategyResult(
        api: String,
        duration: Long,
        isFinalSuccess: Boolean,
        successStep: String?,
        errorSteps: List<String>,
        stepErrorMessages: Map<String, String>,
        stepTargets: Map<String, String>,
        networkStatus: String
    ) {
        // Steps are joined with commas, so [dns, ip] becomes dns,ip; an empty list becomes none,
        // as does a null successStep.
        val errorStepStr = errorSteps.joinToString(separator = ",").ifEmpty { "none" }
        val successStepStr = successStep ?: "none"

        val params = buildBaseParams(api, duration, networkStatus).apply {
            // yes on success, otherwise an empty string.
            put("is_final_success", if (isFinalSuccess) "yes" else EMPTY_STRING)
            put("success_step", successStepStr)
            put("error_step", errorStepStr)
            // Each step adds its own key. For example, step dns with message timeout adds
            // dns_error_msg=timeout.
            stepErrorMessages.forEach { (step, msg) ->
                put("${step}_error_msg", msg)
            }
            stepTargets.forEach { (step, target) ->
                put("${step}_target", target)
            }
        }

        // The params are always built, but the event is sent only when reportFailedApiV2 on the
        // app context returns true.
        if (AppContextProvider.appContext.reportFailedApiV2()) {
            val tracker = DataStore2.applicationInstance as? EventTracker ?: return
            tracker.trackEvent(DataStore2.applicationInstance, "vpn_failed_api_2", params)
        }

    }

    private fun buildBaseParams(
        api: String,
        duration: Long,
        networkStatus: String
    ): MutableMap<String, Any> {
        // Every value goes in as a string; a string template renders a null DataStore2 value as
        // the text null.
        return mutableMapOf(
            "api_name" to api,
            "duration" to duration.toString(),
            "system_country" to "${DataStore2.systemCountry}",
            "ip_country" to "${DataStore2.activeIpCountry}",
            "server_ip" to "${DataStore2.getDeviceIp()}",
            "third_party_ip" to "${DataStore2.getIpAddress()}",
            "network_status" to networkStatus
        )
    }
}
