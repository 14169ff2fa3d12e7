/*
 * Builds parameter maps for VPN lifecycle analytics events and hands each one to Analytics.track
 * through sendEvent. Each report method starts with its own fields and then merges shared maps
 * from buildNodeParams, buildTimingParams and buildBestServerParams. Node and timing state come
 * from DataStore and the device IP from DataStore2, all read when the call runs. Absent values
 * become "-", or -1 for server_count. Later puts replace earlier keys, so the order of put and
 * putAll calls decides which value wins for shared keys such as IP.
 */
package com.calsatra.android.utils2

import android.content.Context
import com.github.shadowsocks.preference.DataStore
import com.landerex.bean.AccNodeBean
import com.calsatra.android.analytics3.Analytics
import com.calsatra.android.store.DataStore2
import com.calsatra.android.extension.nullToDash

/**
 * Keeps no state of its own; every call reads the current DataStore values.
 */
object VpnEventReporter {

    /**
     * 上报 connecting 事件
     */
    @JvmStatic
    fun reportConnecting(
        context: Context,
        connectingStartTime: Long,
        connectType: String,
        isBestServer: Boolean,
        count: Int,
        refer: String?,
        isfront: Boolean,
        ipWillUse: String?
    ) {
        val eventName = Analytics.EventNames.connecting()

        // -1 marks a missing start time and gives 0; a start 1000 ms before now gives 1000.
        val connectingtime = if (connectingStartTime == -1L) {
            0L
        } else {
            System.currentTimeMillis() - connectingStartTime
        }

        // 构建参数
        val extra = mutableMapOf<String, Any>().apply {
            put("connect_type", connectType)
            // Reads DataStore.curNode when the call runs, so a node change between connecting and
            // connected shows up as different values in the two events.
            put("port", DataStore.curNode?.port ?: "-")
            put("isBestServer", if (isBestServer) "yes" else "no")
            put("vpn_timestamp", System.currentTimeMillis())
            put("device_ip", DataStore2.getDeviceIp() ?: "-")
            put("count", count)
            put("server_count", DataStore.curNode?.freeServerCount ?: -1)
            put("isfront", if (isfront) "yes" else "no")
            put("connectingtime", connectingtime)

            // 合并 country/city/type/application/IP
            putAll(buildNodeParams(DataStore.curNode))

            // 服务器 IP
            val serverIp = ipWillUse ?: (DataStore.curNode?.ip ?: "-")
            // Must come after the node merge, which also writes IP; ipWillUse wins when given,
            // otherwise the node IP or "-".
            put("IP", serverIp)
        }

        // refer is added only when it is non-null, so the key is absent rather than "-";
        // reportDisconnect always sends it.
        if (refer != null) {
            extra["refer"] = refer
        }

        sendEvent(context, eventName, extra)
    }

    /**
     * 上报 connected 事件
     */
    @JvmStatic
    fun reportConnected(
        context: Context,
        isAutoServer: Boolean,
        isBestServer: Boolean,
        connectType: String,
        refer: String?,
        isfront: Boolean,
        ipWillUse: String?
    ) {
        val eventName = Analytics.EventNames.connected()
        // Same layout as connecting but without count or connectingtime and with isAutoServer
        // added; the IP put after the node merge overrides the node's IP.
        val extra = mutableMapOf<String, Any>().apply {
            put("port", DataStore.curNode?.port ?: "-")
            put("vpn_timestamp", System.currentTimeMillis())
            put("device_ip", DataStore2.getDeviceIp() ?: "-")

            put("isBestServer", if (isBestServer) "yes" else "no")
            put("isAutoServer", if (isAutoServer) "yes" else "no")
            put("connect_type", connectType)
            put("server_count", DataStore.curNode?.freeServerCount ?: -1)
            put("isfront", if (isfront) "yes" else "no")

            // 合并 country/city/type/application/IP
            putAll(buildNodeParams(DataStore.curNode))

            // 服务器 IP
            put("IP", ipWillUse ?: (DataStore.curNode?.ip ?: "-"))
        }

        if (refer != null) {
            extra["refer"] = refer
        }

        sendEvent(context, eventName, extra)
    }

