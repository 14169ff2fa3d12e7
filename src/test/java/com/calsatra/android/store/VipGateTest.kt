/*
 * Checks DataStore2's VIP gates, the guide flag, the active-day counter, file caching and the
 * daily epoch. Each test reads and writes DataStore2 directly on a plain Application. The VIP test
 * walks the gate from no VIP, to free days that are still running, to expired free days, to a
 * purchase. The epoch test sets a one-hour daylight-saving zone whose spring-forward fell five
 * days ago. It then moves the recorded install time ten days back and restores both in finally, so
 * later tests see the original values.
 */
package com.calsatra.android.store

import android.app.Application
import android.os.SystemClock
import androidx.test.core.app.ApplicationProvider
import com.calsatra.android.adevent.ContextProvider
import com.calsatra.android.mmkv.MMKVUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.Calendar
import java.util.SimpleTimeZone
import java.util.TimeZone

/** D11: VIP gates pass only on what the store holds: a purchase, or free days that have not run out. */
/** A plain Application: the app's own start would refresh the VIP state from the server while the gates are read. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class VipGateTest {

    @Test
    fun vipComesOnlyFromAPurchaseOrUnexpiredFreeDays() {
        val app: Application = ApplicationProvider.getApplicationContext()
        ContextProvider.init(app)
        MMKVUtils.initMMKVSDK(app, false)

        // An empty store passes no gate and reports VIP type "0".
        assertFalse(DataStore2.isVipCheckPassed())
        assertEquals("0", DataStore2.getVipType())

        DataStore2.setVipFreeType(1)
        // Free days run 60 s past the current elapsedRealtime, so the gate passes and the type
        // reads "2".
        DataStore2.setVipFreeUntil(SystemClock.elapsedRealtime() + 60_000)
        assertTrue(DataStore2.isVipCheckPassed())
        assertEquals("2", DataStore2.getVipType())

        // An end 1 ms in the past fails the gate, and reading it also drops the free type back to
        // 0.
        DataStore2.setVipFreeUntil(SystemClock.elapsedRealtime() - 1)
        assertFalse(DataStore2.isVipCheckPassed())
        assertEquals(0, DataStore2.getVipFreeType())

        // A purchase alone passes the gate, now as type "1".
        DataStore2.setVipPurchased(true)
        assertTrue(DataStore2.isVipCheckPassed())
        assertEquals("1", DataStore2.getVipType())
    }

    @Test
    fun guideFlagLeavesTheBiSessionIdAlone() {
        val app: Application = ApplicationProvider.getApplicationContext()
        ContextProvider.init(app)
        MMKVUtils.initMMKVSDK(app, false)

        DataStore2.userCampaignId = "ssid-1"
        // Setting the guide flag must leave the campaign id stored just before it unchanged.
        DataStore2.setGuideFlag(true)
        assertEquals("ssid-1", DataStore2.userCampaignId)
    }

    @Test
    fun newUserActiveDaysReadBackWhatWasCounted() {
        val app: Application = ApplicationProvider.getApplicationContext()
        ContextProvider.init(app)
        MMKVUtils.initMMKVSDK(app, false)

        DataStore2.initNewUserVersion47(app)
        // Right after init, the new-user count reads back as 1.
        assertEquals(1, DataStore2.getNewUserVersion47(app))
    }

    @Test
    fun aFileWrittenWithNothingIsNotReadFromTheCache() {
        val app: Application = ApplicationProvider.getApplicationContext()
        DataStore2.writeFile("old", app, "cache_test")
        assertEquals("old", DataStore2.readFile(app, "cache_test"))
        DataStore2.writeFile(null, app, "cache_test")
        // Writing null must make readFile return null rather than the "old" value cached from the
        // previous write.
        assertNull(DataStore2.readFile(app, "cache_test"))
    }

    /** Ten local days after the install, with the clocks put forward five days ago, the count is still day 11. */
    @Test
    fun dailyEpochCountsWholeDaysAcrossASpringForward() {
        val app: Application = ApplicationProvider.getApplicationContext()
        ContextProvider.init(app)
        // The default zone is process-wide, so it is saved here and restored in finally.
        val saved = TimeZone.getDefault()
        // Daylight saving starts on the calendar date five days ago.
        val start = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, -5) }
        // Daylight saving ends 180 days after its start, so it is still in force today.
        val end = (start.clone() as Calendar).apply { add(Calendar.DAY_OF_MONTH, 180) }
        // Raw offset 0; daylight saving starts and ends at 02:00 (7,200,000 ms) on the exact dates
        // above, since a day-of-week of 0 means an exact day of the month, and it adds one hour
        // (3,600,000 ms).
        TimeZone.setDefault(SimpleTimeZone(0, "Test/Dst",
            start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH), 0, 7_200_000,
            end.get(Calendar.MONTH), end.get(Calendar.DAY_OF_MONTH), 0, 7_200_000, 3_600_000))
        // firstInstallTime is a private static field, so it is reached by reflection and its
        // current value is kept for restoring.
        val installField = DataStore2::class.java.getDeclaredField("firstInstallTime").apply { isAccessible = true }
        val installSaved = installField.getLong(null)
        try {
            // Noon ten days ago: the one hour lost at the spring-forward cannot move that moment
            // onto another local day.
            installField.setLong(null, Calendar.getInstance().apply {
                add(Calendar.DAY_OF_MONTH, -10); set(Calendar.HOUR_OF_DAY, 12)
            }.timeInMillis)
            // The install day counts as day 1, so ten days later is day 11 even though one fewer
            // hour has actually passed.
            assertEquals(11, DataStore2.getDailyEpoch())
        } finally {
            installField.setLong(null, installSaved)
            TimeZone.setDefault(saved)
        }
    }
}
