/*
 * Measures UDP round-trip latency to an IP and port by sending numbered text datagrams and waiting
 * for each one to be echoed back. probeIp runs on the IO dispatcher and opens a non-blocking
 * channel registered with a selector. For each round it drains stale datagrams, sends
 * "PING|seq|timestamp", then calls waitForPong, which polls the selector until a matching reply,
 * the timeout or too many unmatched packets. The selector, channel and receive buffer are shared
 * by all three methods within one call. Matched rounds become a ProbeResult with average, min, max
 * and success rate, while no reply or any exception gives an unreachable result.
 */
package com.calsatra.android.latency

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.nio.ByteBuffer
import java.nio.channels.DatagramChannel
import java.nio.channels.SelectionKey
import java.nio.channels.Selector
import java.net.InetSocketAddress

class LatencyProbe {
    
    /**
     * 探测 IP:Port 的延迟
     * @param ip 目标 IP 地址
     * @param port 目标 UDP 端口
     * @param pingCount 探测次数
     * @param timeoutMillis 超时时间 (ms)
     * @return 探测结果
     */
    suspend fun probeIp(
        ip: String,
        port: Int,
        pingCount: Int,
        timeoutMillis: Long
    ): ProbeResult = withContext(Dispatchers.IO) {
        // Any exception thrown while opening, sending or receiving ends the whole probe in the
        // catch below, and latencies from rounds that already succeeded are discarded.
        try {
            // 创建 Selector 用于异步 I/O
            Selector.open().use { selector ->
                // 创建并配置 DatagramChannel
                DatagramChannel.open().use { channel -> channel.apply {
                    configureBlocking(false)
                    // Registering for OP_READ is what lets select report a waiting datagram to
                    // drainChannel and waitForPong; registration requires the non-blocking mode
                    // set just before.
                    register(selector, SelectionKey.OP_READ)
                }
                
                val targetAddress = InetSocketAddress(ip, port)
                // One heap buffer is reused for every receive; a datagram longer than 1024 bytes
                // is cut to fit, which would break parsing of its text.
                val receiveBuffer = ByteBuffer.allocate(1024)
                val allLatencies = mutableListOf<Long>()
                // successCount always equals allLatencies.size, since both change together.
                var successCount = 0
                
                // 进行多次 ping 探测
                for (i in 0 until pingCount) {
                    // 排空通道，清除残留的旧数据包
                    drainChannel(selector, channel, receiveBuffer)
                    
                    // The sequence is the loop index, from 0 to pingCount - 1; together with the
                    // timestamp it ties a reply to this round.
                    val sequence = i
                    // The same millisecond value is written into the packet and used as the start
                    // of the measurement, so latency includes the time spent sending.
                    val timestamp = System.currentTimeMillis()
                    val pingPacket = "PING|$sequence|$timestamp"
                    
                    // 发送 PING 包
                    val sendBuffer = ByteBuffer.wrap(pingPacket.toByteArray(Charsets.UTF_8))
                    channel.send(sendBuffer, targetAddress)
                    
                    // 等待响应
                    val timeDiff = waitForPong(selector, channel, receiveBuffer, timeoutMillis, sequence, timestamp, timestamp)
                    
                    // Only a reply echoing this round's sequence and timestamp counts; timed-out
                    // or rejected rounds add nothing, so 3 replies out of 4 rounds give
                    // successRate 0.75.
                    if (timeDiff.received && timeDiff.valid) {
                        // Latency is taken after waitForPong returns, so it includes parsing time;
                        // for example, sent at 1000 and matched at 1042 gives 42 ms.
                        val latency = System.currentTimeMillis() - timestamp
                        allLatencies.add(latency)
                        successCount++
                    }
                    
                    // 短暂停顿
                    if (i < pingCount - 1) {
                        // The pause suspends the coroutine rather than blocking the thread, and it
                        // is skipped after the last round, so n rounds add (n - 1) × 100 ms.
                        delayMillis(100)
                    }
                }
                
                channel.close()
                
                // With pingCount 0 the loop never runs and the list stays empty, so this branch is
                // skipped and the division by pingCount is never reached.
                if (allLatencies.isNotEmpty()) {
                    // The list is non-empty here, so minOrNull and maxOrNull never yield null and
                    // the 0L fallbacks never apply.
                    ProbeResult(
                        ip = ip,
                        port = port,
                        isReachable = true,
                        latencies = allLatencies.toList(),
                        avgLatency = allLatencies.average(),
                        minLatency = allLatencies.minOrNull() ?: 0L,
                        maxLatency = allLatencies.maxOrNull() ?: 0L,
                        successRate = successCount.toFloat() / pingCount
                    )
                } else {
                    ProbeResult(
                        ip = ip,
                        port = port,
                        isReachable = false,
                        latencies = emptyList(),
                        avgLatency = 0.0,
                        minLatency = 0L,
                        maxLatency = 0L,
                        successRate = 0f,
                        errorMessage = "No response received"
                    )
                }
                }
            }
        } catch (e: Exception) {
            // e.message may be null, so errorMessage can be null even on failure.
            ProbeResult(
                ip = ip,
                port = port,
                isReachable = false,
                latencies = emptyList(),
                avgLatency = 0.0,
                minLatency = 0L,
                maxLatency = 0L,
                successRate = 0f,
                errorMessage = e.message
            )
        }
    }
    
