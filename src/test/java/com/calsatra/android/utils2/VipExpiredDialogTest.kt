package com.calsatra.android.utils2

import android.os.Looper
import com.calsatra.android.billing2.SkuDetailsUtil
import com.calsatra.android.purchase.PurchaseAcknowledger
import com.calsatra.android.store.DataStore2
import com.calsatra.android.vip.VipPurchaseTest.Companion.purchase
import com.calsatra.android.vip.VipPurchaseTest.Companion.unpaid
import com.calsatra.android.vip.VipPurchaseTest.Companion.waitFor
import com.calsatra.stubserver.LocalServers
import com.landerex.ui.fragment.MainScreen
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** D8: when the subscription runs out while the app runs, the next user-info check confirms it and shows the expired dialog. */
@RunWith(RobolectricTestRunner::class)
class VipExpiredDialogTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun servers() {
            LocalServers.start()
        }
    }

    @Test
    fun lapsedSubscriptionShowsTheExpiredDialog() {
        unpaid()
        val year = SkuDetailsUtil.getYearProductId(null)
        var code = -1
        PurchaseAcknowledger().acknowledgePurchase(purchase("GPA.d8e", year), false) { code = it.responseCode }
        waitFor { code != -1 }
        LocalServers.verifyPurchase("GPA.d8e", year, System.currentTimeMillis() + 60_000L)
        MainScreen.open()
        waitFor { DataStore2.isVipCheckPassed() && DataStore2.isDataFetchedFlag }

        // The store's server ends the subscription; the app checks again once its expiry time has passed.
        LocalServers.verifyPurchase("GPA.d8e", year, System.currentTimeMillis() - 1_000L)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(100))
        waitFor { VipExpiredManager.dialogRef.get()?.isShowing == true }
    }
}
