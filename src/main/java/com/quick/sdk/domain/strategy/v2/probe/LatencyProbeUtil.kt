/*
 * Measures UDP round-trip latency to a list of endpoints by sending a short datagram and timing
 * the first non-empty reply. probeAllIps starts one probeIp per entry concurrently on the IO
 * dispatcher and returns the results in input order, because awaitAll keeps the order of its
 * deferreds. Each probeIp owns its own Selector and non-blocking DatagramChannel and sends
 * pingCount pings 100 ms apart, polling waitForResponse after each send until a datagram arrives
 * or the timeout passes. Measured times are reduced into a ProbeResult, while no reply or any
 * exception gives an unreachable result with zeroed statistics.
 */
package com.quick.sdk.domain.strategy.v2.probe

import com.calsatra.android.endpoints.ServerAddress
import com.quick.sdk.domain.strategy.api.ILogger
import com.quick.sdk.domain.strategy.api.LoggerProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.withContext
import java.net.InetSocketAddress
import java.nio.ByteBuffer
import java.nio.channels.DatagramChannel
import java.nio.channels.SelectionKey
import java.nio.channels.Selector

/**
 * UDP延迟探测工具类。
 *
 * 功能说明：
 * 1. 对IP列表执行UDP ping探测
 * 2. 每个IP发送指定次数的探测包
 * 3. 计算平均延迟和成功率
 * 4. 支持并发探测多个IP
 *
 * 探测原理：
 * - UDP探测通过发送特定消息到目标IP的指定端口
 * - 测量发送到接收响应的时间作为延迟
 * - 如果目标不可达或超时，记录为失败
 *
 * @see IP 探测的目标IP模型
 */
internal class LatencyProbeUtil {

    /**
     * Sensitive debug lines below are only written when logger.isSensitiveLogOn() returns true.
     */
    private val logger: ILogger = LoggerProvider.logger

    companion object {
        private const val TAG = "LatencyProbeUtil"
        /**
         * Defaults apply only to probeAllIps; probeIp requires every value explicitly.
         */
        private const val DEFAULT_PING_COUNT = 2
        private const val DEFAULT_TIMEOUT = 1000L
        private const val DEFAULT_PORT = 4444
        private const val PING_MESSAGE = "ok"
    }

    /**
     * 探测结果数据类
     *
     * @property ip 目标IP
     * @property port 目标端口
     * @property isReachable 是否可达
     * @property latencies 各次探测的延迟列表
     * @property avgLatency 平均延迟
     * @property minLatency 最小延迟
     * @property maxLatency 最大延迟
     * @property successRate 成功率
     * @property errorMessage 错误信息（如果有）
     */
    data class ProbeResult(
        val ip: String,
        val port: Int,
        val isReachable: Boolean,
        val latencies: List<Long>,
        val avgLatency: Double,
        val minLatency: Long,
        val maxLatency: Long,
        val successRate: Float,
        val errorMessage: String? = null
    )

    /**
     * Suspends without blocking the IO thread, so other concurrent probes keep running during the
     * gap between pings.
     */
    private suspend fun delay(millis: Long) {
        kotlinx.coroutines.delay(millis)
    }

