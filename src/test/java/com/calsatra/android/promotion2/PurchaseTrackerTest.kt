/*
 * Sends the same paid order to onPurchaseResult twice. It checks that the jump callback runs both
 * times, that the refer vip_page is stored for the product, and that the order is reported and its
 * id kept in search history. A restored order is then passed to trackRestoredPurchase, which must
 * clear the reporting flag without reporting the order.
 */
package com.calsatra.android.promotion2

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.calsatra.android.billing.PayDetails
import com.calsatra.android.billing2.SkuDetailsUtil
import com.calsatra.android.store.ComDataStore
import com.calsatra.android.model.PurchaseDataResponse
import com.calsatra.android.store.DataStore2
import com.calsatra.android.vip.VipPurchaseTest.Companion.purchase
import com.calsatra.android.vip.VipPurchaseTest.Companion.waitFor
import com.calsatra.android.vip.VipPurchaseTest.Companion.yearPlan
import com.calsatra.stubserver.LocalServers
import com.landerex.ServersTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** D10: a paid order is tracked once, with its refer, and reported; restored orders not from the store are not. */
@RunWith(RobolectricTestRunner::class)
class PurchaseTrackerTest : ServersTest() {
    @Test
    fun paidOrderIsTrackedOnceAndReported() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val day = SkuDetailsUtil.oneDaySku
        val details = PayDetails(yearPlan(day, "$0.99"))
        val ok = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build()
        var jumped = 0
        // Removing the id first makes the run start from an untracked order, whatever earlier
        // tests left behind.
        ComDataStore.searchHistory.remove("GPA.d10")
        // Both calls are identical and the callback runs for each, so jumped reaches 2.
        repeat(2) {
            PurchaseTracker.onPurchaseResult(app, purchase("GPA.d10", day), details, ok, true, false, "vip_page", "day") { jumped++ }
        }
        assertEquals(2, jumped)
        assertEquals("vip_page", DataStore2.getRefer(app, day))
        waitFor { LocalServers.records("gp_orderreport").any { "GPA.d10" in it } }
        assertTrue("GPA.d10" in ComDataStore.searchHistory)

        // The flag is set beforehand so that its clearing can be observed.
        DataStore2.reportingFlag.set(true)
        PurchaseTracker.trackRestoredPurchase(app, PurchaseDataResponse(0L, 3, 1, 0, "X.d10", day, 1, "USD", 990_000L))
        assertTrue(!DataStore2.reportingFlag.get())
        // Waiting half a second gives any report time to arrive before the test asserts that none
        // names X.d10.
        Thread.sleep(500)
        assertTrue(LocalServers.records("gp_orderreport").none { "X.d10" in it })
    }
}