    /**
     * 上报 disconnect 事件，附带使用时长、流量及节点信息
     */
    fun reportDisconnect(
        context: Context,
        endType: String,
        msg: String?,
        curNode: AccNodeBean?,
        isBestServer: Boolean,
        refer: String?
    ) {
        // Node fields come from curNode, falling back to DataStore.lastNode when it is null.
        val eventName = Analytics.EventNames.disconnect()

        // 基础参数
        val extra = mutableMapOf<String, Any>().apply {
            // Port comes from the passed curNode only and is "-" when it is null, even though the
            // node fields below fall back to lastNode.
            put("port", curNode?.port ?: "-")
            put("vpn_timestamp", System.currentTimeMillis())
            put("end_type", endType)
            put("msg", msg ?: "-")
            // Unlike the connect events, refer is always put here.
            put("refer", nullToDash(refer))
        }

        // 合并 bestServer 参数
        extra.putAll(buildBestServerParams(isBestServer))

        // 合并 durationDataConsume 参数
        extra.putAll(buildTimingParams())

        // 合并 country/city/type/application/IP 参数
        extra.putAll(buildNodeParams(curNode ?: DataStore.lastNode))

        sendEvent(context, eventName, extra)
    }

    /**
     * 上报 vpnStart 事件（VPN启动）
     */
    fun reportVpnStart(context: Context, isBestServer: Boolean) {
        val eventName = Analytics.EventNames.vpnStart()

        // 基础参数
        val extra = mutableMapOf<String, Any>().apply {
            // Carries no port, device IP or refer, only the best-server flag, the timestamp and
            // the node fields.
            put("isBestServer", if (isBestServer) "yes" else "no")
            put("vpn_timestamp", System.currentTimeMillis())
            // 合并 country/city/type/application/IP
            putAll(buildNodeParams(DataStore.curNode))
        }

        sendEvent(context, eventName, extra)
    }

    /**
     * 上报 connectFailed 事件（连接失败）
     */
    fun reportConnectFailed(
        context: Context,
        msg: String?,
        what: String?,
        errorMsg: String?,
        errorCode: String?,
        isAutoServer: Boolean,
        connectingStartTime: Long,
        isBestServer: Boolean
    ) {
        // Splits msg on every colon; "A:B:C" gives [A, B, C], and only the first two parts are
        // used below.
        val msglist = msg?.split(":")
        // what falls back to the first msg part when it is null or empty; what null with msg "A:B"
        // gives "A".
        val what2 = if (what.isNullOrEmpty() && !msglist.isNullOrEmpty()) msglist[0] else what
        // An empty errorMsg falls back to the second msg part. Otherwise, an errorMsg with a colon
        // is cut from that colon onward, so "x:y" becomes ":y" with the colon kept.
        val message2 = if (errorMsg.isNullOrEmpty() && !msglist.isNullOrEmpty() && msglist.size > 1) msglist[1]
        else if (errorMsg?.contains(":") == true) errorMsg.substring(errorMsg.indexOf(":")) else errorMsg
        // Keeps the text before the first colon, so "500:timeout" gives "500". A null errorCode
        // stays null and is sent as the string "null" by toString.
        val code2 = errorCode?.split(":")?.get(0)

        val eventName = Analytics.EventNames.connectFailed()

        val extra = mutableMapOf<String, Any>().apply {
            put("isAutoServer", if (isAutoServer) "yes" else "no")
            put("vpn_timestamp", System.currentTimeMillis())
            put("port", DataStore.curNode?.port ?: "-")
            put("device_ip", DataStore2.getDeviceIp() ?: "-")
            put("connectingtime", if (connectingStartTime == -1L) 0L else System.currentTimeMillis() - connectingStartTime)
            put("msg", msg ?: "-")
            put("failed_msg", message2 ?: "-")
            put("failed_code", code2.toString())
            put("failed_reason", what2 ?: "-")

            // 处理长消息分段
            if (message2 != null && message2.length > 100) {
                // Ceiling of length / 100: a length of 250 gives 2 + 1 = 3 chunks, failedMsg1
                // 0–100, failedMsg2 100–200 and failedMsg3 200–250.
                val num = (message2.length / 100) + if (message2.length % 100 > 0) 1 else 0
                for (i in 0 until num) {
                    val key = "failedMsg${i + 1}"
                    val start = i * 100
                    // Only the last chunk can be shorter than 100 characters; it ends at the
                    // string length.
                    val end = if (i < num - 1) start + 100 else message2.length
                    put(key, message2.substring(start, end))
                }
            }

            // 合并 bestServer 参数
            putAll(buildBestServerParams(isBestServer))

            // 合并 country/city/type/application/IP
            putAll(buildNodeParams(DataStore.curNode))
        }

        sendEvent(context, eventName, extra)
    }