    /**
     * 对单个IP执行UDP ping探测。
     *
     * @param ip 目标IP地址
     * @param port 目标端口
     * @param pingCount 探测次数
     * @param timeoutMillis 每次探测超时时间（毫秒）
     * @return 探测结果
     */
    internal suspend fun probeIp(
        ip: String,
        port: Int,
        pingCount: Int,
        timeoutMillis: Long
    ): ProbeResult = withContext(Dispatchers.IO) {
        // Any exception from opening, registering or sending is turned into an unreachable
        // ProbeResult carrying its message, so one bad endpoint does not fail the whole
        // probeAllIps call.
        try {
            val latencies = mutableListOf<Long>()
            var successCount = 0

            // 使用Selector进行UDP探测
            Selector.open().use { selector ->
                // 创建并配置DatagramChannel
                DatagramChannel.open().use { channel ->
                channel.apply {
                    // The channel must be non-blocking before it can be registered with a
                    // Selector.
                    configureBlocking(false)
                    register(selector, SelectionKey.OP_READ)
                }
                // 创建目标地址
                val targetAddress = InetSocketAddress(ServerAddress.host(ip), port)
                // 创建ping消息缓冲区
                val pingBuffer = ByteBuffer.wrap(PING_MESSAGE.toByteArray(Charsets.UTF_8))
                // Heap buffer, so waitForResponse can read the received bytes through array().
                val receiveBuffer = ByteBuffer.allocate(1024)

                // 执行指定次数的探测
                repeat(pingCount) { index ->
                    val startTime = System.currentTimeMillis()

                    // 发送ping包
                    pingBuffer.rewind()
                    // Not connected, so each send states the target and replies from any sender
                    // are accepted.
                    channel.send(pingBuffer, targetAddress)

                    if (logger.isSensitiveLogOn()) {
                        logger.d(TAG, "Sent ping ${index} to $ip:$port")
                    }

                    // 等待响应
                    if (waitForResponse(selector, channel, receiveBuffer, timeoutMillis)) {
                        // Wall-clock time from before the send until waitForResponse returns, so
                        // it includes polling granularity.
                        val latency = System.currentTimeMillis() - startTime
                        latencies.add(latency)
                        successCount++

                        if (logger.isSensitiveLogOn()) {
                            logger.d(TAG, "Received response from $ip:$port, latency=${latency}ms")
                        }
                    } else if (logger.isSensitiveLogOn()) {
                        logger.d(TAG, "Timeout for ping ${index} to $ip:$port")
                    }

                    // 两次探测之间间隔100毫秒
                    if (index < pingCount - 1) {
                        // The gap is skipped after the last ping, so pingCount 2 adds one 100 ms
                        // pause.
                        delay(100)
                    }
                }

                // 关闭channel
                channel.close()
                }
            }

            // 计算统计数据
            if (latencies.isNotEmpty()) {
                // With pingCount 2 and replies of 40 and 60 ms, avg is 50.0, min 40, max 60 and
                // successRate 1.0; with only the 40 ms reply, successRate is 0.5.
                val avgLatency = latencies.average()
                val minLatency = latencies.minOrNull() ?: 0L
                val maxLatency = latencies.maxOrNull() ?: 0L
                // Division is reached only when at least one reply was recorded; pingCount 0 or
                // below leaves the list empty and takes the else branch.
                val successRate = successCount.toFloat() / pingCount

                ProbeResult(
                    ip = ip,
                    port = port,
                    isReachable = true,
                    latencies = latencies.toList(),
                    avgLatency = avgLatency,
                    minLatency = minLatency,
                    maxLatency = maxLatency,
                    successRate = successRate
                )
            } else {
                // 所有探测都失败
                ProbeResult(
                    ip = ip,
                    port = port,
                    isReachable = false,
                    latencies = emptyList(),
                    avgLatency = 0.0,
                    minLatency = 0,
                    maxLatency = 0,
                    successRate = 0f,
                    errorMessage = "No response received"
                )
            }

        } catch (e: Exception) {
            if (logger.isSensitiveLogOn()) {
                logger.d(TAG, "Error probing $ip:$port - ${e.message}")
            }
            ProbeResult(
                ip = ip,
                port = port,
                isReachable = false,
                latencies = emptyList(),
                avgLatency = 0.0,
                minLatency = 0,
                maxLatency = 0,
                successRate = 0f,
                errorMessage = e.message
            )
        }
    }

    /**
     * 等待UDP响应。
     */
    private fun waitForResponse(
        selector: Selector,
        channel: DatagramChannel,
        buffer: ByteBuffer,
        timeout: Long
    ): Boolean {
        val startTime = System.currentTimeMillis()

        // Checked only between 100 ms select slices, so the real wait can overrun timeout by up to
        // one slice.
        while (System.currentTimeMillis() - startTime < timeout) {
            val keyCount = selector.select(100)
            if (keyCount > 0) {
                val keys = selector.selectedKeys()
                val it = keys.iterator()
                while (it.hasNext()) {
                    val key = it.next()
                    // Only this channel is registered, so other keys are just discarded.
                    if (key.isReadable && key.channel() == channel) {
                        // Clearing before receive and flipping after makes limit equal the
                        // datagram length.
                        buffer.clear()
                        channel.receive(buffer)
                        buffer.flip()
                        val response = String(buffer.array(), 0, buffer.limit(), Charsets.UTF_8)
                        // Removing the key from the selected set is required; otherwise select
                        // would not report it again as newly ready.
                        it.remove()
                        // Content is not compared with the ping message; any non-empty datagram
                        // counts, and an empty one keeps the loop waiting.
                        if (response.isNotEmpty()) {
                            return true
                        }
                    } else {
                        it.remove()
                    }
                }
            }
        }
        // Timeout elapsed with no non-empty datagram.
        return false
    }

    /**
     * 探测完整的IP列表。
     *
     * 并发探测所有IP，返回探测结果列表。
     *
     * @param ips 要探测的IP列表
     * @param pingCount 每个IP的探测次数
     * @param timeoutMillis 每次探测的超时时间（毫秒）
     * @return 探测结果列表
     */
    suspend fun probeAllIps(
        ips: List<IP>,
        pingCount: Int = DEFAULT_PING_COUNT,
        timeoutMillis: Long = DEFAULT_TIMEOUT
    ): List<ProbeResult> = withContext(Dispatchers.IO) {
        if (logger.isSensitiveLogOn()) {
            logger.d(TAG, "Starting probe for ${ips.size} IPs, pingCount=$pingCount, timeout=$timeoutMillis")
        }

        // 并发探测所有IP
        val results = ips.map { ip ->
            async {
                // Each async child calls probeIp, which switches to IO itself, so probes run in
                // parallel and failures come back as results rather than exceptions.
                probeIp(
                    ip = ip.ip ?: "",
                    port = ip.port,
                    pingCount = pingCount,
                    timeoutMillis = timeoutMillis
                )
            }
        }.awaitAll()

        results
    }

}
