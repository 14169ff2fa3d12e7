/*
 * Runs the whole app start with an attribution given by the test. It then waits until the stored
 * strategy label is filled. The label must be the strategy that the local server's list gives for
 * the attributed campaign.
 */
package com.calsatra.android.strategy

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.calsatra.android.privacy.PrivacyHelper
import com.calsatra.android.store.DataStore2
import com.calsatra.android.ui.activity.AppMainActivity
import com.calsatra.stubserver.LocalServers
import com.landerex.StartDriver
import com.landerex.ui.fragment.MainScreen
import com.tenjin.android.TenjinSDK
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** G8: at start the install's attribution (given here by the test) selects its campaign's strategy from the server's list. */
@RunWith(RobolectricTestRunner::class)
class AttributionStrategyTest {
    @Test
    fun theAttributedCampaignSelectsItsStrategy() {
        // This class does not extend ServersTest, so it starts the local servers itself.
        LocalServers.start()
        PrivacyHelper.setPrivacyAgreed(ApplicationProvider.getApplicationContext<Application>(), true)
        // The next attribution TenjinSDK reports will carry these campaign fields.
        TenjinSDK.attributeNext(mapOf("ad_network" to "tiktok", "remote_campaign_id" to "spring-campaign", "campaign_name" to "spring"))
        // StartDriver runs the start until the predicate matches an activity; a null result would
        // mean AppMainActivity was never reached.
        assertNotNull(StartDriver().run({ it is AppMainActivity }))
        // The strategy is chosen asynchronously after start, so the test waits for a non-empty
        // label.
        MainScreen.waitFor { DataStore2.attrStrategyLabel.value.isNotEmpty() }
        assertEquals("spring_offer", DataStore2.attrStrategyLabel.value)
    }
}
