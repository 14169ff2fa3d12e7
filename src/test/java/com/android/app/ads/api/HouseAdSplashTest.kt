/*
 * Runs two full app starts against the local servers. The first, after privacy consent, reaches
 * the main screen and waits for the dynamic config. The second, with ads enabled and the bid
 * server answering a house ad for "main", must show the house-ad splash and close it before
 * landing on the main screen.
 */
package com.android.app.ads.api

import android.app.Activity
import android.app.Application
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.test.core.app.ApplicationProvider
import com.calsatra.admobad.AdDataStore
import com.calsatra.android.privacy.PrivacyHelper
import com.calsatra.android.ui.activity.AppMainActivity
import com.calsatra.stubserver.BidSocketServer
import com.galtenor.kxqp.util.DynamicInfoUtil
import com.landerex.ServersTest
import com.landerex.StartDriver
import com.landerex.ui.fragment.MainScreen
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A11: a house-ad (platform 9999) bid for the app-open place shows ApiAdSplashActivity; closing it goes on to the main screen. */
@RunWith(RobolectricTestRunner::class)
class HouseAdSplashTest : ServersTest() {
    private var closed = false

    /**
     * Checks every 200 ms on the main looper until the close button is shown, then clicks it and
     * sets closed, which the second run's end condition needs.
     */
    private fun closeWhenShown(a: Activity) {
        val close = a.findViewById<View>(R.id.c)
        Handler(Looper.getMainLooper()).postDelayed({ if (close.isShown) { close.performClick(); closed = true } else closeWhenShown(a) }, 200)
    }

    @Test
    fun houseAdBidShowsTheHouseAdSplashThenTheMainScreen() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        PrivacyHelper.setPrivacyAgreed(app, true)
        assertNotNull(StartDriver().run({ it is AppMainActivity })) // the first launch is counted
        assertTrue(MainScreen.waitFor { DynamicInfoUtil.configText.isNotEmpty() }) // and stores the bidding socket's address

        AdDataStore.setCountOne(app, 5)
        AdDataStore.setAdEnabled(true)
        BidSocketServer.houseAdFor = "main"
        // The run ends only when the main screen is up and closeWhenShown has closed the splash;
        // 120 is passed as the run's limit.
        assertNotNull(StartDriver { a, _ -> if (a is ApiAdSplashActivity) closeWhenShown(a) }.run({ it is AppMainActivity && closed }, 120))
    }
}
