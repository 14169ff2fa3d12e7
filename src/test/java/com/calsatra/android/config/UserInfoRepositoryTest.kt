/*
 * Drives the user-info refresh through three server answers for one year purchase. Before the
 * server verifies it, VIP stays off. After verification with an expiry an hour ahead, VIP is on
 * with that exact expiry. After an expiry in the past, VIP is off, expiredLiveData turns true and
 * the expired notice is pending. Each refresh runs the suspend call to its end and then idles the
 * main looper, so values posted to LiveData land before the asserts.
 */
package com.calsatra.android.config

import android.os.Looper
import com.calsatra.android.billing2.SkuDetailsUtil
import com.calsatra.android.purchase.PurchaseAcknowledger
import com.calsatra.android.store.DataStore2
import com.calsatra.android.utils2.ConnectStateHolder
import com.calsatra.android.utils2.VipExpiredManager
import com.calsatra.android.vip.VipPurchaseTest.Companion.purchase
import com.calsatra.android.vip.VipPurchaseTest.Companion.unpaid
import com.calsatra.android.vip.VipPurchaseTest.Companion.waitFor
import com.calsatra.stubserver.LocalServers
import com.landerex.ServersTest
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** D8: the user info refresh takes VIP and its expiry from the server, and marks a lapsed subscription expired. */
@RunWith(RobolectricTestRunner::class)
class UserInfoRepositoryTest : ServersTest() {
    private fun refresh() {
        runBlocking { UserInfoRepository.getUserInfo(confirming = true) }
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun vipFollowsTheServerUntilItLapses() {
        unpaid()
        ConnectStateHolder.disconnectChannel.complete(Unit)
        // Starts false, so the final true can only come from the lapsed refresh.
        UserInfoRepository.expiredLiveData.value = false
        val year = SkuDetailsUtil.getYearProductId(null)
        var code = -1
        // code starts at -1 so the wait ends only once the acknowledge callback has delivered a
        // real response code.
        PurchaseAcknowledger().acknowledgePurchase(purchase("GPA.d8", year), false) { code = it.responseCode }
        waitFor { code != -1 }
        refresh()
        assertFalse(DataStore2.isVipCheckPassed())

        // Rounded down to a whole second, so 1234567 ms becomes 1234000; the stored expiry must
        // equal this exactly.
        val expireAt = (System.currentTimeMillis() + 3_600_000L) / 1000 * 1000
        LocalServers.verifyPurchase("GPA.d8", year, expireAt)
        refresh()
        assertTrue(DataStore2.isVipCheckPassed())
        assertEquals(expireAt, DataStore2.getVipExpiredTime())

        // An expiry a minute in the past is what marks the subscription as lapsed.
        LocalServers.verifyPurchase("GPA.d8", year, System.currentTimeMillis() - 60_000L)
        refresh()
        assertFalse(DataStore2.isVipCheckPassed())
        assertEquals(true, UserInfoRepository.expiredLiveData.value)
        assertTrue(VipExpiredManager.isVipExpiredPending())
    }
}
