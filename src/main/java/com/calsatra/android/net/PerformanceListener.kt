/*
 * Times the stages of OkHttp calls and reports them as a vpn_api_performance event for a few API
 * names. Start callbacks store timestamps per call, end callbacks turn them into durations, and
 * failure callbacks mark the result No, while responseBodyEnd marks it Yes. callEnd derives the
 * API name from the URL and reports at most two events per name through a counter in DataStore2,
 * then drops every entry for the call. callFailed drops the same entries without reporting.
 */
package com.calsatra.android.net

import com.calsatra.android.store.DataStore2
import com.calsatra.android.store.EventTracker
import okhttp3.Call
import okhttp3.EventListener
import okhttp3.Handshake
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Proxy
import java.util.concurrent.ConcurrentHashMap

/**
 * Keys every map by the Call's identity hash, so each stage callback finds the same call's
 * entries. callEnd and callFailed clear them.
 */
object PerformanceListener : EventListener() {

    /** 存储请求的开始时间 */
    private val callStartTimes = ConcurrentHashMap<String, Long>()
    /**
     * Written by dnsStart; OkHttp emits DNS events only when it opens a new connection, so a call
     * on a pooled connection has no entry here.
     */
    private val dnsStartTimes = ConcurrentHashMap<String, Long>()
    /** 存储连接阶段的开始时间 */
    private val connectStartTimes = ConcurrentHashMap<String, Long>()
    /** 存储发送请求头的开始时间 */
    private val requestHeadersStartTimes = ConcurrentHashMap<String, Long>()
    /** 存储发送请求体的开始时间 */
    private val requestBodyStartTimes = ConcurrentHashMap<String, Long>()

    /** 存储各个阶段的耗时 */
    private val dnsDurations = ConcurrentHashMap<String, Long>()
    /**
     * Time from connectStart to secureConnectStart, the TCP part before TLS begins; absent for
     * plain http.
     */
    private val secureConnectDurations = ConcurrentHashMap<String, Long>()
    /**
     * Time from connectStart to connectEnd, which covers TLS as well; a retried connect overwrites
     * the start, so the last attempt wins.
     */
    private val connectDurations = ConcurrentHashMap<String, Long>()
    /**
     * Time from requestHeadersStart to responseHeadersEnd, so it includes sending the request and
     * waiting for the server.
     */
    private val responseHeadersDurations = ConcurrentHashMap<String, Long>()
    /**
     * Time from request body start, or from headers start when there is no body, to the end of the
     * response body.
     */
    private val responseBodyDurations = ConcurrentHashMap<String, Long>()
    /** 存储请求的最终结果 */
    private val callResults = ConcurrentHashMap<String, String>()

    // API path keywords to monitor — only these API names will be tracked
    private val monitoredApiNames = setOf(
        "register","v2_accnode",
        "gp_userinfo","gp_checkorder","service_2_device_register_"
    )

    override fun callEnd(call: Call) {
        val callId = System.identityHashCode(call).toString()
        val endTime = System.currentTimeMillis()
        val duration = endTime - (callStartTimes[callId] ?: 0)

        try {
            val requestUrl = call.request().url.toString().split("://")[1]
            // Match path as API name
            val path = requestUrl.substringAfter("/")

            val apiName = path.replace("/", "_").split("?")[0]

            // 仅当接口名在监控列表中时才上报
            if (apiName in monitoredApiNames) {
                // 每个接口最多记录 2 条
                val currentCount = synchronized(this) {
                    // Reads the stored count and bumps it only while below 2, returning the old
                    // value. Locking on this object keeps two concurrent callEnd calls for the
                    // same name from both reading the same count. Counts 0 and 1 report; 2 stops.
                    DataStore2.getApiCount(apiName).also { if (it < 2) DataStore2.setApiCount(apiName, it + 1) }
                }
                if (currentCount < 2) {

                    val eventTrackManager = DataStore2.applicationInstance
                    // The application instance is used for tracking only when it implements
                    // EventTracker; otherwise nothing is sent, but the counter has already
                    // advanced.
                    if (eventTrackManager is EventTracker) {
                        // Durations are in milliseconds. A stage with no recorded value is sent as
                        // -1, and the result defaults to No when neither a success nor a failure
                        // callback set it.
                        val parmas = mapOf(
                            "api_name" to apiName,
                            "duration_ms" to duration,
                            "dns_duration" to  (dnsDurations[callId]?:"-1").toString(),
                            "connect_duration" to  (connectDurations[callId]?:"-1").toString() ,
                            "headers_duration" to (responseHeadersDurations[callId]?:"-1").toString(),
                            "body_duration" to (responseBodyDurations[callId]?:"-1").toString(),
                            "secure_connect_start" to  (secureConnectDurations[callId]?:"-1").toString(),
                            "successed" to (callResults[callId]?:"No"),
                        )

                        eventTrackManager.trackEvent(DataStore2.applicationInstance,"vpn_api_performance",parmas)
                    }
                }
            }
        } catch (e: Exception) {
            // A parse or tracking failure only prints; the cleanup below still runs because it
            // sits outside the try.
            e.printStackTrace()
        }

        // 清理内存中的数据
        callStartTimes.remove(callId)
        dnsStartTimes.remove(callId)
        connectStartTimes.remove(callId)
        requestHeadersStartTimes.remove(callId)
        requestBodyStartTimes.remove(callId)

        dnsDurations.remove(callId)
        connectDurations.remove(callId)
        responseHeadersDurations.remove(callId)
        responseBodyDurations.remove(callId)
        secureConnectDurations.remove(callId)

        callResults.remove(callId)
    }

