/*
 * Runs two background network checks for the current proxy node and reports them as analytics
 * events. The ping path pings the node IP over UDP in three chained coroutines, stores each round
 * in DataStore2 and logs one event after the third round. The speed path is gated by group, mode,
 * a per-key counter, Wi-Fi and a connected service. It then opens a local SOCKS bridge, downloads
 * one of three files in 20 parallel byte ranges and reports two throughput figures. Both paths
 * write their counter only when the event is sent, and later calls whose stored count is 1 stop
 * early.
 */
package com.galtenor.kxqp.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.SystemClock
import android.util.Log
import com.github.shadowsocks.bg.BaseService
import com.github.shadowsocks.preference.DataStore
import com.landerex.App
import com.calsatra.android.analytics3.Analytics
import com.calsatra.android.extension.nullToDash as orDash
import com.calsatra.android.extension.orZero
import com.calsatra.android.extension.runCatchingOrNull
import com.calsatra.android.latency.udpPing
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import com.calsatra.android.proxy.SsBridge
import com.calsatra.android.store.DataStore2
import com.calsatra.android.utils2.FirebaseRemoteConfigUtil
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.InputStream
import java.net.InetSocketAddress
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * 网络测速工具类
 */
object SpeedTestUtil {
    /**
     * Coroutine scope shared by both test paths, running on the IO dispatcher; nothing in this
     * object cancels it.
     */
    private val speedTestScope: CoroutineScope
    private val exceptionHandler: CoroutineExceptionHandler

    init {
        // Logs and prints any exception that escapes a coroutine launched in speedTestScope, so it
        // does not reach the thread's default handler.
        exceptionHandler = object : CoroutineExceptionHandler, AbstractCoroutineContextElement(CoroutineExceptionHandler.Key) {
            override fun handleException(context: CoroutineContext, exception: Throwable) {
                Log.e("DevicesUtil", "ex when SpeedTest,msg=${exception.message}, flow_fc")
                exception.printStackTrace()
            }
        }
        // The handler is built first because it is part of this scope's context.
        speedTestScope = CoroutineScope(Dispatchers.IO.plus(CoroutineName("SpeedTest")).plus(exceptionHandler))
    }

    /**
     * 测量下载速度
     */
    private fun measureDownloadSpeed(
        url: String,
        port: Int,
        onDownloadSpeed: (Long, Long, String) -> Unit,
    ) {
        // Twenty workers each fetch one 4.5 MiB range, so at most 90 MiB is requested in total (20
        // × 4718592 bytes).
        val threadNum = 20
        // 创建线程池用于并发下载
        val executorService = Executors.newFixedThreadPool(threadNum)

        // Each array is indexed by worker number, and each worker writes only its own slot.
        val totalDownloadSpeeds = DoubleArray(threadNum)
        val totalDownloadedBytesPerThread = LongArray(threadNum)
        // A worker sets its slot to 1 when it stops reading; the sum is compared with 20 to decide
        // whether every worker got that far.
        val isCompletedThread = IntArray(threadNum)

        // Snapshot of the proxy traffic counter taken before the workers start; the difference
        // after the pause gives the second figure.
        var beforeDataUsed = DataStore.trafficBytes
        val startTime = System.currentTimeMillis() // 记录开始时间
        // 计算每个线程下载的字节范围
        for (i in 0 until threadNum) {
            // Ranges are contiguous and do not overlap: worker 2 asks for bytes 9437184 to
            // 14155775, which is 4718592 × 2 up to one byte short of 4718592 × 3.
            val fromByte = i * 4.5 * 1024 * 1024
            val toByte = fromByte + 4.5 * 1024 * 1024 - 1
            // 提交每个线程的下载任务
            executorService.submit {
                downloadChunk(port, url, fromByte, toByte, isCompletedThread, i, totalDownloadSpeeds, totalDownloadedBytesPerThread)
            }
        }
        // shutdown lets submitted tasks finish but accepts no new ones. awaitTermination then
        // blocks for up to 30 seconds, and if workers are still reading after that, the method
        // goes on with whatever byte counts they have written so far.
        executorService.shutdown()
        executorService.awaitTermination(30, TimeUnit.SECONDS)
        //计算速度
        val elapsedTime = System.currentTimeMillis() - startTime // 计算耗时
        // The 600 ms pause falls outside elapsedTime. Traffic counted by DataStore.trafficBytes during the
        // pause is still divided by the shorter time.
        Thread.sleep(600)
        // Both figures are bits per second divided by 100000, truncated, then multiplied by 100,
        // giving kbit/s rounded down to a multiple of 100. For example, 1,000,000 bytes over 3 s
        // gives 2666666 bit/s, which becomes 26 × 100 = 2600.
        val afterDataUsed = DataStore.trafficBytes

        //计算TH结果
        val throughputMbps = ((afterDataUsed - beforeDataUsed) / (elapsedTime / 1000.0 ) * 8 / 100000).toLong() * 100

        //是否均完成
        val isCompleted = if (isCompletedThread.sum() == 20) "Yes" else "No"
        // The first value comes from the bytes the threads read. The second comes from the
        // DataStore.trafficBytes difference. isCompleted is Yes only when all 20 threads marked themselves.
        onDownloadSpeed.invoke(
            (totalDownloadedBytesPerThread.sum() / (elapsedTime / 1000.0) * 8 / 100000).toLong() * 100,
            throughputMbps,
            isCompleted
        )
    }

