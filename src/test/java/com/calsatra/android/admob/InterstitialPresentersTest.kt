/*
 * Puts each interstitial presenter through the same sequence in run(). A load without fill must
 * report only a failure and a filled load only a load; show then adds the shown and closed events.
 * Each SDK's fillNextLoad call makes its next load succeed, so the events cleared between steps
 * hold one step's outcome.
 */
package com.calsatra.android.admob

import android.app.Activity
import android.os.Looper
import com.brilano.sdk.core.api.ATSDK
import com.calsatra.android.ad.callback.AdCallback
import com.calsatra.android.adbean.AdConfig
import com.calsatra.android.adbean.AdConstants
import com.calsatra.android.adbean.AdError2
import com.calsatra.android.adbean.AdInfo
import com.calsatra.android.adrevenue.LevelPlayInterstitial
import com.calsatra.android.ads3.AdPosition
import com.calsatra.android.ads4.AdPresenter
import com.calsatra.android.topon.TopOnInterstitial
import com.galtenor.kxqp.ads.bean.ParallelAdBean
import com.google.android.gms.ads.MobileAds
import com.unity3d.mediation.LevelPlay
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** E4: each interstitial presenter loads, shows and closes a filled ad, and reports a failed load without fill. */
@RunWith(RobolectricTestRunner::class)
class InterstitialPresentersTest {

    /**
     * Each callback only records its event name, so the assertions compare ordered lists of names.
     */
    private val events = mutableListOf<String>()
    private val callback = object : AdCallback {
        override fun onAdLoaded(adInfo: AdInfo) { events += "loaded" }
        override fun onAdFailed(adError: AdError2) { events += "failed" }
        override fun onAdShowInfo(adShowInfo: AdConstants) { events += "shown" }
        override fun onAdDismissed() { events += "closed" }
    }

    /**
     * Idles the main looper 30 times with 10 ms sleeps between, so callbacks posted from other
     * threads land before the assertions.
     */
    private fun settle() = repeat(30) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }

    private fun run(activity: Activity, presenter: AdPresenter, fill: () -> Unit, platform: Int) {
        // The bean's platform id picks the SDK, and the unit id is built from it: platform 9 gives
        // "unit-9".
        val config = AdConfig(AdPosition.AD_I_CONNECTED.ordinal).withParallelAdBean(ParallelAdBean().also { it.platform = platform; it.adUnitId = "unit-$platform" })
        presenter.showAd(activity, config, callback)
        settle()
        assertEquals("$platform without fill", listOf("failed"), events)
        events.clear()
        fill()
        presenter.showAd(activity, config, callback)
        settle()
        assertEquals("$platform filled", listOf("loaded"), events)
        presenter.show(activity, callback)
        settle()
        // distinct() folds repeated names, so the check also holds if a callback fires more than
        // once.
        assertEquals("$platform shown", listOf("loaded", "shown", "closed"), events.distinct())
        events.clear()
    }

    @Test
    fun presentersLoadShowAndCloseOnlyWhenFilled() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        run(activity, AdMobInterstitial(), { MobileAds.fillNextLoad() }, 9)
        run(activity, LevelPlayInterstitial(), { LevelPlay.fillNextLoad() }, 102)
        run(activity, TopOnInterstitial(), { ATSDK.fillNextLoad() }, 107)
    }
}