    /**
     * Removes the same entries as callEnd but sends no event, so a failed call is not reported and
     * does not consume the per-name count.
     */
    override fun callFailed(call: Call, ioe: IOException) {
        val callId = System.identityHashCode(call).toString()
        val currentTime = System.currentTimeMillis()
        val startTime = callStartTimes[callId]

        callStartTimes.remove(callId)
        dnsStartTimes.remove(callId)
        connectStartTimes.remove(callId)
        requestHeadersStartTimes.remove(callId)
        requestBodyStartTimes.remove(callId)

        dnsDurations.remove(callId)
        connectDurations.remove(callId)
        responseHeadersDurations.remove(callId)
        responseBodyDurations.remove(callId)
        secureConnectDurations.remove(callId)

        callResults.remove(callId)

    }

    /**
     * callEnd measures the total duration from this timestamp.
     */
    override fun callStart(call: Call) {
        val callId = System.identityHashCode(call).toString()
        callStartTimes[callId] = System.currentTimeMillis()

    }

    override fun canceled(call: Call) {
        val callId = System.identityHashCode(call).toString()
        val currentTime = System.currentTimeMillis()
        val startTime = callStartTimes[callId]

    }

    override fun connectEnd(call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy, protocol: Protocol?) {
        val callId = System.identityHashCode(call).toString()
        val currentTime = System.currentTimeMillis()
        val startTime = callStartTimes[callId]
        val connectStartTime = connectStartTimes[callId]
        if (connectStartTime != null) {
            val connectDuration = System.currentTimeMillis() - connectStartTime
            connectDurations[callId] = connectDuration

        }
    }

    /**
     * Marks the call failed; a later successful route still reaches responseBodyEnd, which
     * overwrites this with Yes.
     */
    override fun connectFailed(call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy, protocol: Protocol?, ioe: IOException) {
        val callId = System.identityHashCode(call).toString()
        val currentTime = System.currentTimeMillis()
        val startTime = callStartTimes[callId]

        callResults[callId] = "No"
    }

    override fun connectStart(call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy) {
        val callId = System.identityHashCode(call).toString()
        connectStartTimes[callId] = System.currentTimeMillis()
        val currentTime = System.currentTimeMillis()
        val startTime = callStartTimes[callId]

    }

    override fun dnsEnd(call: Call, domainName: String, inetAddressList: List<InetAddress>) {
        val callId = System.identityHashCode(call).toString()
        val currentTime = System.currentTimeMillis()
        val startTime = callStartTimes[callId]
        val dnsStartTime = dnsStartTimes[callId]
        if (dnsStartTime != null) {
            val dnsDuration = System.currentTimeMillis() - dnsStartTime
            dnsDurations[callId] = dnsDuration

        }
    }

    override fun dnsStart(call: Call, domainName: String) {
        val callId = System.identityHashCode(call).toString()
        dnsStartTimes[callId] = System.currentTimeMillis()
        val currentTime = System.currentTimeMillis()
        val startTime = callStartTimes[callId]

    }

    override fun requestBodyEnd(call: Call, byteCount: Long) {
        val callId = System.identityHashCode(call).toString()
        val currentTime = System.currentTimeMillis()
        val startTime = callStartTimes[callId]

    }

