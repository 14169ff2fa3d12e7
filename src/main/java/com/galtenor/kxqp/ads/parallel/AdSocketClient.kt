/*
 * Fetches ad candidates from a socket server for one ad request, over a length-prefixed binary
 * protocol. connect resolves the server, retries the TCP connect, starts three handler threads and
 * a pull-ad timeout, then runs receiveLoop on the read thread. receiveLoop waits for a two-byte
 * "ok", sends the new_session request, then decodes frames into AdSocketMsgBean objects: session
 * and "ad" frames are handled inline, and done/cancel frames are queued to the message thread.
 * Parsed beans collect into separate SDK and API lists that are reported through
 * SocketClientListener. Once both done signals have arrived, or the timer fires, the client
 * destroys itself, so each instance serves a single request.
 */
package com.galtenor.kxqp.ads.parallel

import com.calsatra.android.endpoints.ServerAddress
import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import android.text.TextUtils
import android.util.Pair
import com.galtenor.kxqp.ads.bean.ParallelAdBean
import com.galtenor.kxqp.ads.util.NewAdConfigUtil
import com.galtenor.kxqp.util.DynamicInfoUtil
import com.galtenor.kxqp.util.ExperimentManager
import com.galtenor.kxqp.util.LogUtil
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.calsatra.android.ads5.AesCipher
import com.calsatra.android.common.JsonParamBuilder
import com.calsatra.android.ads5.RequestParams
import com.calsatra.android.adbean.AdConfig
import com.calsatra.android.device.DeviceUtil
import com.calsatra.android.extension.toInt
import com.calsatra.android.info.PhoneInfoUser
import com.calsatra.android.v4.StatisticsBuilder
import com.calsatra.android.store.DataStore2
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Socket
import kotlin.math.abs
import org.json.JSONArray
import org.json.JSONObject

/**
 * The setters must be called before connect, because buildRequestJson, createHandlers and
 * parseAdSetting read placeId, adType, adPosition, newUserCache and adConfig while the request
 * runs.
 */
class AdSocketClient {

    private var socket: Socket? = null
    private var msgHandler: Handler? = null
    private var readHandler: Handler? = null
    private var timerHandler: Handler? = null
    private var listener: SocketClientListener? = null
    private var applicationContext: Context? = null
    /**
     * Set only by the server's "ok" handshake reply and reset in disconnect; it switches
     * receiveLoop from handshake mode to frame mode.
     */
    private var connectServerSuccess = false
    /**
     * One-way flag: once set, readFully and receiveLoop stop and onDisconnected is not fired
     * again.
     */
    private var disconnected = false
    private var sessionId: String? = null
    /**
     * adTag and adTagApi come from the new_session reply and are stamped onto SDK and API beans
     * respectively, so "ad" frames need that reply to have been parsed first.
     */
    private var adTag: String? = null
    private var adTagApi: String? = null
    private var uvTag: String? = null
    private var clientAdTag: String? = null
    private var clientUvTag: String? = null
    private var adType: String? = null
    private var adPosition: String? = null
    private var sessionSuffix: String? = null
    private var adConfig: AdConfig? = null
    private var newUserCache = false
    private var placeId = 0
    private var startTime = 0L
    /**
     * Counts the SDK-done and API-done signals; destroy runs when it reaches 2.
     */
    private var adDoneCount = 0
    /**
     * These flags make each done handler and the session parse run at most once, even when a
     * server signal and the timeout both arrive.
     */
    private var hasHandleAdApiDone = false
    private var hasHandleAdSdkDone = false
    private var hasNewSessionDone = false
    private var bestApiParallelAdBean: ParallelAdBean? = null
    private var inputStream: InputStream? = null

    private var tag = "AdSocket"
    private var serverIp = ServerAddress.host("socket.host.example")
    private var serverPort = 8889
    private val sdkParallelAdBeanList: MutableList<ParallelAdBean> = ArrayList()
    private val apiParallelAdBeanList: MutableList<ParallelAdBean> = ArrayList()
    /**
     * Starts at 1, so connectWithRetry makes at most maxTryTime attempts, and none if maxTryTime
     * is below 1.
     */
    private var tryConnectCount = 1
    private val maxTryTime = DynamicInfoUtil.retryCount
    /**
     * Connect timeout in milliseconds for each attempt; connect raises it to 10000 when
     * newUserCache is set.
     */
    private var socketConnectTimeout = DynamicInfoUtil.delayMillis

    fun isConnectedSuccess(): Boolean {
        // Both a connected TCP socket and a received "ok" handshake are required, so onError does
        // not destroy a client that is still mid-handshake.
        var isConnectedSuccess = socket?.isConnected == true && connectServerSuccess
        LogUtil.logDebug(tag, "isConnectedSuccess: $isConnectedSuccess, $connectServerSuccess")
        return isConnectedSuccess
    }

