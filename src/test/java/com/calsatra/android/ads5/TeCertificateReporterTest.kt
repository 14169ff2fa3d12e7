/*
 * Checks that reporting the device's key attestation leads to exactly one new upload on the
 * apiservice_devicetee endpoint, and that this upload names te_certificates and the app package.
 */
package com.calsatra.android.ads5

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.calsatra.stubserver.LocalServers
import com.landerex.ServersTest
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** G15: the device's key attestation (or "unknown" without a key store) is uploaded. */
@RunWith(RobolectricTestRunner::class)
class TeCertificateReporterTest : ServersTest() {
    @Test
    fun theAttestationIsUploaded() {
        // Records seen so far are counted first, so only uploads made after this call are checked.
        val before = LocalServers.records("apiservice_devicetee").size
        TeCertificateReporter.reportTeInfo(ApplicationProvider.getApplicationContext<Application>())

        // The upload is awaited rather than assumed to be done on return: up to 300 polls at 50
        // ms, about 15 seconds, stopping once the count changes.
        repeat(300) { if (LocalServers.records("apiservice_devicetee").size == before) Thread.sleep(50) }
        val posted = LocalServers.records("apiservice_devicetee").drop(before).single()
        assertTrue(posted, posted.contains("te_certificates") && posted.contains("com.calsatra.android"))
    }
}
