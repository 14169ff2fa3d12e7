/*
 * Runs the TikTok start-up task directly and then sends one purchase event through TiktokTracker.
 * The recorded identity must be the device's aid. The recorded event must keep its name and
 * numeric value, and a property given as null must be left out.
 */
package com.calsatra.android.tiktok

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.calsatra.android.info.PhoneInfoUser
import com.calsatra.android.startup2.TiktokTask
import com.calsatra.android.startup3.StartupResult
import com.tiktok.TikTokBusinessSdk
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** G10: the start-up task starts TikTok tracking for this user; events then reach it with their properties. */
@RunWith(RobolectricTestRunner::class)
class TiktokTrackerTest {
    @Test
    fun theTaskStartsTrackingAndEventsFollow() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        // The task is called directly rather than through the startup manager, and it must report
        // Success.
        assertEquals(StartupResult.Success, runBlocking { TiktokTask().run(app) })
        // currency is given as null so the test can check that such properties are left out.
        TiktokTracker.trackEvent("Purchase", null, mapOf("value" to 4.99, "currency" to null))

        // The first identity field must be the device's aid.
        assertEquals(PhoneInfoUser.getAid(app), TikTokBusinessSdk.identity!![0])
        val event = TikTokBusinessSdk.events.last()
        assertEquals("Purchase", event.eventName)
        assertEquals(4.99, event.properties.getDouble("value"), 0.0)
        // The null currency must be absent from the event's properties, not present with an empty
        // value.
        assertEquals(false, event.properties.has("currency"))
    }
}