    /**
     * 排空通道中的所有数据包
     */
    private fun drainChannel(selector: Selector, channel: DatagramChannel, receiveBuffer: ByteBuffer) {
        try {
            // selectNow never blocks, so the loop only consumes datagrams already queued and
            // returns as soon as none are ready.
            while (selector.selectNow() > 0) {
                val selectedKeys = selector.selectedKeys()
                val keyIterator = selectedKeys.iterator()
                while (keyIterator.hasNext()) {
                    val key = keyIterator.next()
                    // The selector never clears its selected-key set itself; a key left in it
                    // would be reported again.
                    keyIterator.remove()
                    
                    if (key.isReadable && key.channel() == channel) {
                        receiveBuffer.clear()
                        // The payload is thrown away; reading it empties the queue so that late
                        // replies to earlier rounds are not seen by waitForPong and counted as
                        // mismatches.
                        channel.receive(receiveBuffer)
                    }
                }
            }
        } catch (e: Exception) {
            // 忽略排空过程中的异常
        }
    }
    
    /**
     * 延迟函数（协程版本）
     */
    private suspend fun delayMillis(millis: Long) {
        kotlinx.coroutines.delay(millis)
    }
    
    /**
     * 等待响应
     */
    private fun waitForPong(
        selector: Selector,
        channel: DatagramChannel,
        receiveBuffer: ByteBuffer,
        timeoutMillis: Long,
        expectedSequence: Int,
        expectedTimestamp: Long,
        sendStartTime: Long
    ): ResponseResult {
        // Counts non-empty datagrams that are malformed or belong to another round; after 10 of
        // them the round is given up as unanswered even if time remains.
        var sequenceMismatchCount = 0
        val maxMismatchRetries = 10
        
        while (true) {
            // Elapsed time is measured from the send timestamp, so the timeout covers the whole
            // round rather than restarting after each packet.
            val elapsed = System.currentTimeMillis() - sendStartTime
            if (elapsed >= timeoutMillis) {
                return ResponseResult(false, false)
            }
            
            if (sequenceMismatchCount >= maxMismatchRetries) {
                return ResponseResult(false, false)
            }
            
            // 等待数据包到达
            val remainingTime = timeoutMillis - elapsed
            // Capping the wait at 100 ms rechecks the deadline and the mismatch limit at least
            // that often; for example, timeout 1000 and elapsed 950 gives 50. remainingTime is
            // always positive here, so select never gets 0, which would wait without limit.
            val selectTimeout = minOf(remainingTime, 100L)
            
            // A select that returns 0 just loops back to recheck the deadline.
            if (selector.select(selectTimeout) > 0) {
                val selectedKeys = selector.selectedKeys()
                val keyIterator = selectedKeys.iterator()
                
                while (keyIterator.hasNext()) {
                    val key = keyIterator.next()
                    keyIterator.remove()
                    
                    if (key.isReadable && key.channel() == channel) {
                        receiveBuffer.clear()
                        channel.receive(receiveBuffer)
                        
                        // 解析响应包
                        receiveBuffer.flip()
                        // array() works because the buffer came from allocate; only bytes 0 up to
                        // the limit set by flip are decoded.
                        val responseData = String(receiveBuffer.array(), 0, receiveBuffer.limit(), Charsets.UTF_8)
                        
                        // An empty payload, or a receive that found nothing and left the position
                        // at 0, decodes to an empty string and is neither accepted nor counted as
                        // a mismatch.
                        if (responseData.isNotEmpty()) {
                            // 解析格式: PING|sequence|timestamp
                            val parts = responseData.split("|")
                            // The reply must echo the request's first three fields, starting with
                            // "PING"; extra fields after the timestamp are ignored, so
                            // "PING|2|5000|x" still matches round 2 sent at 5000.
                            if (parts.size >= 3 && parts[0] == "PING" && parts[1].isNotEmpty() && parts[2].isNotEmpty()) {
                                try {
                                    // Non-numeric fields throw NumberFormatException, which is
                                    // caught and falls through to the mismatch count.
                                    val responseSequence = parts[1].toInt()
                                    val responseTimestamp = parts[2].toLong()
                                    
                                    if (responseSequence == expectedSequence && responseTimestamp == expectedTimestamp) {
                                        // ResponseResult's two flags are always equal: both true
                                        // only here, and both false on every other exit.
                                        return ResponseResult(true, true)
                                    }
                                } catch (e: NumberFormatException) {
                                    // 解析失败，继续等待
                                }
                            }
                            // Reached by every non-empty datagram that did not return above.
                            sequenceMismatchCount++
                        }
                    }
                }
            }
        }
    }
    
    /**
     * 探测结果数据类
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
     * 响应结果
     */
    private data class ResponseResult(
        val received: Boolean,
        val valid: Boolean
    )

    companion object
}
