/*
 * Sends the TEST_QUEUEDWORK_ANR broadcast, made explicit to the app's own package, then polls the
 * test_anr_fix preferences until they hold 1500 entries.
 */
package com.galtenor.kxqp.common

import android.app.Application
import android.content.Context
import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/** I1: the ANR test broadcast reaches its receiver, which queues the test's 1500 preference writes. */
@RunWith(RobolectricTestRunner::class)
class QueuedWorkTestReceiverTest {
    @Test
    fun theBroadcastRunsTheAnrTest() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val prefs = app.getSharedPreferences("test_anr_fix", Context.MODE_PRIVATE)
        app.sendBroadcast(Intent("com.calsatra.TEST_QUEUEDWORK_ANR").setPackage(app.packageName))
        // At most 600 rounds, each sleeping 50 ms while fewer than 1500 entries exist, give the
        // writes about 30 seconds of real time. Once the count is reached, the remaining rounds
        // only idle the looper.
        repeat(600) {
            ShadowLooper.idleMainLooper()
            if (prefs.all.size < 1500) Thread.sleep(50)
        }
        assertEquals(1500, prefs.all.size)
    }
}