    /**
     * 通过本地代理下载指定字节范围，记录下载字节数与完成状态
     */
    private fun downloadChunk(
        port: Int,
        url: String,
        fromByte: Double,
        toByte: Double,
        isCompletedThread: IntArray,
        i: Int,
        totalDownloadSpeeds: DoubleArray,
        totalDownloadedBytesPerThread: LongArray
    ) {
        // 设置代理
        val proxy = java.net.Proxy(java.net.Proxy.Type.SOCKS, InetSocketAddress("127.0.0.1", port))
        // Each worker builds its own client, routed through the local SOCKS listener on the given
        // port.
        val client = OkHttpClient.Builder().proxy(proxy).build()
        // The Range header asks for an inclusive span. Both bounds are whole numbers because 4.5 ×
        // 1048576 is exact, so toLong drops only the .0.
        val request =
            Request.Builder().url(url).addHeader("Range", "bytes=${fromByte.toLong()}-${toByte.toLong()}").build()
        // execute blocks this worker until the response headers arrive. If it throws, this
        // worker's slots stay untouched and its completion mark stays 0.
        val response = client.newCall(request).execute()
        var downloadedBytes = 0L
        // use closes the response on every exit. The return inside it leaves downloadChunk
        // entirely, so a response outside 2xx leaves both the completion mark and the byte count
        // at 0.
        response.use { resp ->
            if (!resp.isSuccessful) return
            // Timing starts after the headers arrive, so connection setup falls outside the
            // 15-second limit. The per-worker speed stored at the end is bytes × 8 / seconds /
            // 1,000,000, which is Mbit/s.
            val startTime = System.currentTimeMillis() // 记录开始时间
            val responseBody = resp.body
            if (responseBody != null) {
                val totalBytes = if (responseBody.contentLength() > 0) responseBody.contentLength() else 0L
                // The read buffer is 64 KiB, and a single read may return fewer bytes.
                val bytes = ByteArray(64 * 1024)
                var downloadTime: Long
                // 从响应体中读取数据，定期检查是否到达限制时间
                val inputStream: InputStream = responseBody.byteStream()
                var bytesRead: Int
                while (inputStream.read(bytes).also { bytesRead = it } != -1) {
                    // The running total is published after every read, so measureDownloadSpeed can
                    // see partial counts if it stops waiting early.
                    downloadedBytes += bytesRead.toLong()
                    // 记录该线程当前已下载的字节数
                    totalDownloadedBytesPerThread[i] = downloadedBytes
                    // The limit is checked only after a read returns, so a read that blocks is not
                    // cut short by this check.
                    downloadTime = System.currentTimeMillis() - startTime

                    // 检查是否到达测试时间限制
                    if (downloadTime > 15000) { // 限制为15秒
                        LogUtil.log("App1_", "Thread $i: Download stopped due to timeout after ${15000 / 1000} seconds.,flow_fc")
                        // After the break, the worker still marks itself complete and records its
                        // speed, the same as at end of stream or when the body is null.
                        break // 停止下载
                    }
                }
            }

            //是否均完成
            isCompletedThread[i] = 1
            //记录线程速度
            totalDownloadSpeeds[i] = downloadedBytes / ((System.currentTimeMillis() - startTime) / 1000.0) * 8 / 1_000_000
        }
    }

