/*
 * Loads the ad rules from the local server, then walks the gate of the connected placement through
 * its outcomes by changing one stored input at a time: the first-show count, its own and another
 * placement's last-show time, the ad switch and the VIP flag. Each closing input is set back
 * before the next check, so only one rule closes the gate at a time.
 */
package com.calsatra.android.adgate

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.calsatra.admobad.AdDataStore
import com.calsatra.android.admob.AdStatus
import com.calsatra.android.adrules.AdRuleRefresher
import com.calsatra.android.ads.AdSdkFactory
import com.calsatra.android.ads3.AdPosition
import com.calsatra.android.ads3.findAdRules
import com.calsatra.android.store.DataStore2
import com.landerex.ServersTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** E6: ad rules come from the server; the gate lets an ad through only past VIP, first-show count, interval and consent. */
@RunWith(RobolectricTestRunner::class)
class AdGateTest : ServersTest() {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val pos = AdPosition.AD_I_CONNECTED

    /**
     * Refreshes without the preset rules and checks every 50 ms, for up to 10 seconds, until this
     * placement's rule is there.
     */
    private fun refreshRules() {
        AdRuleRefresher.refreshAdRules(app, false, preset = false)
        val deadline = System.currentTimeMillis() + 10_000
        while (findAdRules(pos) == null && System.currentTimeMillis() < deadline) Thread.sleep(50)
    }

    @Test
    fun serverRulesOpenTheGateAndEachRuleCanCloseIt() {
        refreshRules()
        assertEquals(9, findAdRules(pos)!!.adplatid)
        DataStore2.setVipPurchased(false)
        AdDataStore.setAdEnabled(true)
        AdDataStore.setCountOne(app, 0)
        AdDataStore.setCountTwo(app, 0)
        AdSdkFactory.adSdk.putLong(AdGate.getLastShowKey(pos), 0L)
        // With both counts at zero, the first-show check closes the gate.
        assertEquals(AdStatus.CHECK_FIRST_SHOW_FALSE, AdGate.canShowAd(app, pos, null)?.first)

        AdDataStore.setCountOne(app, 2)
        // With count one at 2 every check passes, and canShowAd returns null for an open gate.
        assertNull(AdGate.canShowAd(app, pos, null))

        AdSdkFactory.adSdk.putLong(AdGate.getLastShowKey(pos), System.currentTimeMillis())
        assertEquals(AdStatus.INTERVAL_SELF_FALSE, AdGate.canShowAd(app, pos, null)?.first)
        // A recent show at the disconnect placement closes this one too; this placement's own time
        // goes back to 0 so only the other-placement interval applies.
        AdSdkFactory.adSdk.putLong(AdGate.getLastShowKey(AdPosition.AD_DISCONNECT_VPN), System.currentTimeMillis())
        AdSdkFactory.adSdk.putLong(AdGate.getLastShowKey(pos), 0L)
        assertEquals(AdStatus.INTERVAL_OTHER_FALSE, AdGate.canShowAd(app, pos, null)?.first)
        AdSdkFactory.adSdk.putLong(AdGate.getLastShowKey(AdPosition.AD_DISCONNECT_VPN), 0L)

        AdDataStore.setAdEnabled(false)
        assertEquals(AdStatus.CAN_NOT_REQUEST_ADS, AdGate.canShowAd(app, pos, null)?.first)
        AdDataStore.setAdEnabled(true)

        DataStore2.setVipPurchased(true)
        assertEquals(AdStatus.IS_VIP, AdGate.canShowAd(app, pos, null)?.first)
        DataStore2.setVipPurchased(false)
    }
}
