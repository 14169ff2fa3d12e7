package com.calsatra.android.ui.activity

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.brilano.sdk.core.api.ATSDK
import com.calsatra.admobad.AdDataStore
import com.calsatra.android.adgate.AdGate
import com.calsatra.android.ads.AdSdkFactory
import com.calsatra.android.ads3.AdPosition
import com.calsatra.android.privacy.PrivacyHelper
import com.calsatra.stubserver.LocalServers
import com.google.android.gms.ads.MobileAds
import com.landerex.App
import com.landerex.StartDriver
import com.unity3d.mediation.LevelPlay
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A9: a cold launch opens the promotion page of servers.json's promotion (image preloaded earlier); as the splash left through an ad, once it closed. */
@RunWith(RobolectricTestRunner::class)
class PromotionLaunchTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun servers() {
            LocalServers.start()
        }
    }

    @Test
    fun coldLaunchOpensThePromotionAlsoAfterTheAppOpenAd() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        PrivacyHelper.setPrivacyAgreed(app, true)
        assertNotNull(StartDriver().run({ it is AppMainActivity })) // fetches the promotion and preloads its image

        AdDataStore.setCountOne(app, 5) // launches counted before
        AdDataStore.setAdEnabled(true) // consent given
        MobileAds.fillNextLoad(); LevelPlay.fillNextLoad(); ATSDK.fillNextLoad()
        AdSdkFactory.getAdSdk().clearAdState() // a new process; Robolectric sends no process foreground, so the splash's is sent here
        assertNotNull(StartDriver { a, _ -> if (a is Splash2Activity) (app as App).getAdApp().onMovedToForeground() }.run({ it is PromotionPayActivity }))
        assertTrue(AdSdkFactory.adSdk.getLong(AdGate.getLastShowKey(AdPosition.AD_I_APP_OPEN), 0L) > 0) // it waited for the ad
    }
}
