package com.calsatra.android.ui.activity

import android.app.Activity
import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import com.calsatra.android.delegate.PayResultHandler
import com.calsatra.android.routing.ActivityRouter
import com.calsatra.stubserver.LocalServers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** D5: the pay result page returns to the main screen with the paid result, which the main screen takes once. */
@RunWith(RobolectricTestRunner::class)
class PayResultTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun servers() {
            LocalServers.start()
        }
    }

    @Test
    fun backGoesToMainWithAPaidResultThatIsHandledOnce() {
        val intent = Intent(ApplicationProvider.getApplicationContext(), PayResultActivity::class.java).putExtra("extra_s_vip_root", "vip_page")
        val page = Robolectric.buildActivity(PayResultActivity::class.java, intent).setup().get()
        page.onBackPressedDispatcher.onBackPressed()
        assertTrue(page.isFinishing)
        val main = shadowOf(page).nextStartedActivity
        assertEquals(ActivityRouter.instance.getAppMainActivityClass().name, main.component!!.className)
        assertTrue(main.getBooleanExtra("pay_success", false))

        val results = mutableListOf<Pair<Int, Int>>()
        val handler = PayResultHandler(page, { null }) { request, result, _ -> results += request to result }
        handler.handle(main)
        handler.handle(main)
        assertEquals(listOf(2 to Activity.RESULT_OK), results)
        assertFalse(main.getBooleanExtra("pay_success", true))
    }
}
