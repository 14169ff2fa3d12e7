package com.calsatra.android.ui.activity

import android.app.Activity
import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.brilano.sdk.core.api.ATSDK
import com.calsatra.admobad.AdDataStore
import com.calsatra.android.adgate.AdGate
import com.calsatra.android.ads.AdSdkFactory
import com.calsatra.android.ads.CacheRegistry
import com.calsatra.android.ads.SplashAdManager
import com.calsatra.android.ads3.AdPosition
import com.calsatra.android.privacy.PrivacyHelper
import com.galtenor.kxqp.util.DynamicInfoUtil
import com.google.android.gms.ads.MobileAds
import com.landerex.App
import com.landerex.ServersTest
import com.landerex.StartDriver
import com.landerex.ui.fragment.MainScreen
import com.unity3d.mediation.LevelPlay
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** A9: at a cold launch the promotion page of servers.json's promotion (image preloaded earlier) opens once the app-open ad closed. */
@RunWith(RobolectricTestRunner::class)
class PromotionLaunchTest : ServersTest() {
    @Test
    fun coldLaunchOpensThePromotionAfterTheAppOpenAd() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        PrivacyHelper.setPrivacyAgreed(app, true)
        assertNotNull(StartDriver().run({ it is AppMainActivity })) // fetches the promotion and preloads its image
        assertTrue(MainScreen.waitFor { DynamicInfoUtil.configText.isNotEmpty() }) // and stores the bidding socket's address

        AdDataStore.setCountOne(app, 5) // launches counted before
        AdDataStore.setAdEnabled(true) // consent given
        val pool = AdPosition.AD_I_PARALLEL_CACHE // the app-open ad comes ready from the pool (the splash refills it too)
        assertTrue(MainScreen.waitFor { !pool.cacheFlag.get() })
        MobileAds.fillNextLoad(); LevelPlay.fillNextLoad(); ATSDK.fillNextLoad()
        SplashAdManager.requestCache(Robolectric.buildActivity(Activity::class.java).setup().get(), pool.ordinal, "test")
        assertTrue(MainScreen.waitFor { CacheRegistry.getCacheForPlace(pool.ordinal).getLoadedCaches().isNotEmpty() })
        AdSdkFactory.getAdSdk().clearAdState() // a new process; Robolectric sends no process foreground, so the splash's is sent here
        assertNotNull(StartDriver { a, _ -> if (a is Splash2Activity) (app as App).getAdApp().onMovedToForeground() }.run({ it is PromotionPayActivity }))
        assertTrue(AdSdkFactory.adSdk.getLong(AdGate.getLastShowKey(AdPosition.AD_I_APP_OPEN), 0L) > 0) // the ad showed first
    }
}
