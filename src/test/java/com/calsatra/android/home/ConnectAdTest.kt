package com.calsatra.android.home

import com.brilano.sdk.core.api.ATSDK
import com.calsatra.admobad.AdDataStore
import com.calsatra.android.admob.AdStatus
import com.calsatra.android.adgate.AdGate
import com.calsatra.android.ads.AdSdkFactory
import com.calsatra.android.ads.CacheRegistry
import com.calsatra.android.ads.SplashAdManager
import com.calsatra.android.ads3.AdPosition
import com.calsatra.android.ads3.findAdRules
import com.calsatra.android.privacy.PrivacyHelper
import com.calsatra.android.ui.activity.AppMainActivity
import com.calsatra.android.ui.activity.ConnectionReportActivity2
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.landerex.ServersTest
import com.landerex.StartDriver
import com.github.shadowsocks.preference.DataStore
import com.google.android.gms.ads.MobileAds
import com.landerex.ui.fragment.MainScreen
import com.landerex.ui.fragment.MainScreen.waitFor
import com.unity3d.mediation.LevelPlay
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.atomic.AtomicInteger

/** B3: the interstitial the main screen cached shows once connected, then the report names the node; E6: the gate then refuses it inside the rule's interval. */
@RunWith(RobolectricTestRunner::class)
class ConnectAdTest : ServersTest() {
    private val lastShow get() = AdSdkFactory.adSdk.getLong(AdGate.getLastShowKey(AdPosition.AD_I_CONNECTED), 0L)

    @Test
    fun connectAdShowsThenTheReportAndStartsTheInterval() {
        PrivacyHelper.setPrivacyAgreed(MainScreen.app, true)
        assertNotNull(StartDriver().run({ it is AppMainActivity })) // the splash fetches the ad settings and rules
        val main = MainScreen.open()
        assertTrue(waitFor { findAdRules(AdPosition.AD_I_CONNECTED) != null })
        AdDataStore.setCountOne(MainScreen.app, 2) // launches counted before
        AdDataStore.setAdEnabled(true) // consent given
        DataStore.connectCount = 2 // past the first two connects, which show none
        MobileAds.fillNextLoad(); LevelPlay.fillNextLoad(); ATSDK.fillNextLoad() // the test's fill
        // The first cache, which the main screen asks for on each return, takes the fill; the connect takes that cached ad.
        SplashAdManager.requestCache(main, AdPosition.AD_I_PARALLEL_CACHE.ordinal, "main_page")
        assertTrue(waitFor { CacheRegistry.getCacheForPlace(AdPosition.AD_I_PARALLEL_CACHE.ordinal).getLoadedCaches().isNotEmpty() })
        assertTrue(MainScreen.connect(main))
        assertTrue(waitFor { lastShow > 0 })
        val page = Robolectric.buildActivity(ConnectionReportActivity2::class.java, MainScreen.started(ConnectionReportActivity2::class.java)).setup().get()
        val node = DataStore.connectedNode!!
        assertEquals(node.getTitle(page), page.supportActionBar!!.title)
        assertEquals(node.city, page.supportActionBar!!.subtitle)

        assertEquals(AdStatus.INTERVAL_SELF_FALSE, AdGate.canShowAd(main, AdPosition.AD_I_CONNECTED, null)?.first)
    }

    @Test
    fun connectedAdStepRunsTheConnectStepOnAVisibleScreen() {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = Fragment().also { host.supportFragmentManager.beginTransaction().add(it, null).commitNow() }
        DataStore.connectCount = 2 // past the first two connects
        var started = false
        ConnectAdController(fragment, AtomicInteger(1), AtomicInteger()).showAdThenConnect { started = true }
        assertTrue(started)
    }
}