    fun setListener(socketClientListener: SocketClientListener?) {
        listener = socketClientListener
    }

    fun setPlaceId(placeId: Int) {
        this.placeId = placeId
    }

    /**
     * The suffix only changes the log tag, for example "AdSocket_x", so that logs from parallel
     * clients can be told apart.
     */
    fun setSessionSuffix(suffix: String?) {
        sessionSuffix = suffix
        updateTag(suffix)
    }

    fun setClientAdTag(value: String?) {
        clientAdTag = value
    }

    fun setClientUvTag(value: String?) {
        clientUvTag = value
    }

    fun setAdType(value: String?) {
        adType = value
    }

    fun setAdPosition(value: String?) {
        adPosition = value
    }

    fun setNewUserCache(newUserCacheFlag: Boolean) {
        newUserCache = newUserCacheFlag
    }

    fun setAdConfig(config: AdConfig?) {
        adConfig = config
    }

    // Blocks until the buffer is full or the client disconnects
    private fun readFully(inputStream: InputStream?, buffer: ByteArray?): Int {
        // Returns how many bytes were filled, which is less than buffer.size when the stream ends
        // or throws; both cases also disconnect, which ends receiveLoop. A read returning 0 just
        // loops again.
        var i = 0
        if (inputStream == null || buffer == null) {
            return 0
        }
        try {
            while (i < buffer.size && !disconnected) {
                val read = inputStream.read(buffer, i, buffer.size - i)
                if (read > 0) {
                    i += read
                } else if (read < 0) {
                    disconnect()
                    break
                }
            }
        } catch (exception: Exception) {
            exception.printStackTrace()
            disconnect()
        }
        return i
    }

