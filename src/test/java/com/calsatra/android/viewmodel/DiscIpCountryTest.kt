package com.calsatra.android.viewmodel

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.calsatra.android.privacy.PrivacyHelper
import com.calsatra.android.store.DataStore2
import com.calsatra.android.ui.activity.AppMainActivity
import com.calsatra.stubserver.LocalServers
import com.landerex.StartDriver
import com.landerex.ui.fragment.MainScreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.FrameMetricsBuilder

/** G14: the splash looks up the disconnected-state country (the stand-in places 127.0.0.1 in SG). */
@RunWith(RobolectricTestRunner::class)
class DiscIpCountryTest {
    @Test
    fun theSplashSetsTheDisconnectedCountry() {
        LocalServers.start()
        PrivacyHelper.setPrivacyAgreed(ApplicationProvider.getApplicationContext<Application>(), true)
        val main = StartDriver().run({ it is AppMainActivity })
        assertNotNull(main)
        // The splash's work waits for the main screen's first drawn frame, which the system reports (Robolectric draws none).
        shadowOf(main!!.window).reportOnFrameMetricsAvailable(FrameMetricsBuilder().build())
        MainScreen.waitFor { !DataStore2.getDiscIpCountry().isNullOrEmpty() }
        assertEquals("SG", DataStore2.getDiscIpCountry())
    }
}