    /**
     * 上报 serviceRunning 事件（服务运行中数据）
     */
    fun reportServiceRunning(context: Context, isBestServer: Boolean) {
        val eventName = Analytics.EventNames.serviceRunning()

        // 构建 extra 参数
        val extra = mutableMapOf<String, Any>().apply {
            // Node fields use curNode, or lastNode when curNode is null, as reportDisconnect does.
            put("isBestServer", if (isBestServer) "yes" else "no")
            put("vpn_timestamp", System.currentTimeMillis())

            // 合并 duration / DataConsume 参数
            putAll(buildTimingParams())

            // 合并 country / city / ip / type / application 参数
            putAll(buildNodeParams(DataStore.curNode ?: DataStore.lastNode))
        }

        sendEvent(context, eventName, extra)
    }

    /**
     * 上报筛选页面的时间戳
     */
    fun reportFilterPage(context: Context) {
        // Sends only the timestamp, with no node or timing fields.
        sendEvent(context, Analytics.EventNames.filterPage(), mutableMapOf("filter_page_time" to System.currentTimeMillis()))
    }

    /**
     * 统一的发送事件方法
     */
    @JvmStatic
    fun sendEvent(context: Context?, eventName: String, extra: Map<String, Any>?) {
        // Every report method funnels through here; context and extra may be null and are passed
        // to Analytics.track unchanged.
        Analytics.track(context, eventName, extra)
    }

    /**
     * Always returns five keys, and each missing part becomes "-". For type, vip null gives "-", 0
     * gives "free" and any other value gives "VIP".
     */
    fun buildNodeParams(node: AccNodeBean?): Map<String, Any> {
        return mapOf(
            "country" to (node?.country ?: "-"),
            "city" to (node?.city ?: "-"),
            "type" to when (node?.vip) {
                null -> "-"
                0 -> "free"
                else -> "VIP"
            },
            "application" to (node?.app?.name ?: "-"),
            "IP" to (node?.ip ?: "-")
        )
    }

    /**
     * A DataStore.connectStartTime of -1 means no start time, so duration is 0; otherwise it is elapsed
     * milliseconds.
     */
    fun buildTimingParams(): Map<String, Any> {
        // The Dataconsume key keeps this exact spelling, and its value is passed unchanged from
        // DataStore.dataConsume.
        return mapOf(
            "duration" to if (DataStore.connectStartTime == -1L) 0L
            else System.currentTimeMillis() - DataStore.connectStartTime,

            "Dataconsume" to DataStore.dataConsume
        )
    }

    /**
     * Used by disconnect and connectFailed; the other events build the same key inline.
     */
    fun buildBestServerParams(isBestServer: Boolean): Map<String, String> {
        return mapOf("isBestServer" to if (isBestServer) "yes" else "no")
    }
}
