/*
 * Fetches the dynamic config and ad rules, fills the parallel cache pool in fillPool, then asks
 * SplashAdManager to show the connected placement's ad. With a filled pool it calls
 * onDirectLoadAd(false) and onNext. Once both pools are destroyed, it calls onNext first and then
 * onDirectLoadAd(true).
 */
package com.calsatra.android.ads

import android.app.Activity
import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.brilano.sdk.core.api.ATSDK
import com.calsatra.admobad.AdDataStore
import com.calsatra.android.adrules.AdRuleRefresher
import com.calsatra.android.ads3.AdPosition
import com.calsatra.android.ads3.findAdRules
import com.calsatra.android.store.DataStore2
import com.galtenor.kxqp.util.DynamicInfoUtil
import com.google.android.gms.ads.MobileAds
import com.landerex.ServersTest
import com.unity3d.mediation.LevelPlay
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** E2: the cache pool is filled by bidding and loading, and a placement borrows the pooled ad and shows it. */
@RunWith(RobolectricTestRunner::class)
class SplashAdManagerTest : ServersTest() {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    /**
     * Checks done up to seconds × 20 times, idling the main looper and sleeping 50 ms per pass, 20
     * seconds by default; a last check follows the loop.
     */
    private fun waitFor(seconds: Int = 20, done: () -> Boolean): Boolean {
        repeat(seconds * 20) { if (done()) return true; shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50) }
        return done()
    }

    private fun fillPool(activity: Activity) {
        val pool = AdPosition.AD_I_PARALLEL_CACHE
        // The pool's cacheFlag must be clear before the destroy and after each request; the test
        // waits for it each time.
        assertTrue(waitFor { !pool.cacheFlag.get() })
        CacheRegistry.getCacheForPlace(pool.ordinal).destroy()
        SplashAdManager.requestCache(activity, pool.ordinal, "test")
        assertTrue(waitFor { !pool.cacheFlag.get() })
        // Without any fillNextLoad call, the first request loads nothing, so the pool stays empty.
        assertTrue(CacheRegistry.getCacheForPlace(pool.ordinal).getLoadedCaches().isEmpty())
        // Filling the next load of all three SDKs lets the second request put at least one ad in
        // the pool.
        MobileAds.fillNextLoad(); LevelPlay.fillNextLoad(); ATSDK.fillNextLoad()
        SplashAdManager.requestCache(activity, pool.ordinal, "test")
        assertTrue(waitFor { CacheRegistry.getCacheForPlace(pool.ordinal).getLoadedCaches().isNotEmpty() })
    }

    @Test
    fun pooledAdIsBorrowedAndShownForAPlacement() {
        DynamicInfoUtil.requestDynamicInfo(app)
        AdRuleRefresher.refreshAdRules(app, false)
        assertTrue(waitFor { DynamicInfoUtil.configText.isNotEmpty() && findAdRules(AdPosition.AD_I_CONNECTED) != null })
        DataStore2.setVipPurchased(false)
        AdDataStore.setAdEnabled(true)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        fillPool(activity)

        val steps = mutableListOf<String>()
        SplashAdManager.loadAdWithCache(activity, AdPosition.AD_I_CONNECTED.ordinal,
            onNext = { steps += "next" }, onDirectLoadAd = { steps += "direct=$it" },
            config = AdSdkFactory.createAdConfig(AdPosition.AD_I_CONNECTED.ordinal))
        assertTrue(waitFor(5) { "next" in steps })
        // Sorted because the two callbacks may come in either order; "direct=false" sorts before
        // "next".
        assertEquals(listOf("direct=false", "next"), steps.sorted())
        // After the pooled show, the stored interstitial state reads disabled.
        assertEquals(false, AdDataStore.getInterstitialState().isEnabled)

        steps.clear()
        CacheRegistry.getCacheForPlace(AdPosition.AD_I_PARALLEL_CACHE.ordinal).destroy()
        CacheRegistry.getCacheForPlace(AdPosition.AD_I_PARALLEL_CACHE_2.ordinal).destroy()
        SplashAdManager.loadAdWithCache(activity, AdPosition.AD_I_CONNECTED.ordinal,
            onNext = { steps += "next" }, onDirectLoadAd = { steps += "direct=$it" },
            config = AdSdkFactory.createAdConfig(AdPosition.AD_I_CONNECTED.ordinal))
        // With no pooled ad, onNext comes before onDirectLoadAd(true), and both have run by the
        // time loadAdWithCache returns, since no wait precedes this check.
        assertEquals(listOf("next", "direct=true"), steps)
    }
}
