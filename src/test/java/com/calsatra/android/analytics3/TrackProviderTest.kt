/*
 * Logs three events through Analytics.logEvent and checks each channel. vpn_ping_prefer may reach
 * only the BI pending list, vpn_ad_paid only Firebase, and tt_connect_test both, each with its
 * parameter intact. Both lists are read under their own locks because events arrive while the test
 * polls.
 */
package com.calsatra.android.analytics3

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.calsatra.android.bi.BiReporter
import com.calsatra.android.deviceid.Logger
import com.calsatra.android.utils2.ConnectStateHolder
import com.calsatra.android.utils2.FirebaseManager
import com.google.firebase.analytics.FirebaseAnalytics
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** G4: each event goes to Firebase and to the BI SDK unless that channel's list keeps it off. */
@RunWith(RobolectricTestRunner::class)
class TrackProviderTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    /**
     * The events list is filtered under a lock on itself, so the read does not race appends from
     * the sending side.
     */
    private fun firebase(name: String) = synchronized(FirebaseAnalytics.getInstance(app).events) {
        FirebaseAnalytics.getInstance(app).events.filter { it.first == name }
    }
    private fun bi(name: String) = synchronized(Logger) { Logger.pending.filter { it.optString("event") == name } }

    @Test
    fun eventsAreFannedOutPerChannelList() {
        ConnectStateHolder.disconnectChannel.complete(Unit)
        FirebaseManager.initialize(app)
        BiReporter.agreed = true
        Analytics.logEvent(app, "vpn_ping_prefer", mapOf("ms" to 80))   // kept off Firebase
        Analytics.logEvent(app, "vpn_ad_paid", mapOf("value" to 2))      // kept off BI
        Analytics.logEvent(app, "tt_connect_test", mapOf("node" to "de"))

        // Waits up to 300 polls of 50 ms, about 15 seconds, until the last event logged shows in
        // both channels; the absence checks that follow are made only after this wait.
        repeat(300) { if (firebase("tt_connect_test").isEmpty() || bi("tt_connect_test").isEmpty()) Thread.sleep(50) }
        assertEquals("de", firebase("tt_connect_test").single().second!!.getString("node"))
        assertEquals("de", bi("tt_connect_test").single().getJSONObject("params").getString("node"))
        assertEquals(0, firebase("vpn_ping_prefer").size)
        assertEquals(80, bi("vpn_ping_prefer").single().getJSONObject("params").getInt("ms"))
        // Firebase must hold the value 2 as a Long, since getLong is what reads it back.
        assertEquals(2L, firebase("vpn_ad_paid").single().second!!.getLong("value"))
        assertEquals(0, bi("vpn_ad_paid").size)
    }
}
