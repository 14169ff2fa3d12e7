/*
 * Before each test, ContextProvider's static application field is pointed at the current
 * Application by reflection. The test fills in the country, city and email fields, expects submit
 * to be enabled, and clicks it. It then polls until the page is finishing. Finally it checks that
 * the last feedback request held the country and the city, and that the page closed.
 */
package com.calsatra.android.ui3

import android.app.Application
import android.os.Looper
import android.widget.EditText
import androidx.test.core.app.ApplicationProvider
import com.calsatra.android.R
import com.calsatra.android.adevent.ContextProvider
import com.calsatra.stubserver.LocalServers
import com.landerex.ServersTest
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** C3: a requested location is posted to the server and the page closes. */
@RunWith(RobolectricTestRunner::class)
class RequestServersActivityTest : ServersTest() {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    /** The app's context holder keeps the first test's Application: point it at this test's. */
    @Before
    fun currentApp() {
        // The field is static, so the target passed to set is null; isAccessible lets the write go
        // through whatever the field's visibility.
        ContextProvider::class.java.getDeclaredField("application").apply { isAccessible = true }.set(null, app)
    }

    @Test
    fun requestIsPostedThenThePageCloses() {
        val page = Robolectric.buildActivity(RequestServersActivity::class.java).setup().get()
        val submit = page.findViewById<android.view.View>(R.id.btn_submit)
        page.findViewById<EditText>(R.id.et_server_country).setText("Iceland")
        page.findViewById<EditText>(R.id.et_server_city).setText("Reykjavik")
        // The email field holds text that is not an address, and submit is still expected to be
        // enabled.
        page.findViewById<EditText>(R.id.et_server_email).setText("closer to home")
        assertTrue(submit.isEnabled)
        submit.performClick()
        // Each round sleeps 20 ms and advances the looper 100 ms, so 300 rounds give about 6 s
        // real and 30 s of looper time; once the page is finishing, the remaining rounds do
        // nothing.
        repeat(300) {
            if (page.isFinishing) return@repeat
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
        // With no request recorded this is "", so the assertion fails with an empty message
        // instead of throwing.
        val posted = LocalServers.records("accnode_feedback").lastOrNull().orEmpty()
        assertTrue(posted, posted.contains("Iceland") && posted.contains("Reykjavik"))
        // The failure message shows the latest toast text, or "null" if no toast was shown.
        assertTrue("" + org.robolectric.shadows.ShadowToast.getTextOfLatestToast(), page.isFinishing)
    }
}
