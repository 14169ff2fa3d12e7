/*
 * With no server base class, the test sets a node, turns on consent and reports a connection. It
 * then polls Logger's pending events for a new "connected" entry and checks that entry's params.
 */
package com.calsatra.android.utils2

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.calsatra.android.bi.BiReporter
import com.calsatra.android.deviceid.Logger
import com.github.shadowsocks.preference.DataStore
import com.landerex.bean.AccNodeBean
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** G13: a connection is reported with its node, and the address actually used replaces the node's. */
@RunWith(RobolectricTestRunner::class)
class VpnEventReporterTest {
    @Test
    fun theConnectedEventCarriesTheNodeAndTheUsedAddress() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        ConnectStateHolder.disconnectChannel.complete(Unit)
        BiReporter.agreed = true
        DataStore.curNode = AccNodeBean().apply { country = "DE"; city = "Berlin"; ip = "198.51.100.1"; port = 443; vip = 0 }
        // Counting first means only events added by this report are checked; every read of
        // Logger.pending holds Logger's lock.
        val before = synchronized(Logger) { Logger.pending.size }
        // The address passed here differs from the node's, and the IP param is expected to be this
        // one.
        VpnEventReporter.reportConnected(app, false, true, "click", null, true, "198.51.100.9")

        // Polls for up to 300 × 50 ms, 15 s, sleeping only while no new "connected" event is
        // present.
        repeat(300) { if (synchronized(Logger) { Logger.pending.drop(before).none { it.optString("event") == "connected" } }) Thread.sleep(50) }
        val params = synchronized(Logger) { Logger.pending.drop(before).last { it.optString("event") == "connected" } }.getJSONObject("params")
        assertEquals("198.51.100.9", params.getString("IP"))
        assertEquals("Berlin", params.getString("city"))
        // A node with vip = 0 is expected to be reported as "free".
        assertEquals("free", params.getString("type"))
        assertEquals("yes", params.getString("isBestServer"))
        assertEquals(false, params.has("refer"))
    }
}