    /**
     * 判断是否连接到Wi-Fi
     */
    private fun isWifiConnected(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // No active network, or no capabilities for it, counts as not on Wi-Fi.
        val network = connectivityManager.getActiveNetwork() ?: return false
        val capabilities = connectivityManager.getNetworkCapabilities(network) ?: return false
        // Only the transport type is checked, not whether the network actually reaches the
        // internet.
        return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
    }

    /**
     * 处理延迟测试响应结果
     */
    fun dealPingPerformanceMsg(cycle: Int, responseMsg: Map<String, Any>? = null) {
        // Each call launches a fresh coroutine. The three rounds therefore run one after another,
        // and each round passes through the gates below again.
        speedTestScope.launch {
            //1. 用户V-信息
            FirebaseRemoteConfigUtil.getInt("vpna_fc")
            // This is the stored count for the ping event. It becomes vpnaFc + 1 only after round
            // 2 reports, so a count of 0 turns into 1 and later calls stop here.
            val vpnaFc = DataStore2.getApiCount(Analytics.getPingTestEvent())
            // A missing map or key becomes "-", which, like any value other than "Yes", counts as
            // outside the limited period.
            val limited = responseMsg?.get("limited") ?: "-"
            val isLimitedPeriod = limited == "Yes"
            if (vpnaFc == 1) return@launch

            //2. 用户V-信息
            if (isLimitedPeriod && GlobalConfig.isVpnaModeOne(DataStore2.getApplicationInstance())) {
                return@launch
            }

            //3. 用户V-信息
            if (!isLimitedPeriod && GlobalConfig.isVpnaModeTwo(DataStore2.getApplicationInstance())) {
                // Mode one skips the ping during a limited period and mode two skips it outside
                // one. When both modes hold, no ping runs; when neither holds, every call pings.
                return@launch
            }

            //4. udp测试
            val nodeBean = DataStore.curNode
            val nodeIp = nodeBean?.ip
            // No current node, or an empty IP, ends the chain without storing anything.
            if (nodeIp.isNullOrEmpty()) return@launch
            // A failing udpPing yields null through runCatchingOrNull and ends the chain. Rounds
            // already stored stay in DataStore2, but no event is sent.
            val resultBean = runCatchingOrNull({ e -> }) { udpPing(nodeIp) }
            if (resultBean == null) return@launch
            // cycle picks which of the three result slots to fill; any other value stores nothing
            // and starts no further round.
            when (cycle) {
                0 -> {
                    // A round counts as pinged if at least one probe succeeded. The success rate
                    // is successCount / 10, so 7 successes store 0.7, and a missing average
                    // latency goes through orZero.
                    DataStore2.isPinged = (if (resultBean.successCount <= 0) "No" else "Yes")
                    DataStore2.setPing1(resultBean.avgLatency?.toInt().orZero())
                    DataStore2.setSuccessRate1(resultBean.successCount.toFloat() / 10)
                    //5. 进行下一轮测试
                    dealPingPerformanceMsg(1, responseMsg = responseMsg)
                }

                // The second round fills the second slot in the same way, then starts the third
                // round.
                1 -> {
                    DataStore2.isPinged2 = (if (resultBean.successCount <= 0) "No" else "Yes")
                    DataStore2.setPing2(resultBean.avgLatency?.toInt().orZero())
                    DataStore2.setSuccessRate2(resultBean.successCount.toFloat() / 10)
                    //5. 进行下一轮测试
                    dealPingPerformanceMsg(2, responseMsg = responseMsg)
                }

                // The last round stores the third slot and raises the counter. It then reports all
                // three rounds together with the averages and IP values held by DataStore2.
                2 -> {
                    DataStore2.isPinged3 = (if (resultBean.successCount <= 0) "No" else "Yes")
                    DataStore2.setPing3(resultBean.avgLatency?.toInt().orZero())
                    DataStore2.setSuccessRate3(resultBean.successCount.toFloat() / 10)

                    //数据本地化 计次
                    DataStore2.setApiCount(Analytics.getPingTestEvent(), vpnaFc + 1)

                    //事件埋点
                    Analytics.logEvent(
                        DataStore2.getApplicationInstance(), Analytics.getPingTestEvent(), mapOf(
                            "f_ispinged" to DataStore2.isPinged,
                            "f_ping" to DataStore2.getPing1(),
                            "f_success_rate" to DataStore2.getSuccessRate1(),
                            "s_ispinged" to DataStore2.isPinged2,
                            "s_ping" to DataStore2.getPing2(),
                            "s_success_rate" to DataStore2.getSuccessRate2(),
                            "t_ispinged" to DataStore2.isPinged3,
                            "t_ping" to DataStore2.getPing3(),
                            "t_success_rate" to DataStore2.getSuccessRate3(),
                            "ispinged" to DataStore2.isIpStatus,
                            "ping" to DataStore2.getAveragePing(),
                            "success_rate" to DataStore2.getAverageSuccessRate(),
                            "user_ip" to DataStore2.getDeviceIp().orDash(),
                            "server_ip" to nodeIp,
                            "city" to DataStore.curNode?.city.orDash(),
                        )
                    )
                }
            }
        }
    }

