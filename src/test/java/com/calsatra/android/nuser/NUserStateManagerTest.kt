package com.calsatra.android.nuser

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.calsatra.android.adevent.ContextProvider
import com.calsatra.android.store.DataStore2
import com.calsatra.android.utils2.ConnectStateHolder
import com.calsatra.stubserver.LocalServers
import com.landerex.ServersTest
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** G7: the BI device id (here a due re-check of the cached one) registers the new user with the server and the nuser id it answers is kept. */
@RunWith(RobolectricTestRunner::class)
class NUserStateManagerTest : ServersTest() {
    @Test
    fun theDeviceIdRegistersAndTheNuserIdIsKept() {
        ContextProvider.init(ApplicationProvider.getApplicationContext<Application>())
        ConnectStateHolder.disconnectChannel.complete(Unit)
        // A re-check that fell due: it starts even while an earlier check is marked as running.
        DataStore2.userIdCache = "did-nuser-7"
        DataStore2.pendingIds.add(System.currentTimeMillis() - 1000)
        NUserStateManager.restorePendingChecks()

        repeat(200) { if (ChannelPrefs.getNuserId().isEmpty()) Thread.sleep(50) }
        assertTrue(LocalServers.records("apiservice_nuser_profile").any { it.contains("did-nuser-7") })
        assertTrue(ChannelPrefs.getNuserId().isNotEmpty())
    }
}
