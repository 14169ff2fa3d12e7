/*
 * Covers four start-up cases on the real App class. The first checks the Application instance and
 * how it tracks the current activity. The second goes from splash to main screen with the
 * agreement already accepted. The third is a first run that waits on the agreement, leaves through
 * the back-key dialog, and then accepts on a second run. The fourth is a start that picks a node
 * with vip 0 and connects with one tap. mainShows accepts an AppMainActivity only once its connect
 * button is shown.
 */
package com.landerex

import android.app.Activity
import android.app.Application
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.test.core.app.ApplicationProvider
import com.calsatra.android.R
import com.calsatra.android.privacy.PrivacyHelper
import com.calsatra.android.ui.activity.AppMainActivity
import com.calsatra.android.ui.activity.Splash2Activity
import com.github.shadowsocks.preference.DataStore
import com.landerex.ui.fragment.MainScreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/** A1 process start, A4 splash to the main screen (with a node a free user may use), A6 the privacy agreement inside the splash. */
@RunWith(RobolectricTestRunner::class)
class StartTest : ServersTest() {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val mainShows: (Activity) -> Boolean = { it is AppMainActivity && it.findViewById<View>(R.id.connect_button)?.isShown == true }

    @Test
    fun processStartBuildsTheGraphAndFollowsActivities() {
        val app = app as App
        assertSame(app, App.instance)
        // Fails if dailyUsageRepository's value is still null right after process start.
        assertNotNull(app.dailyUsageRepository.get())
        val splash = Robolectric.buildActivity(Splash2Activity::class.java).setup().get()
        // A splash built after start-up becomes currentActivity, so the app must already be
        // tracking activity lifecycles.
        assertSame(splash, app.currentActivity)
    }

    @Test
    fun splashLeadsToTheMainScreenOnceAgreed() {
        PrivacyHelper.setPrivacyAgreed(app, true)
        val driver = StartDriver()
        assertNotNull(driver.run(mainShows))
        // With the agreement stored beforehand, the splash's accept button is never shown.
        assertFalse(driver.agreementShown)
    }

    @Test
    fun firstRunWaitsOnTheAgreementThenGoesOn() {
        PrivacyHelper.setPrivacyAgreed(app, false)
        val waiting = StartDriver(acceptAgreement = false)
        // With acceptAgreement false, run returns null as soon as the agreement shows, or after 5
        // seconds if it never does.
        assertTrue(waiting.run(mainShows, 5) == null)
        // The back key asks first; the button that leaves says so.
        val splash = waiting.screens.first() as Splash2Activity
        splash.onBackPressedDispatcher.onBackPressed()
        val leave = (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE)
        assertEquals(splash.getString(R.string.agreement_without_use_title), leave.text)
        leave.performClick()
        // Runs the work the click posted, so that finish() has taken effect before isFinishing is
        // read.
        ShadowLooper.idleMainLooper()
        assertTrue(splash.isFinishing)
        // A new driver builds a new splash. The agreement is still unaccepted, so it shows again
        // and this time is clicked.
        val driver = StartDriver()
        assertNotNull(driver.run(mainShows))
        assertTrue(driver.agreementShown)
        assertTrue(PrivacyHelper.checkAgreed(app))
    }

    @Test
    fun startPicksANodeAFreeUserMayUseThatOneTapConnects() {
        PrivacyHelper.setPrivacyAgreed(app, true)
        val main = StartDriver().run(mainShows) as AppMainActivity
        // curNode may only be set after the main screen shows, so the test polls for it.
        assertTrue(MainScreen.waitFor { DataStore.curNode != null })
        assertEquals(0, DataStore.curNode?.vip)
        assertTrue(MainScreen.connect(main))
    }
}
