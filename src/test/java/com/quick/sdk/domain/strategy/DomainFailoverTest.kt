package com.quick.sdk.domain.strategy

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.calsatra.android.model.FeedbackRequest
import com.calsatra.android.privacy.PrivacyHelper
import com.calsatra.android.retrofit.RetrofitManager
import com.calsatra.android.ui.activity.AppMainActivity
import com.calsatra.stubserver.LocalServers
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.landerex.StartDriver
import com.quick.sdk.domain.strategy.v2.EngineSwitch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** H2: when the API host fails, the domain strategy moves the request to the host's next target (Bake), which the setting points at the stand-in. */
@RunWith(RobolectricTestRunner::class)
class DomainFailoverTest {
    @Test
    fun aFailingApiHostMovesToItsNextTarget() = runBlocking {
        LocalServers.start()
        PrivacyHelper.setPrivacyAgreed(ApplicationProvider.getApplicationContext<Application>(), true)
        assertNotNull(StartDriver().run({ it is AppMainActivity }))
        // The engine's own remote switch makes the main host fail.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf("domain_strategy_test_switches" to """{"simulate_main_fail":true}"""))
        EngineSwitch.refreshConfigs()

        RetrofitManager.apiService.submitFeedback("dXNlcjE=", FeedbackRequest("browser", "DE", 0, "Frankfurt", "slow"))

        assertTrue(LocalServers.records("accnode_feedback").single().contains("Frankfurt"))
    }
}
