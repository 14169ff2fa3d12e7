/*
 * Drives the bidding socket client against the local servers. Once the app reaches its main screen
 * and has loaded its ad settings text, the test configures an AdSocketClient for the
 * AD_I_CONNECTED placement, connects, and waits on a latch for either SDK bids or a timeout. It
 * then checks three things: the bid platforms in order, that the last recorded socket request
 * names an ad position, and that AdSocketClientProxy.getParallelAdBeans gives the same platforms
 * in the same order.
 */
package com.galtenor.kxqp.ads.parallel

import androidx.test.core.app.ApplicationProvider
import com.calsatra.android.adbean.AdConfig
import com.calsatra.android.ads3.AdPosition
import com.calsatra.android.privacy.PrivacyHelper
import com.calsatra.android.ui.activity.AppMainActivity
import com.calsatra.stubserver.LocalServers
import com.galtenor.kxqp.ads.bean.ParallelAdBean
import com.galtenor.kxqp.util.DynamicInfoUtil
import com.landerex.ServersTest
import com.landerex.StartDriver
import com.landerex.ui.fragment.MainScreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** E5: the bidding socket opens a session with the stand-in and hands on its SDK bids. */
@RunWith(RobolectricTestRunner::class)
class AdSocketClientTest : ServersTest() {
    @Test
    fun socketReceivesTheBidsForThePlacement() {
        val context = ApplicationProvider.getApplicationContext<android.app.Application>()
        PrivacyHelper.setPrivacyAgreed(context, true)
        StartDriver().run({ it is AppMainActivity }) // the splash fetches the ad settings once the main screen is up
        // The client is built only after DynamicInfoUtil.configText is non-empty, so the test does
        // not race the splash's settings fetch.
        assertTrue(MainScreen.waitFor { DynamicInfoUtil.configText.isNotEmpty() })
        val place = AdPosition.AD_I_CONNECTED.ordinal
        val done = CountDownLatch(1)
        var bids: List<ParallelAdBean>? = null
        val client = AdSocketClient()
        // getPlaceNames gives a pair: its first part becomes the ad type and its second the ad
        // position.
        val names = AdSocketClientProxy.getPlaceNames(place)
        client.setAdType(names.first)
        client.setAdPosition(names.second)
        client.setPlaceId(place)
        client.setAdConfig(AdConfig(place))
        client.setListener(object : AdSocketClient.SocketClientListener {
            override fun onSessionCreated() {}
            override fun onApiAdsReady(parallelAdBeans: List<ParallelAdBean>?) {}
            override fun onDisconnected() {}
            override fun onServerAccepted() {}
            // The list is copied so the assertions read a snapshot of what the client passed.
            // Counting down releases the await below.
            override fun onSdkAdsReady(parallelAdBeans: List<ParallelAdBean>?) { bids = parallelAdBeans?.toList(); done.countDown() }
            // A timeout also releases the latch, so the await passes but bids stays null. The !!
            // below then fails the test at once instead of it waiting out the full 10 seconds.
            override fun onTimeout() { done.countDown() }
        })
        assertTrue(client.connect(context))
        assertTrue(done.await(10, TimeUnit.SECONDS))
        // listOf equality compares element by element, so the same platforms in another order
        // fail.
        assertEquals(listOf(102, 107, 9), bids!!.map { it.platform })
        // Only the last request recorded under "bid_socket" is read, and only for the presence of
        // an "ad_pos" key, not its value.
        assertTrue(LocalServers.records("bid_socket").last().contains("\"ad_pos\""))
        assertEquals(bids!!.map { it.platform }, AdSocketClientProxy.getParallelAdBeans(context, place).map { it.platform })
    }
}
