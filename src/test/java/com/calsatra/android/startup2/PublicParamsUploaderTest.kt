/*
 * Tests the debounced upload of public parameters against the local server. Two scheduleUpload
 * calls made back to back must arrive as a single gp_user_attr post that carries both values under
 * pub_params. With consent withdrawn, the values must instead be saved under pending_pub_params in
 * the SPUtils key-value store and nothing posted. After consent is granted and restorePendingAttrs
 * runs, exactly one post must follow. Each test marks its values with a nanoTime suffix so that
 * records from other tests are filtered out.
 */
package com.calsatra.android.startup2

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.calsatra.android.privacy.PrivacyHelper
import com.calsatra.android.utils2.PreferenceFile
import com.galtenor.kxqp.gs.util.KeyValueStore
import com.landerex.ServersTest
import kotlinx.coroutines.runBlocking
import com.calsatra.android.utils2.ConnectStateHolder
import com.calsatra.stubserver.LocalServers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** G6: public params scheduled close together go up as one pub_params batch; without consent they wait in the store. */
@RunWith(RobolectricTestRunner::class)
class PublicParamsUploaderTest : ServersTest() {
    /** A debounce that an earlier test's application left cancelled keeps its batch queued: start empty. */
    @Before
    fun emptyQueue() {
        (PublicParamsUploader::class.java.getDeclaredField("pendingAttrs").apply { isAccessible = true }
            .get(null) as MutableMap<*, *>).clear()
    }

    @Test
    fun paramsScheduledTogetherAreUploadedAsOneBatch() {
        PrivacyHelper.setPrivacyAgreed(ApplicationProvider.getApplicationContext<Application>(), true)
        // The disconnect signal is completed before scheduling, so nothing that waits on it can
        // hold the upload back.
        ConnectStateHolder.disconnectChannel.complete(Unit)
        val before = LocalServers.records("gp_user_attr").size
        val id = "a-" + System.nanoTime()
        // The two calls come without any pause between them, so both fall into the same debounce
        // window.
        PublicParamsUploader.scheduleUpload(hashMapOf("ac_id" to id))
        PublicParamsUploader.scheduleUpload(hashMapOf("system_country" to "NL"))

        // Only records added after the baseline that carry this test's unique id are counted.
        val posted: () -> List<String> = { LocalServers.records("gp_user_attr").drop(before).filter { it.contains(id) } }
        repeat(300) { if (posted().isEmpty()) Thread.sleep(50) }
        // Exactly one post holding both ac_id and system_country shows that the two schedules were
        // merged rather than sent one by one.
        assertTrue(posted().toString(), posted().size == 1 && posted()[0].contains("pub_params") && posted()[0].contains("NL"))
    }

    @Test
    fun withoutConsentParamsWaitInTheStoreUntilRestored() = runBlocking {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val store = KeyValueStore.getInstance(app, PreferenceFile.SPUtils.fileName)
        // With consent off, the scheduled values must be persisted instead of sent.
        PrivacyHelper.setPrivacyAgreed(app, false)
        ConnectStateHolder.disconnectChannel.complete(Unit)
        val before = LocalServers.records("gp_user_attr").size
        val held = "held-" + System.nanoTime()
        PublicParamsUploader.scheduleUpload(hashMapOf("vn" to held))

        val posted: () -> List<String> = { LocalServers.records("gp_user_attr").drop(before).filter { it.contains(held) } }
        // Waits up to about 15 s for the held value to appear in the store's pending_pub_params
        // entry.
        repeat(300) { if (store.getString("pending_pub_params", null)?.contains(held) != true) Thread.sleep(50) }
        assertEquals(0, posted().size)
        PrivacyHelper.setPrivacyAgreed(app, true)
        // Restoring re-schedules what the store holds; now that consent is on, it must go up once.
        PublicParamsUploader.restorePendingAttrs()
        repeat(300) { if (posted().isEmpty()) Thread.sleep(50) }
        assertEquals(1, posted().size)
    }
}
