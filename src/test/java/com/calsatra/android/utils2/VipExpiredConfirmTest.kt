package com.calsatra.android.utils2

import android.widget.TextView
import androidx.startup.InitializationProvider
import com.calsatra.android.R
import com.calsatra.android.billing2.SkuDetailsUtil
import com.calsatra.android.purchase.PurchaseAcknowledger
import com.calsatra.android.store.DataStore2
import com.calsatra.android.vip.VipPurchaseTest.Companion.purchase
import com.calsatra.android.vip.VipPurchaseTest.Companion.unpaid
import com.calsatra.stubserver.LocalServers
import com.landerex.ServersTest
import com.landerex.ui.fragment.MainScreen
import com.landerex.ui.fragment.MainScreen.waitFor
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** D8: a subscription that lapses while the app is in the background shows the expired dialog, with its prices, when the user comes back. */
@RunWith(RobolectricTestRunner::class)
class VipExpiredConfirmTest : ServersTest() {
    @Test
    fun lapsedSubscriptionShowsTheExpiredDialogAtTheNextResume() {
        unpaid()
        // A device creates the manifest's providers (androidx.startup starts ProcessLifecycleOwner); Robolectric does not.
        Robolectric.setupContentProvider(InitializationProvider::class.java)
        MainScreen.open()
        val year = SkuDetailsUtil.getYearProductId(null)
        PurchaseAcknowledger().acknowledgePurchase(purchase("GPA.d8e", year), false) {}
        waitFor { LocalServers.orders["GPA.d8e"] != null }
        val end = System.currentTimeMillis() + 10_000L
        LocalServers.verifyPurchase("GPA.d8e", year, end)
        MainScreen.controller.pause().resume()
        assertTrue(waitFor { DataStore2.isVipCheckPassed() && DataStore2.isFront() })
        // The subscription lapses while the app is in the background.
        MainScreen.controller.pause().stop()
        waitFor { System.currentTimeMillis() > end && !DataStore2.isFront() }
        MainScreen.controller.restart().resume()
        assertTrue(waitFor { VipExpiredManager.dialogRef.get()?.let { it.isShowing && it.findViewById<TextView>(R.id.tv_offer_first).text.contains("$") } == true })
    }
}