    /**
     * Called only for requests that carry a body, so GET calls leave no entry and responseBodyEnd
     * falls back to the headers start.
     */
    override fun requestBodyStart(call: Call) {
        val callId = System.identityHashCode(call).toString()
        requestBodyStartTimes[callId] = System.currentTimeMillis()
        val currentTime = System.currentTimeMillis()
        val startTime = callStartTimes[callId]

    }

    /**
     * Each of the three failure callbacks sets No and only responseBodyEnd sets Yes, so whichever
     * runs last decides the reported result.
     */
    override fun requestFailed(call: Call, ioe: IOException) {
        val callId = System.identityHashCode(call).toString()
        callResults[callId] = "No"
        val currentTime = System.currentTimeMillis()
        val startTime = callStartTimes[callId]

    }

    override fun requestHeadersEnd(call: Call, request: Request) {
        val callId = System.identityHashCode(call).toString()
        val currentTime = System.currentTimeMillis()
        val startTime = callStartTimes[callId]

    }

    override fun requestHeadersStart(call: Call) {
        val callId = System.identityHashCode(call).toString()
        requestHeadersStartTimes[callId] = System.currentTimeMillis()
        val currentTime = System.currentTimeMillis()
        val startTime = callStartTimes[callId]

    }

    /**
     * The only place a call is marked successful: reaching the end of the response body.
     */
    override fun responseBodyEnd(call: Call, byteCount: Long) {
        val callId = System.identityHashCode(call).toString()
        callResults[callId] = "Yes"
        val currentTime = System.currentTimeMillis()
        val startTime = callStartTimes[callId]
        val requestbodystartTime = requestBodyStartTimes[callId]
        val requestheadersstartTime = requestHeadersStartTimes[callId]
        // 优先从请求体开始计时，没有请求体时从请求头开始计时
        if (requestbodystartTime != null) {
            // Example: body start at 1000 ms and body end at 1250 ms stores 250; with no body
            // start but a headers start at 980, it would store 270.
            val responsebodyduration = System.currentTimeMillis() - requestbodystartTime
            responseBodyDurations[callId] = responsebodyduration

        } else if (requestheadersstartTime != null) {
            val responsebodyduration = System.currentTimeMillis() - requestheadersstartTime
            responseBodyDurations[callId] = responsebodyduration

        }
    }

    override fun responseBodyStart(call: Call) {
        val callId = System.identityHashCode(call).toString()
        val currentTime = System.currentTimeMillis()
        val startTime = callStartTimes[callId]

    }

    override fun responseFailed(call: Call, ioe: IOException) {
        val callId = System.identityHashCode(call).toString()
        callResults[callId] = "No"
        val currentTime = System.currentTimeMillis()
        val startTime = callStartTimes[callId]

    }

    override fun responseHeadersEnd(call: Call, response: Response) {
        val callId = System.identityHashCode(call).toString()
        val currentTime = System.currentTimeMillis()
        val startTime = callStartTimes[callId]
        val requestheadersstartTime = requestHeadersStartTimes[callId]
        // Example: headers start at 1000 ms and response headers end at 1180 ms, so 180 is stored.
        if (requestheadersstartTime != null) {
            val responseheadersduration = System.currentTimeMillis() - requestheadersstartTime
            responseHeadersDurations[callId] = responseheadersduration

        }
    }

    override fun responseHeadersStart(call: Call) {
        val callId = System.identityHashCode(call).toString()
        val currentTime = System.currentTimeMillis()
        val startTime = callStartTimes[callId]

    }

    override fun secureConnectEnd(call: Call, handshake: Handshake?) {
        val callId = System.identityHashCode(call).toString()
        val currentTime = System.currentTimeMillis()
        val startTime = callStartTimes[callId]

    }

    override fun secureConnectStart(call: Call) {
        val callId = System.identityHashCode(call).toString()
        val currentTime = System.currentTimeMillis()
        val startTime = callStartTimes[callId]
        val connectStartTime = connectStartTimes[callId]
        if (connectStartTime != null) {
            // Reported as secure_connect_start: if connectStart ran at 1000 ms and TLS starts at
            // 1040, 40 is stored.
            val secureConnectsStartDuration = System.currentTimeMillis() - connectStartTime
            secureConnectDurations[callId] = secureConnectsStartDuration

        }
    }
}
