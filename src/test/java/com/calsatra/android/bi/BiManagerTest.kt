package com.calsatra.android.bi

import android.app.Application
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.calsatra.android.adevent.ContextProvider
import com.calsatra.android.bidomain.BiDomainManager
import com.calsatra.android.utils2.ConnectStateHolder
import com.calsatra.stubserver.LocalServers
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** G5 the BI SDK starts on the first domain and the probe moves it to one that answers; G7 its device register is posted. */
@RunWith(RobolectricTestRunner::class)
class BiManagerTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun servers() {
            LocalServers.start()
            // Set before the application starts, so a probe that the start-up tasks run sees it too.
            BiDomainManager.DebugConfig.forceFailDomains += "https://bi-one.example"
        }

        @JvmStatic
        @AfterClass
        fun domains() = BiDomainManager.DebugConfig.forceFailDomains.clear()
    }

    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Test
    fun aFailingDomainIsLeftForOneThatAnswers() {
        ContextProvider.init(app)
        ConnectStateHolder.disconnectChannel.complete(Unit)
        val prefs = app.getSharedPreferences("_global_cache", Context.MODE_PRIVATE)
        BiManager.initialize(app)

        // The check BiManager starts is skipped while an earlier one is still probing: check again until one runs.
        repeat(200) { if (prefs.getString("wrapper_bi_last_good_domain", null) == null) { BiDomainManager.checkAndUpdate(); Thread.sleep(50) } }
        assertEquals("https://bi-two.example", prefs.getString("wrapper_bi_last_good_domain", null))
        repeat(300) { if (LocalServers.records("service_2_device_register").isEmpty()) Thread.sleep(50) }
        assertTrue(LocalServers.records("service_2_device_register").last().contains("device_id"))
    }
}
