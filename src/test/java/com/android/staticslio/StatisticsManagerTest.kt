/*
 * Checks the statistics path end to end. The test fakes a connected Wi-Fi network, agrees to the
 * privacy terms and starts the app. It then waits for the statistics initializer, sends one bean
 * for immediate upload and polls the statistics server's records until the bean appears.
 */
package com.android.staticslio

import android.app.Application
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.calsatra.android.privacy.PrivacyHelper
import com.calsatra.android.statistics.StatisticsInitializer
import com.calsatra.android.ui.activity.AppMainActivity
import com.calsatra.android.v4.StatisticsBuilder
import com.calsatra.stubserver.LocalServers
import com.landerex.ServersTest
import com.landerex.StartDriver
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.util.ReflectionHelpers
import java.time.Duration

/** G12: after the start, a bean sent through StatisticsBuilder is posted to the statistics server. */
@RunWith(RobolectricTestRunner::class)
class StatisticsManagerTest : ServersTest() {
    @Test
    fun beanSentAfterTheStartReachesTheServer() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        // A connected Wi-Fi network with the type name a device reports (the SDK posts nothing offline).
        val wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
        // The private field is set directly, because the newInstance call takes no type name.
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI")
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(wifi)
        PrivacyHelper.setPrivacyAgreed(app, true)
        StartDriver().run({ it is AppMainActivity })
        // Waits up to 200 × 50 ms, 10 seconds, for the initializer; once initialized is true, the
        // remaining passes do not sleep.
        repeat(200) { if (!StatisticsInitializer.initialized.get()) Thread.sleep(50) }
        StatisticsBuilder.create().newBean().withPriKey1(141000).withPriKey2(77).withStringKey1("g12-bean").uploadImmediate(app)
        // A record matches when it holds the two primary keys joined by "||" and the string key,
        // as the bean was built.
        val posted = { LocalServers.records("ad_statis_v2").any { it.contains("141000||77||") && it.contains("g12-bean") } }
        // Each of up to 60 passes also moves the main looper 90 seconds ahead, so uploads delayed
        // on it come due.
        repeat(60) { if (!posted()) { Thread.sleep(200); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90)) } }
        assertTrue(posted())
    }
}
