/*
 * Three Robolectric tests cover the three-day trial offer. The first clears the store, the server
 * orders and VIP state with unpaid(), then opens the trial page and waits for its price. It then
 * registers a verified order on the local server, queues a paid store flow and taps start, and
 * expects the page to close with the user VIP. The second checks that
 * AutoResizeTextView.autoResize still returns when the horizontal padding is wider than the view.
 * The third checks that a daily counter written on the same day of the month a year ago does not
 * block today's call.
 */
package com.calsatra.android.ui.activity

import android.app.Application
import android.view.View
import com.android.app.widget.AutoResizeTextView
import androidx.test.core.app.ApplicationProvider
import com.android.billingclient.api.BillingClient.TestStore
import com.calsatra.android.R
import com.calsatra.android.billing2.SkuDetailsUtil
import com.calsatra.android.storage2.SmartPrefs
import com.calsatra.android.store.DataStore2
import com.calsatra.android.utils2.DailyCallLimiter
import com.calsatra.android.utils2.PreferenceFile
import com.calsatra.android.vip.VipPurchaseTest.Companion.purchase
import com.calsatra.android.vip.VipPurchaseTest.Companion.tap
import com.calsatra.android.vip.VipPurchaseTest.Companion.unpaid
import com.calsatra.android.vip.VipPurchaseTest.Companion.waitFor
import com.calsatra.stubserver.LocalServers
import com.landerex.ServersTest
import com.landerex.StartDriver
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.Calendar

/** D2: the three-day trial page shows the store's yearly price of the trial plan and buys it; a verified order makes the user VIP. */
@RunWith(RobolectricTestRunner::class)
class Try3DayPayTest : ServersTest() {
    @Test
    fun trialPlanIsShownAndAVerifiedPurchaseClosesThePageAsVip() {
        unpaid()
        // The same product id is given to the server's verification and to the store's purchase,
        // so the order check after payment can match them.
        val trial = SkuDetailsUtil.getYearDay3BaseSku(null)
        val page = Robolectric.buildActivity(Try3DayPayActivity::class.java).setup().get()
        // waitFor polls for up to 20 seconds, idling the main looper 50 ms per round; the page
        // counts as loaded once any of its texts shows the price.
        waitFor { StartDriver.texts(page).any { "$49.99" in it } }

        // This must be registered before the tap so the check made after payment finds a verified
        // order. The expiry is 3 × 86,400,000 ms, three days from now.
        LocalServers.verifyPurchase("GPA.d2", trial, System.currentTimeMillis() + 3L * 86_400_000L)
        TestStore.payNextFlow(purchase("GPA.d2", trial))
        tap(page.findViewById(R.id.tv_start_free_trial))
        waitFor { page.isFinishing }
        assertTrue(DataStore2.isVipCheckPassed())
    }

    @Test
    fun trialTitleNarrowerThanItsPaddingStillSizes() {
        val page = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        // The view is never measured, so its width is 0, and 40 + 40 px of padding leaves it
        // negative room for text.
        val title = AutoResizeTextView(page, null).apply { setPadding(40, 0, 40, 0) }
        val sized = CountDownLatch(1)
        // On a daemon thread, a call that never returns cannot keep the JVM alive; the await below
        // then fails after 10 seconds instead of hanging the run.
        Thread { title.autoResize("Start your free trial", 60); sized.countDown() }.apply { isDaemon = true }.start()
        assertTrue(sized.await(10, TimeUnit.SECONDS))
    }

    @Test
    fun trialPopsOfADayLongAgoDoNotCountOnTheSameDayOfMonthNow() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val action = "cold_launch_try_3day_pop"
        val limit = DailyCallLimiter.coldLaunchLimit()
        // The counter key is built from the day of the month, so a date one year back usually
        // gives today's key, for example "cold_launch_try_3day_pop_last_call_14".
        val lastYear = Calendar.getInstance().apply { add(Calendar.YEAR, -1) }
        SmartPrefs.factory.getInstance(PreferenceFile.SP_COUNTER.fileName).apply {
            putLong("${action}_last_call", lastYear.timeInMillis)
            putInt("${action}_last_call_${lastYear[Calendar.DAY_OF_MONTH]}", limit)
        }
        // The stored count equals the limit, so the call is allowed only if the limiter sees that
        // the last call was not today; first of the returned pair is the allowed flag.
        assertTrue(DailyCallLimiter.checkCallAllowed(app, action, limit).first)
    }
}
