/*
 * Finishes the survey page twice through its JavaScript bridge. The first time the local server
 * refuses, so one gp_localvip request is recorded, VIP stays off and the free-trial button stays
 * visible. The second time follows a one-day grant for this device, so VIP turns on, the button
 * hides and a dialog names the reward days. Moving the clock one day forward then ends VIP and
 * brings the button back.
 */
package com.calsatra.android.home

import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.calsatra.android.R
import com.calsatra.android.info.PhoneInfoUser
import com.calsatra.android.store.DataStore2
import com.calsatra.android.ui3.CommonWebActivity
import com.calsatra.stubserver.LocalServers
import com.landerex.ServersTest
import com.landerex.ui.fragment.MainScreen
import com.landerex.ui.fragment.MainScreen.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

/** B11: a finished survey page asks the server for free VIP days; refused, the user stays free; granted, VIP until they end. */
@RunWith(RobolectricTestRunner::class)
class SurveyTest : ServersTest() {
    @Test
    fun finishedSurveyGivesVipDaysOnlyOnceGranted() {
        val main = MainScreen.open()
        val freeTrial = main.findMainFragment()!!.requireView().findViewById<View>(R.id.btn_free_trial)

        finishSurvey()
        // waitFor polls until exactly one gp_localvip record, the refused request, has arrived.
        assertTrue(waitFor { LocalServers.records("gp_localvip").size == 1 })
        MainScreen.idle()
        assertFalse(DataStore2.isVipCheckPassed())
        assertTrue(freeTrial.visibility == View.VISIBLE)

        // One day is granted for this device's id, so the next survey request succeeds.
        LocalServers.grantSurveyDays(PhoneInfoUser.getAid(main), 1)
        finishSurvey()
        assertTrue(waitFor { DataStore2.isVipCheckPassed() && freeTrial.visibility == View.GONE })
        // The dialog's label must equal plank_hourly_elapsed filled with the reward days, using 0
        // when the survey data is missing.
        assertEquals(main.getString(R.string.plank_hourly_elapsed, DataStore2.surveyData.value?.rewardDay ?: 0), ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.label).text.toString())

        // The single granted day has now passed, so the VIP check fails at once while the button's
        // return is awaited.
        ShadowSystemClock.advanceBy(Duration.ofDays(1))
        assertFalse(DataStore2.isVipCheckPassed())
        assertTrue(waitFor { freeTrial.visibility == View.VISIBLE })
    }

    /** The survey page (as the main screen's survey entry opens it) reports the survey saved. */
    private fun finishSurvey() {
        val page = Robolectric.buildActivity(CommonWebActivity::class.java,
            Intent(MainScreen.app, CommonWebActivity::class.java).putExtra("src", 101).putExtra("url", "http://127.0.0.1/survey")).setup().get()
        // Fetches the object that the shadow WebView registered under the JavaScript name android.
        // notifySurveySaved is then invoked by reflection, as the page's script would call it,
        // with access forced in case the method is not public.
        val js = shadowOf(page.findViewById<WebView>(R.id.webView)).getJavascriptInterface("android")
        js.javaClass.getMethod("notifySurveySaved").apply { isAccessible = true }.invoke(js)
    }
}
