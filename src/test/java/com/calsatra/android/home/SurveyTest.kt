package com.calsatra.android.home

import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.calsatra.android.R
import com.calsatra.android.info.PhoneInfoUser
import com.calsatra.android.store.DataStore2
import com.calsatra.android.ui.activity.AppMainActivity
import com.calsatra.android.ui3.CommonWebActivity
import com.calsatra.stubserver.LocalServers
import com.landerex.StartDriver
import com.landerex.ui.fragment.MainScreen
import com.landerex.ui.fragment.MainScreen.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

/** B11: a finished survey asks the server for free VIP days; refused, the user stays free; granted, VIP until they end. */
@RunWith(RobolectricTestRunner::class)
class SurveyTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun servers() {
            LocalServers.start()
        }
    }

    @Test
    fun finishedSurveyGivesVipDaysOnlyOnceGranted() {
        val main = StartDriver().run({ it is AppMainActivity && it.findViewById<View>(R.id.iv_survey)?.isShown == true }) as AppMainActivity
        val survey = main.findViewById<View>(R.id.iv_survey)
        val freeTrial = main.findMainFragment()!!.requireView().findViewById<View>(R.id.btn_free_trial)

        finishSurvey(main)
        assertTrue(waitFor { LocalServers.records("gp_localvip").size == 1 })
        MainScreen.idle()
        assertFalse(DataStore2.isVipCheckPassed())
        assertTrue(survey.isShown)

        LocalServers.grantSurveyDays(PhoneInfoUser.getAid(main), 1)
        finishSurvey(main)
        assertTrue(waitFor { DataStore2.isVipCheckPassed() && !survey.isShown && freeTrial.visibility == View.GONE })
        assertEquals(main.getString(R.string.plank_hourly_elapsed, 1), ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.label).text)

        ShadowSystemClock.advanceBy(Duration.ofDays(1))
        assertFalse(DataStore2.isVipCheckPassed())
        assertTrue(waitFor { freeTrial.visibility == View.VISIBLE })
    }

    /** Opens the survey page from the main screen's entry and lets the page report the survey saved. */
    private fun finishSurvey(main: AppMainActivity) {
        shadowOf(main.mainLooper).idleFor(Duration.ofSeconds(2))
        main.findViewById<View>(R.id.iv_survey).performClick()
        val page = Robolectric.buildActivity(CommonWebActivity::class.java, MainScreen.started(CommonWebActivity::class.java)).setup().get()
        val js = shadowOf(page.findViewById<WebView>(R.id.webView)).getJavascriptInterface("android")
        js.javaClass.getMethod("notifySurveySaved").apply { isAccessible = true }.invoke(js)
    }
}
