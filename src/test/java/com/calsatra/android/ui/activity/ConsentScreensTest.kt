/*
 * Robolectric tests for the stand-alone consent screen and the guide screen, each starting with
 * the privacy flag cleared so the agree tap's effect can be seen. The consent test presses back,
 * which brings up a quit dialog. It declines the dialog with its negative button, then taps agree
 * and expects the flag stored and Splash2Activity started. The guide test agrees the same way,
 * then hosts GuidePageFragment in a bare AppCompatActivity and offers a year product through
 * BillingClient.TestStore. It waits for the price to show, then queues a purchase for the trial
 * button and follows the order to the gp_checkorder records while the VIP check stays unpassed.
 */
package com.calsatra.android.ui.activity

import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.test.core.app.ApplicationProvider
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.calsatra.android.R
import com.calsatra.android.billing2.SkuDetailsUtil
import com.calsatra.android.privacy.PrivacyHelper
import com.calsatra.android.store.DataStore2
import com.calsatra.android.ui.fragment.GuidePageFragment
import com.calsatra.stubserver.LocalServers
import com.landerex.ServersTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

/** A7 the stand-alone consent screen, A10 the guide screen and its pages. */
@RunWith(RobolectricTestRunner::class)
class ConsentScreensTest : ServersTest() {
    /**
     * The Application both tests pass to PrivacyHelper and SkuDetailsUtil.
     */
    private val app = ApplicationProvider.getApplicationContext<Application>()

    /**
     * Moves the main looper's clock ahead by the given seconds (one by default) and runs every
     * task that falls due in that span.
     */
    private fun idle(seconds: Long = 1) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    /**
     * Polls up to 400 times: each round sleeps 25 ms of real time for worker threads and then
     * idles the looper one second. That gives about 10 s real and 400 s looper time before the
     * final assert fails with "timed out".
     */
    private fun waitFor(done: () -> Boolean) {
        repeat(400) { if (done()) return; Thread.sleep(25); idle() }
        assertTrue("timed out", done())
    }

    @Test
    fun agreeingOnTheConsentScreenStoresItAndGoesToTheSplash() {
        // Starting unagreed means the true value read later can only come from the agree tap.
        PrivacyHelper.setPrivacyAgreed(app, false)
        val page = Robolectric.buildActivity(AgreementActivity::class.java).setup().get()
        // Back does not finish the consent page; it raises the quit dialog read below.
        page.onBackPressedDispatcher.onBackPressed()
        val quit = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(quit.isShowing)
        // The negative button keeps the user here: the dialog closes and the page is not
        // finishing.
        quit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        idle()
        assertFalse(quit.isShowing)
        assertFalse(page.isFinishing)

        // Moves the clock 2 s past the earlier click so the agree click is not dropped by a click
        // throttle.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2))
        page.findViewById<View>(R.id.widget_agreement_dialog_agree_btn).performClick()
        idle()
        assertTrue(PrivacyHelper.checkAgreed(app))
        // nextStartedActivity pops the start intent recorded on this activity, so a second read
        // would not see it again.
        assertEquals(Splash2Activity::class.java.name, shadowOf(page).nextStartedActivity.component?.className)
    }

    @Test
    fun guideStoresTheAgreementAndItsPageSellsTheTrialYear() {
        PrivacyHelper.setPrivacyAgreed(app, false)
        val guide = Robolectric.buildActivity(GuideActivity::class.java).setup().get()
        // Unlike the consent page, no dialog or idle sits between this tap and the stored flag
        // checked next.
        guide.findViewById<View>(R.id.tv_agree_and_continue).performClick()
        assertTrue(PrivacyHelper.checkAgreed(app))
        assertEquals(Splash2Activity::class.java.name, shadowOf(guide).nextStartedActivity.component?.className)

        // Clears earlier offers and queued purchases and marks the user unpaid, so only this
        // test's offer and purchase apply.
        BillingClient.TestStore.reset()
        DataStore2.setVipPurchased(false)
        val year = SkuDetailsUtil.getYearDay3BaseSku(app)
        // One subscription offer, tagged "trial", with a single pricing phase whose formatted
        // price "$49.99" is what the price view must show.
        BillingClient.TestStore.offer(ProductDetails(year, BillingClient.ProductType.SUBS, null,
            listOf(ProductDetails.SubscriptionOfferDetails("trial", ProductDetails.PricingPhases(
                listOf(ProductDetails.PricingPhase("$49.99", 49_990_000L, "USD")))))))
        val host = Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity::class.java).setup().get()
        // commitNow attaches the fragment synchronously, so its views can be looked up on the host
        // right away.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, GuidePageFragment()).commitNow()
        val price = host.findViewById<TextView>(R.id.tv_price)
        // The price arrives after an asynchronous product query, so it is awaited rather than read
        // once.
        waitFor { "49.99" in price.text }

        // Queues the purchase the next billing flow returns; the JSON carries the order ID,
        // product, token, the current time and purchaseState 1.
        BillingClient.TestStore.payNextFlow(Purchase("""{"orderId":"GPA.g1","productId":"$year","purchaseToken":"t-g1","purchaseTime":${System.currentTimeMillis()},"purchaseState":1}""", "sig"))
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2))
        host.findViewById<View>(R.id.btn_start_trial).performClick()
        // The order ID reaching the gp_checkorder records shows the purchase was sent for
        // checking.
        waitFor { LocalServers.records("gp_checkorder").any { "GPA.g1" in it } }
        // No verifyPurchase is registered for GPA.g1 here, and the VIP check stays unpassed.
        assertFalse(DataStore2.isVipCheckPassed())
    }
}
