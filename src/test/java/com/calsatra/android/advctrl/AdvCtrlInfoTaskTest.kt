/*
 * Tests the ad-control task three ways. A full start through StartDriver must post type 0 and
 * ver_c to ctrl.php and stamp a fetch time in the package's adv_sp_ preferences. A ctrl_info
 * answer whose stat_id is empty must parse to no rules instead of throwing. A task run with no
 * listener must end without an uncaught failure on its named worker thread.
 */
package com.calsatra.android.advctrl

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.calsatra.android.ui.activity.AppMainActivity
import com.calsatra.stubserver.LocalServers
import com.landerex.ServersTest
import com.landerex.StartDriver
import com.landerex.ui.fragment.MainScreen
import java.util.concurrent.atomic.AtomicReference
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** E8: in the start the ad-control task posts the app's channel and version to ctrl.php and keeps the rules it answers. */
@RunWith(RobolectricTestRunner::class)
class AdvCtrlInfoTaskTest : ServersTest() {
    @Test
    fun theStartFetchesTheAdControlRules() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        StartDriver().run({ it is AppMainActivity })
        // The fetch counts as done once ctrl_last_adv_time is above zero, its default when unset,
        // in the preferences named adv_sp_ plus the package name.
        val fetched = { app.getSharedPreferences("adv_sp_" + app.packageName, 0).getLong("ctrl_last_adv_time", 0L) > 0L }
        assertTrue(MainScreen.waitFor(fetched))
        assertTrue(LocalServers.records("ctrl.php").any { it.contains("\"type\":\"0\"") && it.contains("ver_c") })
    }

    @Test
    fun anAnswerWithAnEmptyStatIdStillParses() {
        // Every field except stat_id holds a value, so the empty result comes from that one field
        // alone.
        val answer = """{"ctrl_info":[{"stat_id":"","appid":"10000","behav":"65535","valid_time":"0","upload_cycle":"600"}]}"""
        assertTrue(AdvCtrlInfoTask.parseCtrlInfo(answer).isEmpty())
    }

    @Test
    fun aTaskRunWithoutAListenerEndsQuietly() {
        val failure = AtomicReference<Throwable>()
        val before = Thread.getDefaultUncaughtExceptionHandler()
        // Only failures on the thread named ctrl_adv_info_thread are kept; the earlier handler is
        // restored afterwards so other tests keep it.
        Thread.setDefaultUncaughtExceptionHandler { t, e -> if (t.name == "ctrl_adv_info_thread") failure.set(e) }
        AdvCtrlInfoTask(ApplicationProvider.getApplicationContext(), 0, 0).execute()
        // Joins each live thread with that name for up to 5 seconds, so any failure it raises is
        // captured before the assertion.
        Thread.getAllStackTraces().keys.filter { it.name == "ctrl_adv_info_thread" }.forEach { it.join(5000) }
        Thread.setDefaultUncaughtExceptionHandler(before)
        assertNull(failure.get())
    }
}
