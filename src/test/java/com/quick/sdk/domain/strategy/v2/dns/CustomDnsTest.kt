package com.quick.sdk.domain.strategy.v2.dns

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
}
