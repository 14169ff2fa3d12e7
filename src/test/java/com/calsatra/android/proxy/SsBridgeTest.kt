/*
 * Opens a loopback server on port 11089 to act as the engine, starts the bridge on a free port,
 * and plays a SOCKS5 client against it. The greeting passes through unchanged and the engine's
 * reply returns to the client. The CONNECT request reaches the engine with its third byte set to 1
 * and the app's package added after the port. Bytes from the engine then reach the client, and
 * closing the engine side ends the client's stream. The bridge's private connections list is read
 * by reflection to check that an ended client is dropped when a new one arrives, and a second test
 * restarts a stopped bridge.
 */
package com.calsatra.android.proxy

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.DataInputStream
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket

/**
 * C5: the speed test's local bridge hands a SOCKS5 client to the VPN engine's local port 11089, greeting it for the
 * client and tagging the connect request with the app's package, then relays data both ways.
 */
@RunWith(RobolectricTestRunner::class)
class SsBridgeTest {
    @Test
    fun bridgeRelaysAClientThroughTheEnginePort() = runBlocking {
        val app = ApplicationProvider.getApplicationContext<Application>()
        ServerSocket(11089, 1, InetAddress.getLoopbackAddress()).use { engine ->
            val bridge = SsBridge(app)
            val port = SsBridge.findAvailablePort()
            assertTrue(bridge.startListen(port))
            Socket("127.0.0.1", port).use { client ->
                val out = client.getOutputStream()
                val clientIn = DataInputStream(client.getInputStream())
                // This is the SOCKS5 greeting: version 5, one method, and method 0, no
                // authentication.
                out.write(byteArrayOf(5, 1, 0)); out.flush()
                // accept waits at most 5 s, so a bridge that never dials the engine fails the test
                // instead of hanging it.
                engine.soTimeout = 5000
                val side = engine.accept()
                val engineIn = DataInputStream(side.getInputStream())
                assertArrayEquals(byteArrayOf(5, 1, 0), ByteArray(3).also { engineIn.readFully(it) })
                // The engine picks method 0, and the bridge must pass this two-byte reply back to
                // the client.
                side.getOutputStream().write(byteArrayOf(5, 0)); side.getOutputStream().flush()
                assertArrayEquals(byteArrayOf(5, 0), ByteArray(2).also { clientIn.readFully(it) })

                val host = "speed.example".toByteArray()
                // This is a CONNECT with a domain address: version 5, command 1, reserved 0, type
                // 3, length, the host name, then port 80 as two big-endian bytes.
                out.write(byteArrayOf(5, 1, 0, 3, host.size.toByte()) + host + byteArrayOf(0, 80)); out.flush()
                // The engine reads the header, host and port, then one extra byte, then the
                // package name. With the 13-byte host, that is 21 bytes plus the package name's
                // length.
                val connect = ByteArray(5 + host.size + 2 + 1 + app.packageName.length).also { engineIn.readFully(it) }
                assertEquals(1, connect[2].toInt())
                assertEquals("speed.example", String(connect, 5, host.size))
                assertEquals(app.packageName, String(connect, 5 + host.size + 3, app.packageName.length))

                side.getOutputStream().write("pong".toByteArray()); side.getOutputStream().flush()
                assertEquals("pong", String(ByteArray(4).also { clientIn.readFully(it) }))
                side.close()
                // Once the engine side closes, the client reads end of stream, which is -1.
                assertEquals(-1, clientIn.read())
            }
            // A client that ended leaves the bridge's list when the next one comes.
            @Suppress("UNCHECKED_CAST")
            val connections = SsBridge::class.java.getDeclaredField("connections")
                .apply { isAccessible = true }.get(bridge) as MutableList<ProxyClient>
            val ended = connections.single()
            Socket("127.0.0.1", port).use {
                // Polls every 20 ms, for up to 5 s, until the ended client is no longer the list's
                // last entry.
                withTimeout(5000) { while (connections.lastOrNull() === ended) delay(20) }
                assertEquals(1, connections.size)
            }
            bridge.stopListen()
        }
    }

    @Test
    fun aStoppedBridgeListensAgain() = runBlocking {
        val bridge = SsBridge(ApplicationProvider.getApplicationContext<Application>())
        assertTrue(bridge.startListen(SsBridge.findAvailablePort()))
        bridge.stopListen()
        // The restart must succeed within 5 s, so stopping must leave the bridge able to listen
        // again.
        assertTrue(withTimeout(5000) { bridge.startListen(SsBridge.findAvailablePort()) })
        bridge.stopListen()
    }
}
