package com.quick.sdk.domain.strategy.v2.dns

import com.calsatra.stubserver.LocalServers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import okhttp3.Dns
import org.junit.Assert.assertEquals
import org.junit.Test
import java.net.InetAddress
import java.net.UnknownHostException

/** H3: a step's pinned IP answers for its own host only; other hosts go to the first resolver, the device's. */
class CustomDnsTest {
    @Test
    fun pinnedIpAnswersItsHostAndTheDeviceResolverTheRest() {
        val asked = mutableListOf<String>()
        val device = object : Dns {
            override fun lookup(hostname: String): List<InetAddress> {
                asked += hostname
                return if (hostname == "cdn.example") listOf(InetAddress.getByName("10.0.0.7")) else throw UnknownHostException(hostname)
            }
        }
        val dns = CustomDns(device, CoroutineScope(Dispatchers.Unconfined), "test_dns")
        DnsContextHolder.set(DnsContext(DnsResolverType.PINNED_IP_FIXED, "api.service.example", "10.9.8.7", "step1"))
        try {
            assertEquals("10.9.8.7", dns.lookup("api.service.example").single().hostAddress)
            assertEquals("10.0.0.7", dns.lookup("cdn.example").single().hostAddress)
        } finally {
            DnsContextHolder.clear()
        }
        assertEquals(listOf("cdn.example"), asked)
    }

    /** Issue 22: with the setting, the fixed public resolvers are the local stand-in, which answers from dns.txt. */
    @Test
    fun theFixedResolversAskTheStandIn() {
        LocalServers.start()
        val failing = object : Dns { override fun lookup(hostname: String): List<InetAddress> = throw UnknownHostException(hostname) }
        val dns = CustomDns(failing, CoroutineScope(Dispatchers.Unconfined), "test_dns2")
        assertEquals("203.0.113.3", dns.lookup("api.backup.example").single().hostAddress)
    }
}
