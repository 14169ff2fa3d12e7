package com.calsatra.android.ui.activity

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.brilano.sdk.core.api.ATSDK
import com.calsatra.admobad.AdDataStore
import com.calsatra.android.privacy.PrivacyHelper
import com.calsatra.stubserver.LocalServers
import com.google.android.gms.ads.MobileAds
import com.landerex.StartDriver
import com.unity3d.mediation.LevelPlay
import org.junit.Assert.assertNotNull
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A9: a cold launch opens the promotion page of servers.json's promotion (image preloaded earlier). */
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
    fun coldLaunchOpensThePromotion() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        PrivacyHelper.setPrivacyAgreed(app, true)
        assertNotNull(StartDriver().run({ it is AppMainActivity })) // fetches the promotion and preloads its image

        AdDataStore.setCountOne(app, 5) // launches counted before
        AdDataStore.setAdEnabled(true) // consent given
        MobileAds.fillNextLoad(); LevelPlay.fillNextLoad(); ATSDK.fillNextLoad()
        assertNotNull(StartDriver().run({ it is PromotionPayActivity }))
    }
}
