/*
 * Reads the quota left from the main view model, stays connected for five minutes of main-looper
 * time, and disconnects. It then checks that a limit_cli report carries 300 to 360 seconds and
 * that the quota left drops by exactly that reported number.
 */
package com.calsatra.android.promotion

import android.os.Looper
import com.calsatra.stubserver.LocalServers
import com.google.gson.JsonParser
import com.landerex.ServersTest
import com.landerex.ui.fragment.MainScreen
import com.landerex.ui.fragment.MainScreen.waitFor
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** B14: a connected run's seconds go to the next limit/cli report, and the main screen's quota left drops. */
@RunWith(RobolectricTestRunner::class)
class DailyUsageTest : ServersTest() {
    @Test
    fun connectedMinutesAreReportedAndQuotaDrops() {
        val main = MainScreen.open()
        val quota = main.findMainFragment()!!.mainViewModel.vipState
        assertTrue(waitFor { quota.value != null })
        val left = quota.value!!.limit_time_left

        assertTrue(MainScreen.connect(main))
        // Five minutes of idle time on the main looper is 300 s, the lowest value the report may
        // carry; the upper bound of 360 leaves a minute of slack.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5))
        assertTrue(MainScreen.disconnect(main))

        assertTrue(waitFor { LocalServers.records("limit_cli").any { time(it) >= 300 } })
        // The last record with a positive time is the one compared with the quota. For example,
        // 312 s used turns 3600 s left into 3288 s.
        val used = time(LocalServers.records("limit_cli").last { time(it) > 0 })
        assertTrue("used $used s", used in 300..360)
        assertTrue(waitFor { quota.value!!.limit_time_left == left - used.toInt() })
    }

    /**
     * Reads body.time from a recorded request's JSON and returns 0 when it is absent, so records
     * without a time never match.
     */
    private fun time(record: String) = JsonParser.parseString(record).asJsonObject.getAsJsonObject("body")["time"]?.asLong ?: 0L
}
