/*
 * Makes the VPN prepare step return an intent for the system consent dialog, taps connect, and
 * refuses the first consent, which leaves the service stopped. Tapping the retry dialog's title
 * asks again, and an accepted result brings the service to connected.
 */
package com.calsatra.android.home

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.view.View
import com.calsatra.android.R
import com.github.shadowsocks.bg.BaseService
import com.landerex.ServersTest
import com.landerex.ui.fragment.MainScreen
import com.landerex.ui.fragment.MainScreen.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowVpnService

/** B2: the VPN consent screen is asked for; a refusal offers a retry, which asks again and connects once granted. */
@RunWith(RobolectricTestRunner::class)
class VpnPermissionTest : ServersTest() {
    @Test
    fun refusedConsentIsRetriedThenConnects() {
        val consent = ComponentName("com.android.vpndialogs", "com.android.vpndialogs.ConfirmDialog")
        // The consent activity is registered with the package manager so the intent returned by
        // prepare can resolve.
        shadowOf(MainScreen.app.packageManager).addActivityIfNotPresent(consent)
        // A non-null prepare result means consent is still needed, so the app has to start the
        // consent dialog for a result.
        ShadowVpnService.setPrepareResult(Intent().setComponent(consent))
        val main = MainScreen.open()
        val fragment = main.findMainFragment()!!
        val shadow = shadowOf(main)

        main.findViewById<View>(R.id.connect_button).performClick()
        assertTrue(waitFor { shadow.peekNextStartedActivityForResult() != null })
        var asked = shadow.nextStartedActivityForResult
        assertEquals(consent, asked.intent.component)
        // RESULT_CANCELED is delivered back to the activity as the user's refusal.
        shadow.receiveResult(asked.intent, Activity.RESULT_CANCELED, null)
        MainScreen.idle()
        assertEquals(BaseService.State.Stopped, fragment.currentServiceState())

        // The latest dialog is taken to be the retry offer, and its title view is the part that
        // gets clicked.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.title_text).performClick()
        assertTrue(waitFor { shadow.peekNextStartedActivityForResult() != null })
        asked = shadow.nextStartedActivityForResult
        // RESULT_OK is granted consent, and waitFor then polls until the fragment reports
        // Connected.
        shadow.receiveResult(asked.intent, Activity.RESULT_OK, null)
        assertTrue(waitFor { fragment.currentServiceState() == BaseService.State.Connected })
    }
}
