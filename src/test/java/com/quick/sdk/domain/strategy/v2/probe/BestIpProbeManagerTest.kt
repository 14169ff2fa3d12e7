/*
 * Checks that, once inflateConfig has loaded a probe config, executeProbeAndCache makes the entry
 * whose UDP port answers its host's best IP, and what getBestIp gives for back_domain. Each test
 * loads its config, then probes, and reads the result only after that.
 */
package com.quick.sdk.domain.strategy.v2.probe

import com.landerex.ServersTest
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress

/** H4: probing the configured IPs over UDP makes the one that answers the host's best IP. */
@RunWith(RobolectricTestRunner::class)
class BestIpProbeManagerTest : ServersTest() {
    @Test
    fun theAnsweringIpBecomesTheBestIp() = runBlocking {
        // Binds a free loopback port and closes it at once, so the first entry names a port where
        // nothing answers.
        val silent = DatagramSocket(0, InetAddress.getLoopbackAddress()).use { it.localPort }
        DatagramSocket(0, InetAddress.getLoopbackAddress()).use { echo ->
            echoBack(echo)
            BestIpProbeManager.inflateConfig(
                """{"version":7,"probe_config":{"timeout":500,"retry_count":2},"probe_ips":[
                {"host":"api.service.example","ip":"203.0.113.31","port":$silent,"region":"eu","enabled":true},
                {"host":"api.service.example","ip":"203.0.113.30","port":${echo.localPort},"region":"us","enabled":true,"back_domain":"mirror.example"}]}"""
            )
            assertTrue(BestIpProbeManager.executeProbeAndCache())
            // The answering entry wins even though it is listed second.
            assertEquals("203.0.113.30", BestIpProbeManager.getCurrentBestIp("api.service.example")?.ip)
            // The second element of the pair is the winning entry's back_domain.
            assertEquals(null to "mirror.example", BestIpProbeManager.getBestIp("api.service.example"))
        }
    }

    @Test
    fun aNullBackDomainFallsBackToTheHost() = runBlocking {
        DatagramSocket(0, InetAddress.getLoopbackAddress()).use { echo ->
            echoBack(echo)
            BestIpProbeManager.inflateConfig(
                """{"version":8,"probe_ips":[{"host":"ad.service.example","ip":"203.0.113.32","port":${echo.localPort},"enabled":true,"back_domain":null}]}"""
            )
            assertTrue(BestIpProbeManager.executeProbeAndCache())
            // A back_domain of JSON null gives the host name itself as the second element.
            assertEquals(null to "ad.service.example", BestIpProbeManager.getBestIp("ad.service.example"))
        }
    }

    private fun echoBack(echo: DatagramSocket) {
        // The thread is a daemon so that, while it is blocked in receive, it cannot keep the test
        // JVM alive.
        Thread {
            val packet = DatagramPacket(ByteArray(1024), 1024)
            // receive sets the packet's address to the sender, so send echoes the datagram back.
            // Closing the socket makes receive throw, and runCatching then ends the loop.
            runCatching { while (true) { echo.receive(packet); echo.send(packet) } }
        }.apply { isDaemon = true }.start()
    }
}
