package com.calsatra.android.latency

import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetSocketAddress
import kotlin.concurrent.thread

/** C4: the best nodes are the ones that answer the UDP probe; a silent node is dropped from the ranking. */
class OptimalLatencyUtilTest {
    private val sockets = mutableListOf<DatagramSocket>()

    /** A node that echoes every datagram, as the app's latency probe expects. */
    private fun echoNode(ip: String): IpEndpoint {
        val socket = DatagramSocket(InetSocketAddress(ip, 0))
        sockets += socket
        thread(isDaemon = true) {
            val buf = ByteArray(64)
            while (!socket.isClosed) {
                val packet = DatagramPacket(buf, buf.size)
                try { socket.receive(packet) } catch (e: Exception) { break }
                socket.send(DatagramPacket(packet.data, packet.length, packet.socketAddress))
            }
        }
        return IpEndpoint(ip, socket.localPort)
    }

    @After
    fun closeNodes() = sockets.forEach { it.close() }

    @Test
    fun answeringNodesAreRankedAndTheSilentOneIsLeftOut() = runBlocking {
        val silent = DatagramSocket(InetSocketAddress("127.0.0.4", 0)).also { sockets += it }
        val endpoints = arrayOf(echoNode("127.0.0.2"), IpEndpoint("127.0.0.4", silent.localPort), echoNode("127.0.0.3"))
        val util = OptimalLatencyUtil(endpoints)
        util.start().join()
        val ranked = util.getResults()!!.map { it.ip.ip }.toSet()
        assertEquals(setOf("127.0.0.2", "127.0.0.3"), ranked)
    }
}
