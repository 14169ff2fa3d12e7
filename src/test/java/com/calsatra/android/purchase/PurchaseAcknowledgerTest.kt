/*
 * Acknowledges purchases through PurchaseAcknowledger and reads the response code its callback
 * receives. An order the local server has not verified gets code 6, is recorded as a gp_checkorder
 * request and leaves the user without VIP. After the server verifies it with a 30-day expiry, the
 * same order gets 0, the billing library's OK code, and turns on VIP with exactly that expiry. A
 * one-time product id is recorded under gp_purchase_inapp instead.
 */
package com.calsatra.android.purchase

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.calsatra.android.app.PurchaseReporter
import com.calsatra.android.billing2.SkuDetailsUtil
import com.calsatra.android.model.PurchaseDataResponse
import com.calsatra.android.store.DataStore2
import com.calsatra.android.vip.VipPurchaseTest.Companion.purchase
import com.calsatra.android.vip.VipPurchaseTest.Companion.unpaid
import com.calsatra.android.vip.VipPurchaseTest.Companion.waitFor
import com.calsatra.stubserver.LocalServers
import com.android.billingclient.api.Purchase
import com.landerex.ServersTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** D7: purchases are checked with the server (subscriptions and one-time products apart) and orders reported. */
@RunWith(RobolectricTestRunner::class)
class PurchaseAcknowledgerTest : ServersTest() {
    private fun acknowledge(purchase: Purchase): Int {
        // -1 means no answer yet, and waitFor polls until the callback replaces it.
        var code = -1
        PurchaseAcknowledger().acknowledgePurchase(purchase, false) { code = it.responseCode }
        waitFor { code != -1 }
        return code
    }

    @Test
    fun serverDecidesTheVipAndTheReportCarriesTheOrder() {
        unpaid()
        val year = SkuDetailsUtil.getYearProductId(null)
        assertEquals(6, acknowledge(purchase("GPA.d7", year)))
        assertTrue(LocalServers.records("gp_checkorder").any { "GPA.d7" in it })
        assertFalse(DataStore2.isVipCheckPassed())

        // This is 30 days in milliseconds, counted from now.
        val expireAt = System.currentTimeMillis() + 30L * 86_400_000L
        LocalServers.verifyPurchase("GPA.d7", year, expireAt)
        assertEquals(0, acknowledge(purchase("GPA.d7", year)))
        assertTrue(DataStore2.isVipCheckPassed())
        assertEquals(expireAt, DataStore2.getVipExpiredTime())

        // The in-app prefix plus ".forever" gives a one-time product id rather than a subscription
        // id.
        assertEquals(6, acknowledge(purchase("GPA.d7i", SkuDetailsUtil.getInAppIdPrefix() + ".forever")))
        assertTrue(LocalServers.records("gp_purchase_inapp").any { "GPA.d7i" in it })
    }
}
