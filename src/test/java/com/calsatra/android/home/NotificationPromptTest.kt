package com.calsatra.android.home

import android.Manifest
import android.app.Activity
import android.app.NotificationManager
import android.view.View
import com.calsatra.admobad.AdDataStore
import com.calsatra.android.R
import com.calsatra.android.ads.AdSdkFactory
import com.calsatra.android.ui.activity.AppMainActivity
import com.calsatra.android.ui.activity.Splash2Activity
import com.landerex.App
import com.landerex.ServersTest
import com.landerex.StartDriver
import com.landerex.ui.fragment.MainScreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** B8: the first cold launch is counted and asks nothing; from the second on, the main screen asks for notifications. */
@RunWith(RobolectricTestRunner::class)
class NotificationPromptTest : ServersTest() {
    private val mainShows: (Activity) -> Boolean = { it is AppMainActivity && it.findViewById<View>(R.id.connect_button)?.isShown == true }
    private fun asked(main: Activity) = MainScreen.waitFor {
        shadowOf(main).lastRequestedPermission?.requestedPermissions?.contains(Manifest.permission.POST_NOTIFICATIONS) == true
    }

    /** A launch in a new process; Robolectric sends no process foreground, so the splash's is sent here. */
    private fun launch(): Activity {
        AdSdkFactory.getAdSdk().clearAdState()
        return StartDriver { a, _ -> if (a is Splash2Activity) (MainScreen.app as App).getAdApp().onMovedToForeground() }.run(mainShows)!!
    }

    @Test
    fun theSecondLaunchAsksForNotifications() {
        shadowOf(MainScreen.app.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
        assertFalse(asked(launch()))
        assertEquals(1, AdDataStore.getCountOne(MainScreen.app))
        assertTrue(asked(launch()))
    }
}
