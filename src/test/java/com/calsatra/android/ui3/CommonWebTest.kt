package com.calsatra.android.ui3

import android.app.Application
import android.content.Intent
import android.view.View
import android.webkit.WebView
import androidx.appcompat.app.AlertDialog
import androidx.test.core.app.ApplicationProvider
import com.calsatra.android.R
import com.calsatra.android.privacy.PrivacyHelper
import com.calsatra.android.routing.ActivityRouter
import com.calsatra.stubserver.LocalServers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/** F13: the web page viewer shows the terms or the privacy policy; from the policy the user can withdraw consent. */
@RunWith(RobolectricTestRunner::class)
class CommonWebTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun servers() {
            LocalServers.start()
        }
    }

    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Test
    fun policyPageLoadsAndWithdrawingConsentLeavesForTheMainScreen() {
        val terms = Robolectric.buildActivity(CommonWebActivity::class.java,
            Intent(app, ActivityRouter.getCommonWebActivityClass()).putExtra("src", 1)).setup().get()
        assertEquals(CommonWebActivity.getTermsUrl(), shadowOf(terms.findViewById<WebView>(R.id.webView)).lastLoadedUrl)

        PrivacyHelper.setPrivacyAgreed(app, true)
        val policy = Robolectric.buildActivity(CommonWebActivity::class.java,
            Intent(app, ActivityRouter.getCommonWebActivityClass()).putExtra("src", 0)).setup().get()
        assertEquals(CommonWebActivity.getPrivacyUrl(), shadowOf(policy.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
        val withdraw = policy.findViewById<View>(R.id.take_survey_button)
        assertEquals(View.VISIBLE, withdraw.visibility)
        withdraw.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertFalse(PrivacyHelper.checkAgreed(app))
        val main = shadowOf(app).nextStartedActivity
        assertEquals(ActivityRouter.getAppMainActivityClass().name, main.component?.className)
        assertTrue(main.getBooleanExtra("exit", false))
    }
}
