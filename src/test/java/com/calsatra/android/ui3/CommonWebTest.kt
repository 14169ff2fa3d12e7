/*
 * One test opens the main screen and then the web viewer twice, with src 1 for the terms and src 0
 * for the privacy policy, and checks the URL each one loads. On the policy page it taps the
 * visible withdraw button and confirms the dialog. It then expects consent to be cleared and all
 * three activities to be finishing. It also expects an intent to the main activity carrying
 * exit=true, which closes a newly created main activity at once.
 */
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
import com.calsatra.android.ui.activity.AppMainActivity
import com.landerex.ServersTest
import com.landerex.ui.fragment.MainScreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/** F13: the web page viewer shows the terms or the privacy policy; from the policy the user can withdraw consent. */
@RunWith(RobolectricTestRunner::class)
class CommonWebTest : ServersTest() {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Test
    fun policyPageLoadsAndWithdrawingConsentClosesTheApp() {
        val main = MainScreen.open()
        val terms = Robolectric.buildActivity(CommonWebActivity::class.java,
            Intent(app, ActivityRouter.getCommonWebActivityClass()).putExtra("src", 1)).setup().get()
        assertEquals(CommonWebActivity.getTermsUrl(), shadowOf(terms.findViewById<WebView>(R.id.webView)).lastLoadedUrl)

        val policy = Robolectric.buildActivity(CommonWebActivity::class.java,
            Intent(app, ActivityRouter.getCommonWebActivityClass()).putExtra("src", 0)).setup().get()
        assertEquals(CommonWebActivity.getPrivacyUrl(), shadowOf(policy.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
        val withdraw = policy.findViewById<View>(R.id.take_survey_button)
        assertEquals(View.VISIBLE, withdraw.visibility)
        withdraw.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Idling runs the work posted by the dialog's confirm before the results are checked.
        ShadowLooper.idleMainLooper()
        assertFalse(PrivacyHelper.checkAgreed(app))
        assertTrue(main.isFinishing && terms.isFinishing && policy.isFinishing)
        // started returns the intent last started for that class; !! fails the test if there is
        // none.
        val exit = MainScreen.started(ActivityRouter.getAppMainActivityClass())!!
        assertTrue(exit.getBooleanExtra("exit", false))
        // The main screen is finishing, so the system makes a new one for the intent: it finishes at once.
        assertTrue(Robolectric.buildActivity(AppMainActivity::class.java, exit).create().get().isFinishing)
    }
}
