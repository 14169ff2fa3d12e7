/*
 * One test opens the single-plan page with an intent whose price extra names the monthly plan. The
 * store offers the monthly product at $9.99 and pays the next flow. The test expects the order to
 * reach the server's order check, but no verification is ever registered for GPA.d4. So once
 * loading ends, the page must stay open and the user must not be VIP.
 */
package com.calsatra.android.ui.activity

import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.test.core.app.ApplicationProvider
import com.android.billingclient.api.BillingClient.TestStore
import com.calsatra.android.R
import com.calsatra.android.billing2.SkuDetailsUtil
import com.calsatra.android.store.DataStore2
import com.calsatra.android.vip.VipPurchaseTest.Companion.purchase
import com.calsatra.android.vip.VipPurchaseTest.Companion.tap
import com.calsatra.android.vip.VipPurchaseTest.Companion.unpaid
import com.calsatra.android.vip.VipPurchaseTest.Companion.waitFor
import com.calsatra.android.vip.VipPurchaseTest.Companion.yearPlan
import com.calsatra.stubserver.LocalServers
import com.landerex.ServersTest
import com.landerex.StartDriver
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** D4: the single-plan page sells the plan its intent names; nothing on offer starts no purchase. */
@RunWith(RobolectricTestRunner::class)
class VIPFeatureTest : ServersTest() {
    @Test
    fun monthlyPlanIsPricedAndItsPurchaseReported() {
        unpaid()
        val intent = Intent(ApplicationProvider.getApplicationContext(), VIPFeatureActivity::class.java)
            .putExtra("extra_s_vip_root", "test").putExtra("extra_s_price", "price_monthly")

        val month = SkuDetailsUtil.getMonthDay3ProductId(null)
        // yearPlan only builds a subscription ProductDetails; here it carries the monthly id and
        // price, so the page can show $9.99 only if it picked the monthly product.
        TestStore.offer(yearPlan(month, "$9.99"))
        TestStore.payNextFlow(purchase("GPA.d4", month))
        val page = Robolectric.buildActivity(VIPFeatureActivity::class.java, intent).setup().get()
        waitFor { StartDriver.texts(page).any { "$9.99" in it } }
        // This advances the main looper's clock another second after the price shows, before the
        // throttled tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        tap(page.findViewById(R.id.tv_start_free_trial))
        // records lists the requests the local server received on that path; the wait ends once
        // one of them names this order.
        waitFor { LocalServers.records("gp_checkorder").any { "GPA.d4" in it } }
        // Asserting only after loading clears makes sure the refused check's outcome has been
        // handled.
        waitFor { !DataStore2.showLoading }
        assertFalse(page.isFinishing)
        assertFalse(DataStore2.isVipCheckPassed())
    }
}
