/*
 * Gives Robolectric's active network cellular transport with internet capability, starts
 * NetworkStateManager's monitoring, lets time pass, and checks that the manager then reports
 * itself connected.
 */
package com.galtenor.kxqp.util

import android.app.Application
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkCapabilities

/** The screens' network monitor: a network with internet reads as connected once its check has run. */
@RunWith(RobolectricTestRunner::class)
class NetworkStateManagerTest {
    @Test
    fun aNetworkWithInternetReadsAsConnected() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        // The capabilities are registered for connectivity.activeNetwork itself, and this happens
        // before monitoring starts, so the first check already sees them.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)

        NetworkStateManager.getInstance().startMonitoring(app)
        // The real-time sleep lets any check running off the main thread finish. Idling the main
        // looper afterwards runs whatever that check posted back before isConnected is read.
        Thread.sleep(1500)
        ShadowLooper.idleMainLooper()

        assertTrue(NetworkStateManager.getInstance().isConnected())
    }
}
