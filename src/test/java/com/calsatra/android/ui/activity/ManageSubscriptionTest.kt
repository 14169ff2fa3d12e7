/*
 * Checks the link that ManageSubscriptionActivity's manage button opens. While unpaid, it is the
 * store's generic subscription page. Once a year purchase has gone through BillingManager and
 * LocalServers has verified it, the link names that product and the package. assertOpens builds a
 * fresh page each time and taps repeatedly until the expected link appears, because the page's
 * purchase query answers in real time.
 */
package com.calsatra.android.ui.activity

import android.view.View
import com.android.billingclient.api.BillingClient.TestStore
import com.calsatra.android.R
import com.calsatra.android.billing.PayDetails
import com.calsatra.android.billing2.BillingManager
import com.calsatra.android.billing2.SkuDetailsUtil
import com.calsatra.android.store.DataStore2
import com.calsatra.android.vip.VipPurchaseTest.Companion.purchase
import com.calsatra.android.vip.VipPurchaseTest.Companion.unpaid
import com.calsatra.android.vip.VipPurchaseTest.Companion.waitFor
import com.calsatra.android.vip.VipPurchaseTest.Companion.yearPlan
import com.calsatra.stubserver.LocalServers
import com.landerex.ServersTest
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** D6: manage subscription opens the store's subscription page, for the owned plan once one is verified. */
@RunWith(RobolectricTestRunner::class)
class ManageSubscriptionTest : ServersTest() {
    /** Taps manage until the store link is [expected] (the page's purchase query answers in real time). */
    private fun assertOpens(expected: String) {
        // A fresh page for each check, so it reads the purchase state as it is now.
        val page = Robolectric.buildActivity(ManageSubscriptionActivity::class.java).setup().get()
        var link: String? = null
        // Each poll taps again and keeps the last started link (null while nothing started).
        // runCatching swallows waitFor's timeout, so the assertEquals below reports the link
        // actually seen.
        runCatching { waitFor { page.findViewById<View>(R.id.btn_manage).performClick(); shadowOf(page).nextStartedActivity?.let { link = it.dataString }; link == expected } }
        assertEquals(expected, link)
    }

    @Test
    fun linkNamesTheOwnedPlanOnlyOnceVerified() {
        unpaid()
        assertOpens("https://play.google.com/store/account/subscriptions")

        // A null context is passed, as this lookup is used here.
        val year = SkuDetailsUtil.getYearProductId(null)
        val details = yearPlan(year)
        TestStore.offer(details)
        TestStore.payNextFlow(purchase("GPA.d6", year))
        // The server will accept GPA.d6 with an expiry 30 days ahead: 30 × 86,400,000 ms =
        // 2,592,000,000 ms from now.
        LocalServers.verifyPurchase("GPA.d6", year, System.currentTimeMillis() + 30L * 86_400_000L)
        val host = Robolectric.buildActivity(ManageSubscriptionActivity::class.java).setup().get()
        // The callback is ignored; success is awaited through DataStore2's VIP check instead.
        BillingManager.getInstance().launchBillingFlow(host, "test", PayDetails(details)) { _, _ -> }
        // The second assertOpens only runs after verification, since the sku link is expected only
        // then.
        waitFor { DataStore2.isVipCheckPassed() }
        assertOpens("https://play.google.com/store/account/subscriptions?sku=$year&package=com.calsatra.android")
    }
}
