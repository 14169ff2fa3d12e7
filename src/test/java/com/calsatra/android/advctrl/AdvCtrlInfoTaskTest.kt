package com.calsatra.android.advctrl

import androidx.test.core.app.ApplicationProvider
import com.android.staticslio.beans.AdvCtrlBean
import com.calsatra.stubserver.LocalServers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** E8: the ad-control task fetches the statistics rules from the server, keyed by stat id and app id. */
@RunWith(RobolectricTestRunner::class)
class AdvCtrlInfoTaskTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun servers() {
            LocalServers.start()
        }
    }

    private fun run(network: Boolean): Pair<Map<String, AdvCtrlBean>?, Boolean> {
        val task = AdvCtrlInfoTask(ApplicationProvider.getApplicationContext(), 0, 60_000)
        val done = CountDownLatch(1)
        var result: Pair<Map<String, AdvCtrlBean>?, Boolean>? = null
        task.setListener(object : AdvCtrlInfoTask.Listener {
            override fun onCtrlInfoResult(map: Map<String, AdvCtrlBean>?, z: Boolean) { result = map to z; done.countDown() }
            override fun onStart() {}
        })
        task.networkAvailable = network
        task.execute()
        assertTrue(done.await(15, TimeUnit.SECONDS))
        return result!!
    }

    @Test
    fun rulesComeFromTheServerAndNothingWithoutNetwork() {
        val (beans, ok) = run(true)
        assertTrue(ok)
        assertEquals(setOf("101,1", "2001,0", "5000,0"), beans!!.keys)
        assertEquals(3_600_000L, beans["101,1"]!!.uploadCycle)
        assertEquals(86_400_000L, beans["2001,0"]!!.uploadCycle)

        val (none, failed) = run(false)
        assertNull(none)
        assertFalse(failed)
    }
}