    /**
     * Only IOException is caught here, so a write failure is logged and the frame is silently
     * lost.
     */
    private fun sendMsg(socket: Socket?, bytes: ByteArray) {
        try {
            socket!!.getOutputStream().write(bytes)
            LogUtil.logDebug(this.tag, "sendMsgToSever: end")
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    // Frame: total length, header length, header json, encrypted request body
    private fun sendNewSessionMsg() {
        // The length fields count only header and body bytes. For example, a 30-byte header and a
        // 200-byte body are written as 230, then 30, then the 30 header bytes and the 200 body
        // bytes.
        LogUtil.logDebug(this.tag, "sendMsgToSeverForSessionId: ")
        try {
            val headerJson = JSONObject()
            headerJson.put("version", 3).put("op", "new_session")
            // On this first request sessionId is still null, and org.json's put with a null value
            // leaves the key out of the request.
            val buildRequestJson: JSONObject = buildRequestJson(applicationContext)
            val headerText: String = headerJson.toString()
            val bytes: ByteArray = headerText.toByteArray(Charsets.UTF_8)
            val length: Int = bytes.size
            val bytes2: ByteArray = AesCipher.encryptEcbBase64Default(buildRequestJson.toString()).toByteArray()
            val length2: Int = bytes2.size
            val longToBytes: ByteArray = AdSocketClientProxy.longToBytes((length2 + length).toLong())
            val longToBytes2: ByteArray = AdSocketClientProxy.longToBytes(length.toLong())
            val headerBytes: ByteArray = headerJson.toString().toByteArray(Charsets.UTF_8)
            val byteArrayOutputStream = ByteArrayOutputStream()
            byteArrayOutputStream.write(longToBytes)
            byteArrayOutputStream.write(longToBytes2)
            byteArrayOutputStream.write(headerBytes)
            byteArrayOutputStream.write(bytes2)
            val byteArray: ByteArray = byteArrayOutputStream.toByteArray()
            val socket: Socket? = this.socket
            sendMsg(socket, byteArray)
        } catch (exception: Exception) {
            exception.printStackTrace()
            LogUtil.logError(this.tag, "sendMsgToSeverForSessionId: has exception = " + exception.message)
        }
    }

    /**
     * Each attempt creates a fresh Socket, so after a failure this.socket holds an unconnected
     * socket and a later attempt replaces it.
     */
    private fun socketTryConnect(): Exception? {
        LogUtil.logDebug(this.tag, "socketTryConnect: ")
        return try {
            this.socket = Socket()
            socket?.connect(InetSocketAddress(serverIp, serverPort), socketConnectTimeout)
            null
        } catch (e: Exception) {
            e
        }
    }

    private fun connectWithRetry(): Boolean {
        var connectSuccess = false
        // The count check runs before each attempt. With maxTryTime 3, attempts run with counts 1,
        // 2 and 3; after a third failure the count is 4, 4 < 4 is false, and the loop ends
        // returning false. A success ends it early.
        while (tryConnectCount < maxTryTime + 1 && !(socketTryConnect().also { 
                connectSuccess = it == null
            }).let { connectFailedMsg ->
                LogUtil.logDebug(this.tag, "socketTryConnect: tryConnectCount = $tryConnectCount, connectSuccess = $connectSuccess, connectFailedMsg = ${extractErrorMessage(connectFailedMsg)}")
                tryConnectCount++
                connectSuccess
            }) {
        }
        return connectSuccess
    }

    private fun updateTag(suffix: String?) {
        tag = "AdSocket_$suffix"
    }

    /**
     * msgHandler processes queued messages with what 101, readHandler only runs the posted
     * receiveLoop, and timerHandler turns what 10000 into handlePullAdTimeout. Because they are
     * three separate threads, listener callbacks arrive on different threads.
     */
    private fun createHandlers(context: Context) {
        val handlerThread = HandlerThread("ad-manager-handler")
        handlerThread.start()
        msgHandler = object : Handler(handlerThread.looper) {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                if (msg.what == 101) {
                    val obj = msg.obj
                    if (obj is AdSocketMsgBean) {
                        processMessage(obj)
                    }
                } else {
                    LogUtil.logError(this@AdSocketClient.tag, "handleMessage: error msg: ${msg.what}")
                }
            }
        }
        val handlerThread2 = HandlerThread("ad-read-handler")
        handlerThread2.start()
        readHandler = object : Handler(handlerThread2.looper) {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                LogUtil.logDebug(this@AdSocketClient.tag, "handleMessage: readMsgHandler: ${msg.what}")
            }
        }
        val handlerThread3 = HandlerThread("ad-timer-handler")
        handlerThread3.start()
        timerHandler = object : Handler(handlerThread3.looper) {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                LogUtil.logDebug(this@AdSocketClient.tag, "handleMessage: timerHandler: msg.what = ${msg.what}")
                if (msg.what == 10000) {
                    handlePullAdTimeout()
                }
            }
        }
        // The whole pull is capped at 30 s for newUserCache requests and at the dynamic interval
        // otherwise, measured from startTime.
        val timePullAdDelayMillis = if (newUserCache) 30000L else DynamicInfoUtil.intervalMillis.toLong()
        timerHandler?.sendEmptyMessageDelayed(10000, timePullAdDelayMillis)
        startTime = System.currentTimeMillis()
        LogUtil.logDebug(this.tag, "createManagerHandler: start Time > socketTotalTimeout = $timePullAdDelayMillis")
    }

    /**
     * Before the handshake completes this only logs, since isConnectedSuccess is false then and
     * nothing is torn down.
     */
    private fun onError(str: String) {
        LogUtil.logError(this.tag, "error: $str")
        if (isConnectedSuccess()) {
            destroy()
        }
    }

    /**
     * Returns an empty string for a missing key. Gson's asString throws for non-primitive values,
     * which the caller's catch absorbs.
     */
    private fun jsonElementToString(jsonElement: JsonElement?): String {
        if (jsonElement == null) {
            return ""
        }
        return jsonElement.asString
    }

    private fun buildRequestJson(context: Context?): JSONObject {
        try {
            // A null context falls back to the stored application instance for the common params,
            // but the !! below then throws, and the outer catch returns an empty JSONObject.
            val commonParamsJson = RequestParams.getCommonParamsJson(context ?: DataStore2.getApplicationInstance())
            commonParamsJson.put("session_id", sessionId)
            commonParamsJson.put("ad_ty", adType)
            commonParamsJson.put("ad_pos", adPosition)
            commonParamsJson.put("pkgname", context!!.packageName)
            commonParamsJson.put("screen_width", PhoneInfoUser.getScreenWidth(context))
            commonParamsJson.put("screen_height", PhoneInfoUser.getScreenHeight(context))
            commonParamsJson.put("product", PhoneInfoUser.getProduct())
            commonParamsJson.put("androidid", PhoneInfoUser.getAid(context))
            commonParamsJson.put("ua", PhoneInfoUser.getUserAgent(context))
            commonParamsJson.put("os_ver_code", PhoneInfoUser.getSdkVersion())
            commonParamsJson.put("os_ver_name", PhoneInfoUser.getAndroidVersion())
            commonParamsJson.put("apiVer", 12)
            commonParamsJson.put("mac", "")
            commonParamsJson.put("networktype", DeviceUtil.getNetworkType2(context))
            commonParamsJson.put("lang", PhoneInfoUser.getLanguage())
            commonParamsJson.put("density", PhoneInfoUser.getDensity(context))
            commonParamsJson.put("density_1", context.resources.displayMetrics.densityDpi)
            commonParamsJson.put("ip", PhoneInfoUser.getIp())
            commonParamsJson.put("cache_config", if (newUserCache) 1 else 0)
            commonParamsJson.put("client_ad_tag", clientAdTag)
            commonParamsJson.put("client_uv_tag", clientUvTag)
            commonParamsJson.put("new_user", DataStore2.isAppInstalledWithin24Hours().toInt())
            // Stored in the field as well as sent, because the statistics uploads and the parsed
            // beans reuse the same uvTag.
            uvTag = ExperimentManager.getUvTag() ?: ""
            commonParamsJson.put("uv_tag", uvTag)
            LogUtil.logDebug(this.tag, "fetchParallel: track_no_uv_tag 2 $uvTag")
            try {
                // last_win2 is added only when the stored text is non-empty and parses as a JSON
                // array; a parse failure skips the field without failing the request.
                val lastWinDataJson = AdSocketClientProxy.getLastWinJson(placeId)
                if (!TextUtils.isEmpty(lastWinDataJson)) {
                    commonParamsJson.put("last_win2", JSONArray(lastWinDataJson))
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            try {
                val availableProcessors = Runtime.getRuntime().availableProcessors()
                commonParamsJson.put("cpu_cores", availableProcessors)
            } catch (e2: Throwable) {
                e2.printStackTrace()
            }
            commonParamsJson.put("support_ad_plat", NewAdConfigUtil.getPlatformsByPlaceId(placeId))
            commonParamsJson.put("support_bidding_plat", NewAdConfigUtil.getDefaultPlatforms())
            return commonParamsJson
        } catch (e3: Exception) {
            e3.printStackTrace()
            return JSONObject()
        }
    }

    // Drops the "from /<address> ... " part of a connect failure message
    private fun extractErrorMessage(e: Exception?): String {
        // For example, "X from /Y after Z" becomes "X after Z". Messages without both markers, and
        // a null exception, yield an empty string.
        var extractedMsg = ""
        if (e != null) {
            try {
                val message = e.message
                if (message != null && message.contains("from /") && message.contains("after")) {
                    val startIndex = message.indexOf("from /")
                    val endIndex = message.indexOf("after")
                    extractedMsg = message.substring(0, startIndex) + message.substring(endIndex)
                }
            } catch (e2: Exception) {
                e2.printStackTrace()
            }
        }
        return extractedMsg
    }

    // Parses the configured "host:port" value
    private fun readServerAddress(): Pair<String, Int> {
        // Examples: "h:9000" gives (h, 9000), "h" and "h:" give (h, -1), "h:abc" gives (h, -1)
        // after the caught parse error, and empty config gives ("", -1). The value -1 tells
        // connect to keep the default port.
        val configInfo = DynamicInfoUtil.configText
        if (!TextUtils.isEmpty(configInfo)) {
            val cfgArr = Regex(":").split(configInfo, 0)
            val strings: Array<String> = cfgArr.dropLastWhile { it.isEmpty() }.toTypedArray()

            if (strings.size >= 2) {
                val hostStr = strings[0]
                var portInt = -1
                try {
                    portInt = strings[1].toInt()
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                }
                return Pair(hostStr, portInt)
            }
            if (strings.size == 1) {
                return Pair(strings[0], -1)
            }
        }
        return Pair("", -1)
    }

    /**
     * Returns the first resolved address whose text has no colon, so IPv6 results are skipped. It
     * returns an empty string when resolution fails or finds no IPv4 address, and connect then
     * keeps the hostname.
     */
    private fun resolveIpv4(hostStr: String): String {
        try {
            val allByName = InetAddress.getAllByName(hostStr)
            for (inetAddress in allByName) {
                val hostAddress = inetAddress.hostAddress
                if (hostAddress != null) {
                    if (!hostAddress.contains(":")) {
                        if (!TextUtils.isEmpty(hostAddress)) {
                            return hostAddress
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }

    /**
     * Runs either from a queued "ad_api_done" message (adConfigOutTime false) or from the timeout
     * (true). Being synchronized, it cannot interleave with parseAdSetting appending to the list
     * it hands out.
     */
    @Synchronized
    private fun handleAdApiDone(adConfigOutTime: Boolean) {
        if (hasHandleAdApiDone) {
            LogUtil.logError(this.tag, "handleAdApiDone: return hasHandleAdApiDone")
            return
        }
        hasHandleAdApiDone = true
        adDoneCount++
        LogUtil.logDebug(this.tag, "handleAdApiDone: ad api 配置" + (if (adConfigOutTime) "下发超时" else "下发完成") + "  apiParallelAdBeanList size = " + apiParallelAdBeanList.size + ", adDoneCount = " + adDoneCount)
        // Null is reported only for a timeout with no API beans. Otherwise the listener gets the
        // live list object, which can be empty when the server finished with no ads.
        listener?.onApiAdsReady(if (adConfigOutTime && apiParallelAdBeanList.isEmpty()) null else apiParallelAdBeanList)
        if (apiParallelAdBeanList.size > 0) {
            // Read only for its side effect of computing and caching bestApiParallelAdBean.
            apiHighestPriceParallelAdBean
        }
        // The second done signal, whichever arrives last, cancels the pending timeout and tears
        // the client down.
        if (adDoneCount == 2) {
            timerHandler?.removeMessages(10000)
            destroy()
        }
    }

    /**
     * Mirrors handleAdApiDone for the SDK list; it also uploads a statistic distinguishing a
     * timeout from a normal finish, except for newUserCache requests.
     */
    @Synchronized
    private fun handleAdSdkDone(adConfigOutTime: Boolean) {
        if (hasHandleAdSdkDone) {
            LogUtil.logError(this.tag, "handleAdSdkDone: return hasHandleAdSdkDone outTime: $adConfigOutTime")
            return
        }
        hasHandleAdSdkDone = true
        adDoneCount++
        LogUtil.logDebug(this.tag, "handleAdSdkDone: ad sdk 配置" + (if (adConfigOutTime) "下发超时" else "下发完成") + " sdkParallelAdBeanList size = " + sdkParallelAdBeanList.size + ", adDoneCount = " + adDoneCount)
        listener?.onSdkAdsReady(if (adConfigOutTime && sdkParallelAdBeanList.isEmpty()) null else sdkParallelAdBeanList)
        if (!newUserCache) {
            if (adConfigOutTime) {
                StatisticsBuilder.create().newBean().withPriKey1(143000).withPriKey2(4).withStringKey1(JsonParamBuilder.create().putString("ad_type", adType).putString("ad_position", adPosition).putString("ad_tag", adTag).putString("uv_tag", uvTag).putString("client_ad_tag", clientAdTag).putString("client_uv_tag", clientUvTag).build()).upload(applicationContext)
            } else {
                StatisticsBuilder.create().newBean().withPriKey1(143000).withPriKey2(3).withStringKey1(JsonParamBuilder.create().putString("ad_type", adType).putString("ad_position", adPosition).putString("ad_tag", adTag).putString("uv_tag", uvTag).putString("client_ad_tag", clientAdTag).putString("client_uv_tag", clientUvTag).build()).upload(applicationContext)
            }
        }
        if (adDoneCount == 2) {
            timerHandler!!.removeMessages(10000)
            destroy()
        }
    }

    /**
     * Timeout path. It forces both done handlers; either one that already ran returns early
     * because of its flag.
     */
    private fun handlePullAdTimeout() {
        val totalTime = abs((System.currentTimeMillis() - startTime).toDouble())
        LogUtil.logDebug(this.tag, "handlePullAdTimeout: TIME_MSG_PULL_AD 超时 = ${totalTime}, sdkParallelAdBeanList size = ${sdkParallelAdBeanList.size}")
        // Captured first because a done handler can reach adDoneCount 2 and call destroy, which
        // clears listener; onTimeout is still delivered through this copy.
        val timeoutListener = listener
        handleAdSdkDone(true)
        handleAdApiDone(true)
        timeoutListener?.onTimeout()
        destroy()
    }

    /**
     * Runs on the read thread until disconnected. Any exception outside the per-frame try ends the
     * loop without calling destroy.
     */
    private fun receiveLoop(socket: Socket) {
        try {
            LogUtil.logDebug(this.tag, "listenAndPrint: $socket, connectServerSuccess = $connectServerSuccess")
            inputStream = socket.getInputStream()
            var msgCount = 0
            var responseBytes: ByteArray
            var readLen: Int
            var response: String
            while (socket.isConnected && !disconnected) {
                // Handshake phase: exactly two bytes are read, and only the text "ok" advances the
                // client; anything else is logged and read again.
                if (!connectServerSuccess) {
                    responseBytes = ByteArray(2)
                    readLen = readFully(this.inputStream, responseBytes)
                    if (readLen <= 0) {
                        LogUtil.logError(this.tag, "listenAndPrint len invalidate : $readLen")
                    } else {
                        response = String(responseBytes, 0, readLen, Charsets.UTF_8)
                        LogUtil.logDebug(this.tag, "listenAndPrint response : $response")
                        if ("ok" == response) {
                            connectServerSuccess = true
                            listener?.onServerAccepted()
                            sendNewSessionMsg()
                        }
                    }
                } else {
                    var adSocketMsgBean: AdSocketMsgBean? = null
                    try {
                        // Frame layout: an 8-byte total of header plus body length, an 8-byte
                        // header length, then the header and body bytes.
                        var lenBytes = ByteArray(8)
                        readFully(inputStream, lenBytes)
                        val headerBodyLen = AdSocketClientProxy.bytesToLong(lenBytes)
                        // A zero total is skipped as an empty frame and the next length is read.
                        if (headerBodyLen == 0L) {
                            LogUtil.logError(tag, "listenAndPrint: lenI is zero ")
                            continue
                        } else {
                            lenBytes = ByteArray(8)
                            readFully(inputStream, lenBytes)
                            val headerLen = AdSocketClientProxy.bytesToLong(lenBytes)
                            // Header length must lie in 1..10485760 (10 MiB), and the body length
                            // derived below in 0..10485760. An out-of-range value goes to onError,
                            // which disconnects once the handshake is done, so the loop then ends.
                            if (headerLen <= 0L || headerLen > 10485760L) {
                                onError("headerLen is not valid $headerLen")
                                continue
                            } else {
                                val headerBytes = ByteArray(headerLen.toInt())
                                readFully(inputStream, headerBytes)
                                // For example, a total of 120 with a 40-byte header leaves an
                                // 80-byte body. A zero body is passed to AdSocketMsgBean.build as
                                // null.
                                val bodyDataLen = headerBodyLen - headerLen
                                if (bodyDataLen < 0 || bodyDataLen > 10485760L) {
                                    onError("bodyDataLen is not valid $bodyDataLen")
                                    continue
                                } else {
                                    var bodyBytes: ByteArray? = null
                                    if (bodyDataLen > 0) {
                                        bodyBytes = ByteArray(bodyDataLen.toInt())
                                        readFully(inputStream, bodyBytes)
                                    }
                                    adSocketMsgBean = AdSocketMsgBean.build(headerBytes, bodyBytes)
                                }
                            }
                        }
                    } catch (e: Exception) {
                        onError("listenAndPrint has exception ${e.message}")
                    }

                    if (adSocketMsgBean == null) {
                        LogUtil.logError(tag, "listenAndPrint: adSocketMsgBean is not valid")
                    } else {
                        msgCount += 1
                        // Session and ad frames are handled inline to keep their order, since
                        // beans need the tags from new_session. Other ops go to the message thread
                        // with arg1 set to the running frame count.
                        when (adSocketMsgBean.op) {
                            "ad", "new_session" -> processMessage(adSocketMsgBean)
                            else -> msgHandler!!.sendMessage(msgHandler!!.obtainMessage(101, msgCount, 0, adSocketMsgBean))
                        }
                    }
                }
            }
            LogUtil.logDebug(this.tag, "listenAndPrint: while done , msgCount = $msgCount, allTime = 0, allLen = 0, allUnzipLen = 0")
            // Reached once the socket disconnects, so destroy also releases the handler threads.
            destroy()
        } catch (e: Exception) {
            e.printStackTrace()
            LogUtil.logError(this.tag, "listenAndPrint: has exception3 = ${e.message}")
        }
    }

    /**
     * Requires a non-null body, plus adTag or adTagApi from a prior new_session and a non-null
     * adConfig for API beans; otherwise the !! throws on the read thread and receiveLoop's
     * per-frame catch reports it.
     */
    @Synchronized
    private fun parseAdSetting(jsonObject: JsonObject?) {
        LogUtil.logDebug(this.tag, "parseAdSetting: ")
        AdSocketClientProxy.parseAdBean(jsonObject!!)?.let {
            if (it.isSdk) {
                // SDK beans get the SDK tag and API beans the API tag; API beans additionally
                // trigger a statistic through AdSocketClientProxy.apiAdStatistic.
                it.tag = adTag!!
                it.uvTag = uvTag
                LogUtil.logDebug(tag, "parseAdSetting: sdk parallelAdBean = $it")
                sdkParallelAdBeanList.add(it)
            } else if (it.isApi) {
                it.tag = adTagApi!!
                it.uvTag = uvTag
                LogUtil.logChunkedAgent(tag) { "parseAdSetting: api parallelAdBean = ${it.toDebugString()}" }
                apiParallelAdBeanList.add(it)
                AdSocketClientProxy.apiAdStatistic(applicationContext!!, adConfig!!, it)
            } else {
                LogUtil.logDebug(tag, "parseAdSetting: not support type = ${it.type}")
            }
        } ?: LogUtil.logDebug(tag, "parseAdSetting: parallelAdBean null")
    }

    /**
     * Only the first new_session reply is used; later ones are logged and ignored.
     */
    @Synchronized
    private fun parseSessionId(jsonObject: JsonObject?) {
        if (hasNewSessionDone) {
            LogUtil.logError(this.tag, "parseSessionId: hasNewSessionDone = true")
            return
        }
        hasNewSessionDone = true
        LogUtil.logDebug(this.tag, "parseSessionId: bodyDataJson = ${jsonObject?.toString()}")
        if (jsonObject != null) {
            try {
                // The fields are read in order, so an exception leaves the later ones unset, yet
                // onSessionCreated still fires.
                sessionId = jsonElementToString(jsonObject.get("session_id"))
                adTag = jsonElementToString(jsonObject.get("tag"))
                adTagApi = jsonElementToString(jsonObject.get("tag_api"))
            } catch (e: Exception) {
                e.printStackTrace()
            }
            listener?.onSessionCreated()
        } else {
            onError("parseSessionId no sessionId")
        }
    }

    /**
     * Called inline from receiveLoop for "ad" and "new_session", and on msgHandler's thread for
     * the rest. A null bean is ignored.
     */
    private fun processMessage(adSocketMsgBean: AdSocketMsgBean?) {
        if (adSocketMsgBean != null) {
            val str = adSocketMsgBean.op
            LogUtil.logDebug(this.tag, "processMessage op : $str")
            when (str) {
                "cancel" -> return
                "new_session" -> parseSessionId(adSocketMsgBean.body)
                "ad" -> parseAdSetting(adSocketMsgBean.body)
                "ad_api_done" -> handleAdApiDone(false)
                "ad_sdk_done" -> {
                    // The SDK list is persisted for this placeId before listeners are told it is
                    // complete.
                    AdSocketClientProxy.saveSdkParallelAdBeanList(placeId, sdkParallelAdBeanList)
                    handleAdSdkDone(false)
                }
                else -> LogUtil.logError(this.tag, "processMessage error op type")
            }
        }
    }

    /**
     * Blocks the calling thread for DNS resolution and up to maxTryTime connect attempts, so it
     * must not run on the main thread.
     */
    fun connect(context: Context): Boolean {
        val serverAddr = readServerAddress()
        if (!TextUtils.isEmpty(serverAddr.first)) {
            serverIp = ServerAddress.host(serverAddr.first)
        }
        // A configured port of 0 or below other than -1 is still assigned, and then fails the
        // serverPort > 0 check below, so no connection is attempted.
        if (serverAddr.second != -1) {
            serverPort = serverAddr.second
        }
        LogUtil.logDebug(this.tag, "from sp connect: $serverIp, $serverPort")
        // Connecting by an IPv4 literal when one exists keeps the socket on IPv4; without one the
        // hostname is used as is.
        val ipv4ServerIp = resolveIpv4(serverIp)
        if (!TextUtils.isEmpty(ipv4ServerIp)) {
            serverIp = ipv4ServerIp
        }
        if (newUserCache) {
            socketConnectTimeout = 10000
        }
        LogUtil.logDebug(this.tag, "connect: ipv4ServerIp = $ipv4ServerIp, serverIp = $serverIp, serverPort = $serverPort")
        LogUtil.logDebug(this.tag, "connect: socketConnectTimeout = $socketConnectTimeout maxTryTime = $maxTryTime")
        val startConnectTime = System.currentTimeMillis()
        val connectSuccess = if (!TextUtils.isEmpty(serverIp) && serverPort > 0) {
            connectWithRetry()
        } else {
            false
        }
        // Connect success and failure statistics, including the elapsed time_gap in milliseconds,
        // are skipped for newUserCache requests.
        if (!newUserCache) {
            if (connectSuccess) {
                StatisticsBuilder.create().newBean().withPriKey1(143000).withPriKey2(1).withStringKey1(JsonParamBuilder.create().putString("ad_type", adType).putString("ad_position", adPosition).putLong("time_gap", System.currentTimeMillis() - startConnectTime).putString("client_ad_tag", clientAdTag).putString("client_uv_tag", clientUvTag).build()).upload(context)
            } else {
                StatisticsBuilder.create().newBean().withPriKey1(143000).withPriKey2(2).withStringKey1(JsonParamBuilder.create().putString("ad_type", adType).putString("ad_position", adPosition).putLong("time_gap", System.currentTimeMillis() - startConnectTime).putString("client_ad_tag", clientAdTag).putString("client_uv_tag", clientUvTag).build()).upload(context)
            }
        }
        // Handlers, the timer and the application context are set up only after a successful
        // connect, so a failed connect leaves every handler null and starts no threads.
        val readRunnable = socket?.let { socket ->
            if (connectSuccess) {
                LogUtil.logDebug(tag, """
                    connect: success 
                    serverIp: $serverIp
                    serverPort: $serverPort
                    socket: $socket
                    adType: $adType
                    adPosition: $adPosition
                    placeId: $placeId
                    """.trimIndent())
                applicationContext = context.applicationContext
                createHandlers(context)
                Runnable { receiveLoop(this.socket!!) }
            } else {
                null
            }
        }
        // receiveLoop runs on the read thread, so connect returns without waiting for the
        // handshake.
        readRunnable?.let { readHandler!!.post(it) }
        return socket != null && connectSuccess
    }

    /**
     * Can run more than once, from the loop end, from the done handlers, from the timeout and from
     * onError; disconnect's flag keeps onDisconnected to a single call. The handler fields stay
     * non-null after their loopers quit.
     */
    fun destroy() {
        LogUtil.logDebug(this.tag, "destroy: ")
        disconnect()
        setListener(null)
        arrayOf(readHandler, msgHandler, timerHandler).forEach { handler ->
            handler?.run {
                removeCallbacksAndMessages(null)
                looper.quitSafely()
            }
        }
    }

    fun disconnect() {
        LogUtil.logDebug(this.tag, "disconnect: $disconnected")
        // Only the first call notifies the listener, but the streams and socket are closed on
        // every call.
        if (!disconnected) {
            disconnected = true
            listener?.onDisconnected()
        }
        socket?.run {
            try {
                if (!isClosed && outputStream != null) outputStream.close()
            } catch (e: Exception) {
                e.printStackTrace()
                LogUtil.logError(tag, "disconnect: outputStream close exception: ${e.message}")
            }
            try {
                // Closing these unblocks a read in progress on the read thread; its exception
                // makes readFully call disconnect again, which the flag makes harmless.
                this@AdSocketClient.inputStream?.close()
            } catch (e: Exception) {
                e.printStackTrace()
                LogUtil.logError(tag, "disconnect: inputStream close exception: ${e.message}")
            }
            try {
                if (!isClosed) {
                    close()
                    LogUtil.logDebug(tag, "disconnect: success $serverIp, $serverPort")
                }
            } catch (e3: Exception) {
                e3.printStackTrace()
                LogUtil.logError(tag, "disconnect: socket close exception: ${e3.message}")
            }
            // Resetting this makes isConnectedSuccess false, so a later onError does not call
            // destroy again.
            connectServerSuccess = false
        }
    }

    /**
     * Caches the first non-null result of AdSocketClientProxy.pickFirstValid. A null result is
     * recomputed on the next read, so beans that arrive later can still be picked.
     */
    @get:Synchronized
    val apiHighestPriceParallelAdBean: ParallelAdBean?
        get() {
            LogUtil.logDebug(this.tag, "getApiHighestPriceParallelAdBean: ")
            if (bestApiParallelAdBean != null) {
                return bestApiParallelAdBean
            }
            val pickFirstValid = AdSocketClientProxy.pickFirstValid(apiParallelAdBeanList)
            bestApiParallelAdBean = pickFirstValid
            LogUtil.logDebug(tag, "getApiHighestPriceParallelAdBean: bestApiParallelAdBean = $bestApiParallelAdBean")
            return bestApiParallelAdBean
        }

    override fun toString(): String {
        return "AdSocketClient{TAG='$tag', applicationContext=$applicationContext, serverIp='$serverIp', serverPort=$serverPort, connectServerSuccess=$connectServerSuccess, sessionId='$sessionId', adTag='$adTag', uvTag='$uvTag', clientUvTag='$clientUvTag', adType='$adType', adPosition='$adPosition', disconnect=$disconnected, startTime=$startTime, adDoneCount=$adDoneCount, hasHandleAdApiDone=$hasHandleAdApiDone, hasHandleAdSdkDone=$hasHandleAdSdkDone, hasNewSessionDone=$hasNewSessionDone}"
    }

    /**
     * Callbacks arrive on background threads: onServerAccepted, onSessionCreated and per-ad
     * parsing on the read thread, the ready callbacks on the message or timer thread, onTimeout on
     * the timer thread, and onDisconnected on whichever thread disconnects first.
     */
    interface SocketClientListener {
        fun onSessionCreated() // session id received from the server
        fun onApiAdsReady(parallelAdBeans: List<ParallelAdBean>?) // api ad beans, null on timeout without any
        fun onDisconnected()
        fun onServerAccepted() // server answered "ok", the new session request follows
        fun onSdkAdsReady(parallelAdBeans: List<ParallelAdBean>?) // sdk ad beans, null on timeout without any
        fun onTimeout()
    }

    companion object
}
