package com.landerex.ui.fragment

import android.os.SystemClock
import android.text.format.Formatter
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.calsatra.android.R
import com.calsatra.android.home.ConnectTimer
import com.calsatra.android.ui.activity.AppMainActivity
import com.github.shadowsocks.aidl.TrafficStats
import com.github.shadowsocks.bg.BaseService
import com.github.shadowsocks.preference.DataStore
import com.landerex.ServersTest
import com.landerex.ui.fragment.MainScreen.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowVpnService
import java.time.Duration

/** B1: the big button connects through the VPN engine, shows the traffic rates, and after the confirmation disconnects. */
@RunWith(RobolectricTestRunner::class)
class ConnectButtonTest : ServersTest() {
    @Test
    fun bigButtonConnectsThenDisconnects() {
        ShadowVpnService.setPrepareResult(null) // VPN permission granted earlier
        val main = MainScreen.open()
        val fragment = main.findMainFragment()!!
        val status = main.findViewById<TextView>(R.id.tv_status_eo)
        val button = main.findViewById<View>(R.id.connect_button)
        assertEquals(main.getString(R.string.status_ready), status.text.toString())

        button.performClick()
        assertTrue(waitFor { fragment.currentServiceState() == BaseService.State.Connected && BaseService.state == BaseService.State.Connected.ordinal })
        assertTrue(waitFor { status.text.toString() == main.getString(R.string.status_connected) })
        fragment.trafficUpdated(0L, TrafficStats(txRate = 2048L, rxRate = 1024L)) // as the engine reports each 500 ms
        assertEquals(main.getString(R.string.traffic_rate, Formatter.formatFileSize(main, 2048L)), main.findViewById<TextView>(R.id.txRate).text.toString())
        assertEquals(main.getString(R.string.traffic_rate, Formatter.formatFileSize(main, 1024L)), main.findViewById<TextView>(R.id.rxRate).text.toString())

        assertTrue(MainScreen.disconnect(main))
        assertEquals(main.getString(R.string.status_ready), status.text.toString())
    }

    /** The connected time counts whole days from zero: a day, an hour, two minutes and three seconds show as "01 01:02:03". */
    @Test
    fun connectedTimeShowsTheDaysPassed() {
        ShadowSystemClock.advanceBy(Duration.ofDays(2))
        DataStore.connectStartElapsed = SystemClock.elapsedRealtime() - (86_400_000L + 3_723_000L)
        val time = TextView(MainScreen.app)
        ConnectTimer(Fragment(), time).updateTime()
        DataStore.connectStartElapsed = -1L
        assertEquals("01 01:02:03", time.text.toString())
    }

    /** B9: the connect tip shows the server button again to a user who has connected before. */
    @Test
    fun connectTipShowsTheServerButtonOnReturn() {
        val main = MainScreen.open()
        assertTrue(MainScreen.connect(main))
        val again = MainScreen.open()
        assertTrue(waitFor { again.findViewById<View>(R.id.ll_server).visibility == View.VISIBLE })
    }

    /** A main screen closed before it ever shows (created, then destroyed) closes without a crash. */
    @Test
    fun mainScreenClosedBeforeItShowsDoesNotCrash() {
        MainScreen.open()
        Robolectric.buildActivity(AppMainActivity::class.java).create().destroy()
        MainScreen.idle()
    }
}
