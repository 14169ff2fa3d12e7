package com.calsatra.android.promotion2

import com.calsatra.android.billing2.SkuDetailsUtil
import com.calsatra.android.info.PhoneInfoUser
import com.calsatra.android.utils2.PreferenceFile
import com.calsatra.android.vip.VipPurchaseTest.Companion.unpaid
import com.calsatra.android.vip.VipPurchaseTest.Companion.waitFor
import com.calsatra.stubserver.LocalServers
import com.galtenor.kxqp.gs.util.KeyValueStore
import com.google.firebase.analytics.FirebaseAnalytics
import com.landerex.ServersTest
import com.landerex.ui.fragment.MainScreen
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** D10: an order that the app tracked before a restart is not reported again when the server hands it back. */
@RunWith(RobolectricTestRunner::class)
class OrderRestartTest : ServersTest() {
    @Test
    fun orderTrackedBeforeTheRestartIsNotReportedAgain() {
        unpaid()
        val year = SkuDetailsUtil.getYearProductId(null)
        val user = PhoneInfoUser.getAid(MainScreen.app)
        LocalServers.verifyPurchase("GPA.d10", year, System.currentTimeMillis() + 86_400_000L, user)
        // What the previous run of the app saved when it tracked the order.
        KeyValueStore.getInstance(MainScreen.app, PreferenceFile.SPUtils.getFileName()).putStringSet("tracked_order_ids", setOf("GPA.d10"))

        MainScreen.open()
        // The resume's order report brings the order back; the tracker reports it to the server once more.
        waitFor { LocalServers.records("gp_orderreport").any { "GPA.d10" in it } }
        assertEquals(0, FirebaseAnalytics.getInstance(MainScreen.app).events.count { it.first == "event_purchase" })
    }
}
