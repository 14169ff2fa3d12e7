/*
 * Shows one filled interstitial per presenter and collects the revenue each reports through
 * onAdPaid. It then reads the AdRevenue events that the TikTok tracker handed to TikTokBusinessSdk
 * after the start mark. showFilled shows the ad from inside onAdLoaded, so one showAd call drives
 * load, show and payment.
 */
package com.calsatra.android.adrevenue

import android.app.Activity
import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.brilano.sdk.core.api.ATSDK
import com.calsatra.android.ad.callback.AdCallback
import com.calsatra.android.adbean.AdConfig
import com.calsatra.android.adbean.AdInfo
import com.calsatra.android.adbean.AdRevenue
import com.calsatra.android.admob.AdMobInterstitial
import com.calsatra.android.ads.PriceConverter
import com.calsatra.android.ads3.AdPosition
import com.calsatra.android.ads4.AdPresenter
import com.calsatra.android.tiktok.TiktokEventsConfig
import com.calsatra.android.tiktok.TiktokTracker
import com.calsatra.android.topon.TopOnInterstitial
import com.galtenor.kxqp.ads.bean.ParallelAdBean
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.MobileAds
import com.tiktok.TikTokBusinessSdk
import com.unity3d.mediation.LevelPlay
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** E7: a shown LevelPlay or TopOn ad reports its (zero) revenue, an AdMob ad its fill's value, to the show callback and to the ad-revenue tracker. */
@RunWith(RobolectricTestRunner::class)
class AdRevenueReportTest {

    private fun settle() = repeat(30) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }

    private fun showFilled(activity: Activity, presenter: AdPresenter, platform: Int): List<AdRevenue> {
        val paid = mutableListOf<AdRevenue>()
        val callback = object : AdCallback {
            override fun onAdLoaded(adInfo: AdInfo) { presenter.show(activity, this) }
            override fun onAdPaid(adPaidInfo: AdRevenue) { paid += adPaidInfo }
        }
        val bean = ParallelAdBean().also { it.platform = platform; it.adUnitId = "unit-$platform" }
        presenter.showAd(activity, AdConfig(AdPosition.AD_I_CONNECTED.ordinal).withParallelAdBean(bean), callback)
        settle()
        return paid
    }

    @Test
    fun shownAdsReportRevenueToTheTracker() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        // The tracker is set up before any ad is shown so their revenue events reach the SDK;
        // settle lets queued init work run.
        TiktokTracker.init(app, TiktokEventsConfig("com.calsatra.android", "tt-app", "tt-secret", autoStartTrack = true))
        settle()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Events recorded before this point are dropped later, so only these shows' events are
        // checked.
        val before = TikTokBusinessSdk.events.size

        LevelPlay.fillNextLoad()
        assertEquals(listOf(0.0), showFilled(activity, LevelPlayInterstitial(), 102).map { it.revenue })
        ATSDK.fillNextLoad()
        assertEquals(listOf(0.0), showFilled(activity, TopOnInterstitial(), 107).map { it.revenue })
        // The callback gets PriceConverter.fromTenths of 1,250,000, while the tracker event below
        // carries 1,250,000 as it is.
        MobileAds.fillNextLoad(AdValue(1, "USD", 1_250_000L))
        assertEquals(listOf(PriceConverter.fromTenths(1_250_000L)), showFilled(activity, AdMobInterstitial(), 9).map { it.revenue })

        val revenue = TikTokBusinessSdk.events.drop(before).filter { it.eventName == "AdRevenue" }.map { it.properties }
        // Three events in show order: LevelPlay's as ironsource_sdk, then TopOn's and AdMob's both
        // as admob_sdk.
        assertEquals(listOf("ironsource_sdk", "admob_sdk", "admob_sdk"), revenue.map { it.getString("device_ad_mediation_platform") })
        assertEquals(1_250_000L, revenue[2].getLong("value"))
        assertEquals("unit-102", revenue[0].getString("ad_unit"))
        // TopOn's group name is its unit id with "Topon_" in front: "Topon_unit-107".
        assertEquals("Topon_unit-107", revenue[1].getString("mediation_group_name"))

        // No fillNextLoad precedes this show, so nothing loads; no revenue reaches the callback
        // and no AdRevenue event is added.
        assertEquals(emptyList<AdRevenue>(), showFilled(activity, LevelPlayInterstitial(), 102))
        assertEquals(revenue.size, TikTokBusinessSdk.events.drop(before).count { it.eventName == "AdRevenue" })
    }
}
