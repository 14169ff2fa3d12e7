/*
 * Measures UDP round trips by sending numbered probe datagrams to a host and counting which ones
 * echo back before a deadline. A sender coroutine adds each probe id to a shared synchronized set
 * and then sends it, while a receiver coroutine polls a selector and removes each echoed id it
 * finds; that set is the only link between them. Both run inside runBlocking, and the channel and
 * selector are closed in finally before the counts become a PingResult.
 */
package com.calsatra.android.latency

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import java.net.InetSocketAddress
import java.nio.ByteBuffer
import java.nio.channels.DatagramChannel
import java.nio.channels.SelectionKey
import java.nio.channels.Selector
import java.util.Collections
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Latencies are measured from one start time for the whole run, not from each probe's own send, so
 * later probes read higher; the call returns only after roughly timeoutMillis, because the
 * receiver keeps polling even once every reply has arrived.
 */
fun udpPing(host: String, port: Int = 4444, times: Int = 10, timeoutMillis: Long = 10000): PingResult {
    val selector = Selector.open()
    // If opening the channel fails, the selector that is already open is closed before the error
    // is rethrown.
    val channel = try { DatagramChannel.open() } catch (e: Throwable) { selector.close(); throw e }
    var received = 0
    val sentPackets = Collections.synchronizedSet(mutableSetOf<String>())
    val gotResponse = AtomicBoolean(false)
    var ttfr: Long? = null
    val allResponses = mutableListOf<Long>()

    try {
    channel.configureBlocking(false)
    channel.connect(InetSocketAddress(host, port))
    channel.register(selector, SelectionKey.OP_READ)

    runBlocking(Dispatchers.IO) {
        val sequence = "h" + "0".padStart(2, '0')
        val start = System.currentTimeMillis()
        val destination = InetSocketAddress(host, port)
        // Each probe is "h" followed by its zero-padded index; a matching echo counts as a reply.
        val senderJob = launch {
            for (i in 0 until times) {
                val packetId = "h" + i.toString().padStart(2, '0')
                // The id is recorded before sending, so an echo that arrives at once still finds
                // its id.
                sentPackets += packetId
                val buf = ByteBuffer.wrap(packetId.toByteArray(Charsets.UTF_8))
                channel.send(buf, destination)
            }
        }

        val receiverJob = launch {
            val buf = ByteBuffer.allocate(1024)
            while (System.currentTimeMillis() - start < timeoutMillis) {
                val readyChannels = selector.select(100)
                if (readyChannels > 0) {
                    val keys = selector.selectedKeys().iterator()
                    while (keys.hasNext()) {
                        val key = keys.next()
                        if (key.isReadable) {
                            buf.clear()
                            channel.receive(buf)
                            buf.flip()
                            val receivedText = String(buf.array(), 0, buf.limit(), Charsets.UTF_8)
                            val latency = System.currentTimeMillis() - start
                            // remove succeeds only once per id, so a duplicated echo or an unknown
                            // payload is ignored.
                            if (sentPackets.remove(receivedText)) {
                                received++
                                allResponses += latency
                                if (!gotResponse.get()) {
                                    gotResponse.set(true)
                                    ttfr = latency
                                }
                            }
                        }
                        // Removing the key from the selected set stops the next select from
                        // returning it again.
                        keys.remove()
                    }
                }
            }
        }
        senderJob.join()
        receiverJob.join()
    }
    } finally {
    channel.close()
    selector.close()
    }

    // For example, times 10 with 7 matched echoes gives lost 3.
    val lost = times - received
    val avg: Double? = if (allResponses.isNotEmpty()) {
        allResponses.average()
    } else {
        null
    }
    return PingResult(
        received,
        lost,
        ttfr,
        avg
    )
}
