/*
 * Checks that both facade getters return the AdEventProvider instance and that createAdConfig
 * takes the bids saved for a place. It also checks the facade's long store, its activity exclusion
 * and its per-platform switch.
 */
package com.calsatra.android.ads

import com.calsatra.android.adevent.AdEventProvider
import com.calsatra.android.ads3.AdPosition
import com.calsatra.android.ui.activity.Splash2Activity
import com.galtenor.kxqp.ads.bean.ParallelAdBean
import com.galtenor.kxqp.ads.parallel.AdSocketClientProxy
import com.landerex.ServersTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** E1: the app's ad facade is AdEventProvider once the app has started; it builds placement configs with the saved bids. */
@RunWith(RobolectricTestRunner::class)
class AdSdkFactoryTest : ServersTest() {
    @Test
    fun facadeIsTheEventProviderAndBuildsPlacementConfigs() {
        val sdk = AdSdkFactory.getAdSdk()
        assertSame(AdEventProvider.getInstance(), sdk)
        assertSame(sdk, AdSdkProvider.getAdSdk())

        val place = AdPosition.AD_I_CONNECTED.ordinal
        val bean = ParallelAdBean().also { it.platform = 102; it.adUnitId = "unit-102" }
        // Saves a list with one 102 bid for the connected place; the config built for that place
        // must carry the same unit id.
        AdSocketClientProxy.saveSdkParallelAdBeanList(place, listOf(bean))
        val config = AdSdkFactory.createAdConfig(place)
        assertEquals(place, config.placeId)
        assertEquals(listOf("unit-102"), config.getParallelAdBeanList()!!.map { it.adUnitId })

        sdk.putLong("ad_last_show_test", 42L)
        assertEquals(42L, sdk.getLong("ad_last_show_test", 0L))
        // The splash activity is only built, not created; the exclusion check only needs the
        // instance.
        val splash = Robolectric.buildActivity(Splash2Activity::class.java).get()
        assertTrue(sdk.isActivityExcluded(splash))
        assertFalse(sdk.isActivityExcluded(null))
        // In this setup platform 102 reports disabled and platform 9 enabled.
        assertFalse(sdk.isPlatformEnabled(102))
        assertTrue(sdk.isPlatformEnabled(9))
    }
}
