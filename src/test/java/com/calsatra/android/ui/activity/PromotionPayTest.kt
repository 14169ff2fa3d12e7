/*
 * Tests the promotion page against a promotion stored in the package preference file. It offers
 * the promotion's year product at $29.99, opens PromotionPayActivity, and waits until the
 * promotion's text shows with the price filled in. It then queues a purchase and taps buy. It
 * waits for the order to reach gp_checkorder and for loading to end, and expects the page still
 * open and VIP not granted.
 */
package com.calsatra.android.ui.activity

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.android.billingclient.api.BillingClient.TestStore
import com.calsatra.android.R
import com.calsatra.android.billing2.SkuDetailsUtil
import com.calsatra.android.store.DataStore2
import com.calsatra.android.utils2.PreferenceFile
import com.calsatra.android.vip.VipPurchaseTest.Companion.purchase
import com.calsatra.android.vip.VipPurchaseTest.Companion.tap
import com.calsatra.android.vip.VipPurchaseTest.Companion.unpaid
import com.calsatra.android.vip.VipPurchaseTest.Companion.waitFor
import com.calsatra.android.vip.VipPurchaseTest.Companion.yearPlan
import com.calsatra.stubserver.LocalServers
import com.galtenor.kxqp.gs.util.KeyValueStore
import com.landerex.ServersTest
import com.landerex.StartDriver
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** D3: the promotion page prices the promotion's product, and an unverified purchase leaves the user unpaid. */
@RunWith(RobolectricTestRunner::class)
class PromotionPayTest : ServersTest() {
    @Test
    fun promotionProductIsPricedAndBoughtButNotVipUntilVerified() {
        unpaid()
        val app = ApplicationProvider.getApplicationContext<Application>()
        val store = KeyValueStore.getInstance(app, PreferenceFile.PACKAGE.fileName)
        val id = SkuDetailsUtil.getYearProductId(null)
        TestStore.offer(yearPlan(id, "$29.99"))
        // sku_text is a format template; ${'$'} puts a literal dollar sign in the raw string, so
        // "%1$s" filled with "$29.99" gives the "Now $29.99" awaited below.
        store.putString("promotion_info", """{"label":"Spring","start_day":0,"count_down":24,"sku_id":"$id","sku_text":"Now %1${'$'}s","bg_color":"#FF0000"}""")
        val page = Robolectric.buildActivity(PromotionPayActivity::class.java).setup().get()
        // With this stored promotion the page stays open instead of finishing.
        assertFalse(page.isFinishing)
        waitFor { "Now $29.99" in StartDriver.texts(page) }

        TestStore.payNextFlow(purchase("GPA.d3", id))
        tap(page.findViewById(R.id.buy_btn))
        waitFor { LocalServers.records("gp_checkorder").any { "GPA.d3" in it } }
        // Waiting for loading to end lets the check's outcome be applied before the state is read.
        waitFor { !DataStore2.showLoading }
        assertFalse(page.isFinishing)
        // No verifyPurchase is registered for GPA.d3, and the VIP check stays unpassed.
        assertFalse(DataStore2.isVipCheckPassed())
    }
}
