package com.calsatra.android.utils2

import com.calsatra.android.billing2.SkuDetailsUtil
import com.calsatra.android.config.UserInfoRepository
import com.calsatra.android.purchase.PurchaseAcknowledger
import com.calsatra.android.store.EventTracker
import com.calsatra.android.vip.VipPurchaseTest.Companion.purchase
import com.calsatra.android.vip.VipPurchaseTest.Companion.unpaid
import com.calsatra.android.vip.VipPurchaseTest.Companion.waitFor
import com.calsatra.stubserver.LocalServers
import com.landerex.ui.fragment.MainScreen
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** D8: once the server no longer reports VIP, the app's resume check confirms a lapsed subscription and marks it expired for the dialog. */
@RunWith(RobolectricTestRunner::class)
class VipExpiredConfirmTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun servers() {
            LocalServers.start()
        }
    }

    @Test
    fun lapsedSubscriptionIsConfirmedAndMarkedExpired() {
        unpaid()
        ConnectStateHolder.disconnectChannel.complete(Unit)
        val year = SkuDetailsUtil.getYearProductId(null)
        var code = -1
        PurchaseAcknowledger().acknowledgePurchase(purchase("GPA.d8e", year), false) { code = it.responseCode }
        waitFor { code != -1 }
        LocalServers.verifyPurchase("GPA.d8e", year, System.currentTimeMillis() - 60_000L)
        UserInfoRepository.loadingLiveData.value = true
        // What UserInfoRepository calls when the server no longer reports VIP: the purchase query, then the confirming check.
        (MainScreen.app as EventTracker).onResume()
        waitFor { VipExpiredManager.isVipExpiredPending() }
        waitFor { UserInfoRepository.loadingLiveData.value == false }
        assertEquals(true, UserInfoRepository.expiredLiveData.value)
    }
}