    /**
     * 测速消息处理
     */
    fun dealSpeedTestMsg(responseMsg: Map<String, Any>? = null) {
        //1. 用户V-信息
        val firebaseGroup = responseMsg?.get("firebase_group") as? String
        // A message with no firebase_group lets every device pass; otherwise the group text must
        // appear inside the config summary string.
        val isSameGroup = firebaseGroup == null ||
            GlobalConfig.buildConfigSummary(DataStore2.getApplicationInstance()).contains(firebaseGroup)
        if (!isSameGroup) {
            return
        }

        //2. 用户V-信息
        if (!GlobalConfig.isVpnaModeOne(DataStore2.getApplicationInstance()) && !GlobalConfig.isVpnaModeTwo(
                DataStore2.getApplicationInstance()
            )
        ) {
            // The speed test goes on only when at least one of the two modes is on, whether or not
            // the period is limited.
            return
        }

        //3. 用户V-信息
        val vpnaFc = FirebaseRemoteConfigUtil.getInt("vpna_fc")
        // time is used only when the map holds it as a Double; otherwise it is null, and the
        // string template below writes "null" into the key.
        val time = (responseMsg?.get("time") as? Double)?.toLong()
        // The counter key joins the event name, the remote value and time, so a message with a new
        // time or a new remote value reads a different counter.
        val vpnaFc1 = DataStore2.getApiCount("${Analytics.getSpeedTestEvent()}${vpnaFc}$time")
        val limited = responseMsg?.get("limited") ?: "-"
        val isLimitedPeriod = limited == "Yes"
        // A count of 1 means this key has already reported once. The count is written only inside
        // the callback, after a report is sent.
        if (vpnaFc1 == 1) return

        //4. 测试
        speedTestScope.launch {
            // The work runs on the IO dispatcher because the measurement blocks this thread for up
            // to 30 seconds plus the 600 ms pause.
            try {
                // 检测Wi-Fi网络。
                if (!isWifiConnected(DataStore2.getApplicationInstance())) {
                    LogUtil.log("App1_", "App, No Wi-Fi connection, skipping speed test,flow_fcflow_gx, ")
                    return@launch
                }
                val app = DataStore2.getApplicationInstance() as? App
                if (app == null) {
                    LogUtil.log("App1_", "App, no node connection, skipping speed test,flow_fcflow_gx, ")
                    return@launch
                }
                val handle = app.getServiceHandle()
                // The test runs only when the service state equals Connected's ordinal; a null
                // handle is treated as no connection.
                if (handle == null || handle.state != BaseService.State.Connected.ordinal) {
                    LogUtil.log("App1_", "App, no node connection, skipping speed test,flow_fcflow_gx, ")
                    return@launch
                }
                // connectId is captured now so the callback can tell whether the node switched
                // during the test.
                val connectId = DataStore.curNode?.connectId

                //启动测速代理
                val ssBridge = SsBridge(DataStore2.getApplicationInstance())
                val proxyPort = SsBridge.findAvailablePort()
                Log.d("DevicesUtil", "proxy: start,port=$proxyPort,flow_fcflow_gx, ")
                // startListen on a free port must succeed before any download starts, and that
                // port is handed to every worker as its SOCKS proxy.
                val isStartSuccess = ssBridge.startListen(proxyPort)
                if (!isStartSuccess) {
                    Log.e("DevicesUtil", "proxy: failed,flow_fcflow_gx, ")
                    return@launch
                }
                Log.d("DevicesUtil", "proxy: complete,flow_fcflow_gx, ")

                //测试范围
                val urls = arrayOf(
                    "https://github.com/nodejs/node/archive/refs/tags/v22.8.0.zip",
                    "https://github.com/tensorflow/tensorflow/archive/refs/tags/v2.17.0.zip",
                    "https://github.com/nodejs/node/archive/refs/tags/v22.8.0.tar.gz",
                )

                //随机测试文件
                val dataInfo = DataStore2.getRandomIndex(3)
                // elapsedRealtime is monotonic, so the reported testduration is not affected by
                // wall-clock changes.
                val startTime = SystemClock.elapsedRealtime()
                // dataInfo indexes the three URLs and is also reported as resource. The callback
                // runs on this coroutine's thread once measurement returns.
                measureDownloadSpeed(urls[dataInfo], proxyPort) { download: Long, throughput: Long, isCompleted: String ->
                    val mAccNodeBean = DataStore.curNode
                    // Service state and node are read again here because the connection may have
                    // changed while downloading. In the report, duration is whole minutes since
                    // connecting, rounded by rint half to even: 90 s gives 2, 150 s also gives 2,
                    // and a start time of -1 reports 0.
                    val curApp = DataStore2.getApplicationInstance() as? App
                    val curHandle = curApp?.getServiceHandle()

                    // 连接已断开或检测的瞬间档位切换时，丢弃掉数据
                    if (curHandle != null && curHandle.state == BaseService.State.Connected.ordinal &&
                        connectId == DataStore.curNode?.connectId
                    ) {
                        // 上报测速结果
                        Analytics.logEvent(
                            DataStore2.getApplicationInstance(),
                            Analytics.getSpeedTestEvent(),
                            mapOf(
                                "ispinged" to DataStore2.isIpStatus,
                                "ping" to DataStore2.getAveragePing(),
                                "success_rate" to DataStore2.getAverageSuccessRate(),
                                "user_ip" to DataStore2.getDeviceIp().orDash(),
                                "server_ip" to DataStore.curNode?.ip.orDash(),
                                "speed" to throughput,
                                "cdnspeed" to download,
                                "resource" to dataInfo,
                                "testmoment" to "$time${if (DataStore2.isAppInstalledWithin24Hours()) "new" else "old"}",
                                "is_limited_period" to limited,
                                "iscompleted" to isCompleted,
                                "testduration" to (SystemClock.elapsedRealtime() - startTime) / 1000,
                                "server_limited" to (if (isLimitedPeriod && mAccNodeBean != null) mAccNodeBean.bw else "-"),
                                "server_city" to DataStore.curNode?.city.orDash(),
                                "duration" to Math.rint((if (DataStore.connectStartTime == -1L) 0L else System.currentTimeMillis() - DataStore.connectStartTime) / 60000.0).toInt(),
                            )
                        )

                        //数据本地化 计次
                        DataStore2.setApiCount("${Analytics.getSpeedTestEvent()}${vpnaFc}$time", vpnaFc1 + 1)
                    }

                    // 释放测速代理
                    ssBridge.stopListen()
                }
            } catch (e: Exception) {
                // 测速过程中的异常直接忽略
            }
        }
    }
}
