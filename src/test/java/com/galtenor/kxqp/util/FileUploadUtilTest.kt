/*
 * Uploads a small log file with FileUploadUtil.uploadUserLog and waits on a latch for either
 * callback. It then checks that success was reported, that the file the local servers received
 * under uploads has identical text, and that the local copy no longer exists.
 */
package com.galtenor.kxqp.util

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.calsatra.android.adevent.ContextProvider
import com.calsatra.stubserver.LocalServers
import com.landerex.ServersTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** Log upload reaches the log host (here the stand-in): the file arrives whole and the local copy is removed. */
@RunWith(RobolectricTestRunner::class)
class FileUploadUtilTest : ServersTest() {
    @Test
    fun logFileIsUploadedThenDeleted() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        // The private static application field is set by reflection so that code reading
        // ContextProvider gets the test's Application. set(null, ...) works only because the field
        // is static.
        ContextProvider::class.java.getDeclaredField("application").apply { isAccessible = true }.set(null, app)
        val log = File(app.cacheDir, "user-log-7.txt").apply { writeText("connect failed at 12:00\n") }
        val done = CountDownLatch(1)
        var ok = false
        FileUploadUtil.uploadUserLog(log.path, object : FileUploadUtil.Callback2 {
            override fun onSuccess() { ok = true; done.countDown() }
            // Failure only counts down, so the await still passes and assertTrue(ok) below is what
            // fails.
            override fun onFailure() { done.countDown() }
        })
        assertTrue(done.await(30, TimeUnit.SECONDS))
        assertTrue(ok)
        // The stored name gains a "debug-" prefix: user-log-7.txt arrives as
        // uploads/debug-user-log-7.txt.
        assertEquals("connect failed at 12:00\n", File(LocalServers.dir, "uploads/debug-user-log-7.txt").readText())
        assertFalse(log.exists())
    }
}
