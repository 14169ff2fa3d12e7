/*
 * Covers the app-open ad on the splash from the second launch on, using lasttime in the
 * ad-switcher time preference file as the record of a show. The first launch is counted. The test
 * then loads dynamic info and ad rules and makes the user unpaid with ads enabled. It fills the
 * parallel cache pool, checking that a request without fill shows nothing. The second launch must
 * raise lasttime.
 */
package com.calsatra.android.ui.activity

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.view.View
import androidx.test.core.app.ApplicationProvider
import com.brilano.sdk.core.api.ATSDK
import com.calsatra.admobad.AdDataStore
import com.calsatra.android.R
import com.calsatra.android.adrules.AdRuleRefresher
import com.calsatra.android.ads.AdSdkFactory
import com.calsatra.android.ads.CacheRegistry
import com.calsatra.android.ads.SplashAdManager
import com.calsatra.android.ads3.AdPosition
import com.calsatra.android.ads3.findAdRules
import com.calsatra.android.privacy.PrivacyHelper
import com.calsatra.android.store.DataStore2
import com.calsatra.android.utils2.PreferenceFile
import com.galtenor.kxqp.gs.util.KeyValueStore
import com.galtenor.kxqp.util.DynamicInfoUtil
import com.google.android.gms.ads.MobileAds
import com.landerex.App
import com.landerex.ServersTest
import com.landerex.StartDriver
import com.unity3d.mediation.LevelPlay
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A5: from the second launch, the splash shows the app-open ad that is ready in the pool, then the main screen. */
@RunWith(RobolectricTestRunner::class)
class SplashAdControllerTest : ServersTest() {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * A launch only counts as reaching main when the connect button is on screen, not merely when
     * AppMainActivity exists.
     */
    private val mainShows: (Activity) -> Boolean = { it is AppMainActivity && it.findViewById<View>(R.id.connect_button)?.isShown == true }
    /**
     * A getter, so each read fetches the stored value anew; 0 when nothing was stored.
     */
    private val lastShow get() = KeyValueStore.getInstance(app, PreferenceFile.ADSWITCHERTIME.getFileName()).getLong("lasttime", 0L)

    /**
     * Up to 400 rounds of running due looper tasks and sleeping 50 ms, about 20 s of real time; it
     * returns the result instead of asserting.
     */
    private fun waitFor(done: () -> Boolean): Boolean {
        repeat(400) { if (done()) return true; shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50) }
        return done()
    }

    /** A launch in a new process; Robolectric sends no process foreground, so the splash's is sent here. */
    private fun launch(): Activity? {
        AdSdkFactory.getAdSdk().clearAdState()
        // Returns the activity that met mainShows; the callers' assertNotNull treats null as a
        // failed launch.
        return StartDriver { a, _ -> if (a is Splash2Activity) (app as App).getAdApp().onMovedToForeground() }.run(mainShows)
    }

    @Test
    fun splashShowsAReadyAppOpenAdThenTheMainScreen() {
        PrivacyHelper.setPrivacyAgreed(app, true)
        assertNotNull(launch()) // the first launch is counted; the ad comes from the second
        DynamicInfoUtil.requestDynamicInfo(app)
        AdRuleRefresher.refreshAdRules(app, false)
        // Both the config text and an app-open ad rule must exist before the pool is filled.
        assertTrue(waitFor { DynamicInfoUtil.configText.isNotEmpty() && findAdRules(AdPosition.AD_I_APP_OPEN) != null })
        DataStore2.setVipPurchased(false)
        AdDataStore.setAdEnabled(true)
        val before = lastShow
        val pool = AdPosition.AD_I_PARALLEL_CACHE
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        SplashAdManager.requestCache(activity, pool.ordinal, "test")
        // This first request has no fill queued; the pool's flag clearing shows the request ended.
        assertTrue(waitFor { !pool.cacheFlag.get() })
        // An unchanged lasttime shows caching alone records no show.
        assertEquals(before, lastShow)
        // Each of the three ad SDKs answers its next load with an ad, so this request leaves a
        // loaded cache in the pool.
        MobileAds.fillNextLoad(); LevelPlay.fillNextLoad(); ATSDK.fillNextLoad()
        SplashAdManager.requestCache(activity, pool.ordinal, "test")
        assertTrue(waitFor { CacheRegistry.getCacheForPlace(pool.ordinal).getLoadedCaches().isNotEmpty() })
        // With the interstitial state switched off, the rise in lasttime below is attributed to
        // the pooled app-open ad.
        AdDataStore.getInterstitialState().setEnabled(false)
        assertNotNull(launch())
        assertTrue(waitFor { lastShow > before })
    }
}
