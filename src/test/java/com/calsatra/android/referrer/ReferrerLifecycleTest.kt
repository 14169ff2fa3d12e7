/*
 * Installs a store package whose install-referrer service binds to a local binder that returns a
 * referrer string, clears the install_reported flag, and runs fetchAndReportReferrer. The test
 * then polls until the flag is set and checks that exactly one new gp_insrefer request carries the
 * click id. A second run must add no further request.
 */
package com.calsatra.android.referrer

import android.app.Application
import android.content.ComponentName
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Bundle
import androidx.test.core.app.ApplicationProvider
import com.galtenor.kxqp.gs.util.KeyValueStore
import com.calsatra.stubserver.LocalServers
import com.google.android.finsky.externalreferrer.IGetInstallReferrerService
import com.landerex.ServersTest
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** G9: the store's install referrer is reported to the server once, then the install counts as reported. */
@RunWith(RobolectricTestRunner::class)
class ReferrerLifecycleTest : ServersTest() {
    @Test
    fun theStoreReferrerIsReportedOnce() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val store = ComponentName("com.android.vending", "com.google.android.finsky.externalreferrer.GetInstallReferrerService")
        shadowOf(app.packageManager).apply {
            // The store package is installed with application info and a version code so that it
            // resolves like an installed app.
            installPackage(PackageInfo().apply {
                packageName = store.packageName
                @Suppress("DEPRECATION")
                versionCode = 90_000_000
                applicationInfo = ApplicationInfo().apply { packageName = store.packageName }
            })
            addServiceIfNotPresent(store)
            // The service is found through this bind action, and binding to it returns the binder
            // defined below.
            addIntentFilterForService(store, IntentFilter("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE"))
        }
        shadowOf(app).setComponentNameAndServiceForBindService(store, object : IGetInstallReferrerService.Stub() {
            // The binder's c method answers every request with a bundle that holds only
            // install_referrer.
            override fun c(request: Bundle) = Bundle().apply { putString("install_referrer", "utm_source=ads&click_id=c9") }
        })
        KeyValueStore.getDefault().putBoolean("install_reported", false)
        // Counting the earlier records lets the test look only at requests posted during this run.
        val before = LocalServers.records("gp_insrefer").size

        ReferrerLifecycle(app).fetchAndReportReferrer()
        // Runs up to 200 rounds, each draining main-looper work and then sleeping 50 ms while the
        // flag is still false, about 10 s at most.
        repeat(200) {
            ShadowLooper.idleMainLooper()
            if (!KeyValueStore.getDefault().getBoolean("install_reported", false)) Thread.sleep(50)
        }
        val posted = LocalServers.records("gp_insrefer").drop(before)
        assertTrue(posted.toString(), posted.single().contains("click_id=c9"))
        ReferrerLifecycle(app).fetchAndReportReferrer()
        // With install_reported now true, this second call adds no record.
        assertTrue(LocalServers.records("gp_insrefer").size == before + 1)
    }
}
