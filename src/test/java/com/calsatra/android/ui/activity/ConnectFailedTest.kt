/*
 * Follows the connection-failed page from its start by the main screen, through a change-node tap
 * that opens the node list, and back. When the list returns a result with connect set, the page
 * must finish and pass that result back unchanged. The pending activity starts are read from
 * Robolectric's shadow records.
 */
package com.calsatra.android.ui.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import com.calsatra.android.R
import com.calsatra.android.routing.ActivityRouter
import com.landerex.ServersTest
import com.landerex.ui.fragment.MainScreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** B5: the connection-failed help page leads to the server list and hands its pick back to the main screen. */
@RunWith(RobolectricTestRunner::class)
class ConnectFailedTest : ServersTest() {
    @Test
    fun changeServerHandsThePickBack() {
        val main = MainScreen.open()
        // Started for a result, so the main screen can receive what the page finally returns.
        ConnectFailedActivity.start(main, "no_nodes")
        // Robolectric records the start instead of launching it, so the intent can be checked and
        // then built by hand.
        val asked = shadowOf(main).nextStartedActivityForResult
        assertEquals(ConnectFailedActivity::class.java.name, asked.intent.component?.className)
        val page = Robolectric.buildActivity(ConnectFailedActivity::class.java, asked.intent).setup().get()

        page.findViewById<View>(R.id.button_change_node).performClick()
        val list = shadowOf(page).nextStartedActivityForResult
        assertNotNull(list)
        // The node list class comes from ActivityRouter, so the page must open whatever class it
        // names.
        assertEquals(ActivityRouter.getNodesListActivityClass().name, list.intent.component?.className)
        // The list is opened with request code 2.
        assertEquals(2, list.requestCode)
        // Delivers the list's result to the page as if the list had finished with connect=true.
        shadowOf(page).receiveResult(list.intent, Activity.RESULT_OK, Intent().putExtra("connect", true))
        assertTrue(page.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(page).resultCode)
        // The page must pass connect=true on to the main screen in its own result.
        assertTrue(shadowOf(page).resultIntent.getBooleanExtra("connect", false))
    }
}
