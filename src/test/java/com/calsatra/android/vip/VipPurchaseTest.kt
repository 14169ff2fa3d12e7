package com.calsatra.android.vip

import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.test.core.app.ApplicationProvider
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.calsatra.android.R
import com.calsatra.android.billing2.BillingManager
import com.calsatra.android.billing2.SkuDetailsUtil
import com.calsatra.android.common.CommonUtil
import com.calsatra.android.store.DataStore2
import com.calsatra.android.ui.activity.VipActivity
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
import java.time.Duration

/** D1: the VIP page sells the year plan through BillingManager; VIP comes only once the server verifies it. */
@RunWith(RobolectricTestRunner::class)
class VipPurchaseTest : ServersTest() {
    companion object {
        fun yearPlan(id: String = SkuDetailsUtil.getYearProductId(null), price: String = "$49.99") = ProductDetails(
            id, BillingClient.ProductType.SUBS, null,
            listOf(ProductDetails.SubscriptionOfferDetails("offer-$id",
                ProductDetails.PricingPhases(listOf(ProductDetails.PricingPhase(price, 49_990_000L, "USD")))))
        )

        /** An empty store, no orders on the server, and no VIP of any kind. */
        fun unpaid() {
            BillingClient.TestStore.reset()
            LocalServers.orders.clear()
            DataStore2.setVipPurchased(false)
            DataStore2.setVipFreeType(0)
            DataStore2.setAdFlag(false)
        }

        /** The store pays the next purchase flow of the year plan as [orderId], and the server has verified it (30 days). */
        fun payYearVerified(orderId: String) {
            val year = SkuDetailsUtil.getYearProductId(null)
            BillingClient.TestStore.offer(yearPlan(year))
            BillingClient.TestStore.payNextFlow(purchase(orderId, year))
            LocalServers.verifyPurchase(orderId, year, System.currentTimeMillis() + 30L * 86_400_000L)
        }

        fun purchase(orderId: String, productId: String) = Purchase(
            """{"orderId":"$orderId","productId":"$productId","purchaseToken":"token-$orderId","purchaseTime":${System.currentTimeMillis()},"purchaseState":1,"autoRenewing":true}""",
            "sig"
        )

        /** Taps a view once the app's shared tap throttle (CommonUtil.isThrottled) has let a tap through and rested. */
        fun tap(view: View) {
            repeat(3) {
                CommonUtil.isThrottled()
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
            }
            view.performClick()
        }

        fun waitFor(seconds: Int = 20, done: () -> Boolean) {
            repeat(seconds * 20) {
                if (done()) return
                Thread.sleep(25)
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            }
            assertTrue("timed out", done())
        }
    }

    @Test
    fun yearPlanPurchaseIsReportedAndCountsOnlyOnceVerified() {
        unpaid()
        val year = SkuDetailsUtil.getYearProductId(null)
        val intent = Intent(ApplicationProvider.getApplicationContext(), VipActivity::class.java)
            .putExtra("EXTRA_I_FREE_TRY_TYPE", 2).putExtra("extra_s_vip_root", "test")

        BillingClient.TestStore.offer(yearPlan())
        BillingClient.TestStore.payNextFlow(purchase("GPA.d1", year))
        val page = Robolectric.buildActivity(VipActivity::class.java, intent).setup().get()
        val fragment = page.supportFragmentManager.findFragmentById(R.id.pay_fragment) as VipPayFragment
        waitFor { fragment.isSkuLoaded() }
        tap(page.findViewById<View>(R.id.tv_plan_title).parent as View)
        // A refused check is asked once more before the purchase counts as failed.
        waitFor { LocalServers.records("gp_checkorder").count { "GPA.d1" in it } == 2 }
        waitFor { !DataStore2.showLoading }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertFalse(page.isFinishing)
        assertFalse(DataStore2.isVipCheckPassed())

        // Once the store's server has verified the order, the next purchase check makes the user VIP.
        LocalServers.verifyPurchase("GPA.d1", year, System.currentTimeMillis() + 30L * 86_400_000L)
        var owned: Purchase? = null
        BillingManager.getInstance().queryPurchase({ _, p -> owned = p }, onceApiStatistic = false)
        waitFor { owned != null }
        assertEquals("GPA.d1", owned!!.orderId)
        assertTrue(DataStore2.isVipCheckPassed())
    }
}
