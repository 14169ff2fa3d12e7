package com.calsatra.android.vip

import android.view.View
import com.calsatra.android.R
import com.calsatra.android.store.DataStore2
import com.calsatra.android.ui.activity.VipActivity
import com.calsatra.android.vip.VipPurchaseTest.Companion.tap
import com.calsatra.android.vip.VipPurchaseTest.Companion.waitFor
import com.landerex.ServersTest
import com.landerex.StartDriver
import com.landerex.ui.fragment.MainScreen
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** D1: the crown's pay page lists the store's plans with prices; paying, which the user cannot do here, fails and the user stays free. */
@RunWith(RobolectricTestRunner::class)
class PayUnpaidTest : ServersTest() {
    @Test
    fun crownPagePricesPlansAndPayingEndsUnpaid() {
        val main = MainScreen.open()
        main.findViewById<View>(R.id.btn_free_trial).performClick()
        val page = Robolectric.buildActivity(VipActivity::class.java, MainScreen.started(VipActivity::class.java)).setup().get()
        waitFor { StartDriver.texts(page).any { "$49.99" in it } }

        tap(page.findViewById<View>(R.id.tv_plan_title).parent as View)
        // The store ends the flow failed: the app's own failure toast, and the page stays open.
        waitFor { ShadowToast.getTextOfLatestToast() == page.getString(com.kxqp.pay.R.string.d) }
        assertFalse(page.isFinishing)
        assertFalse(DataStore2.isVipCheckPassed())
    }
}
