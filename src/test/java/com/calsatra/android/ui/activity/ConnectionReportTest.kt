/*
 * Runs two report pages that the main screen opens on a connect and on a disconnect. Each test
 * checks the page type passed as an extra and then builds the page from that same intent. The
 * connected report must show the saved shortcuts and open a link shortcut in a browser. The
 * disconnect report must log a feedback_submit event with the chosen rating and reason.
 */
package com.calsatra.android.ui.activity

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calsatra.android.R
import com.calsatra.android.report.ReportPage
import com.calsatra.android.utils2.SelectedItemsStore
import com.google.firebase.analytics.FirebaseAnalytics
import com.landerex.ServersTest
import com.landerex.ui.fragment.MainScreen
import com.landerex.ui.fragment.MainScreen.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** B6 connected report with shortcuts, B7 disconnect report with rating and feedback. */
@RunWith(RobolectricTestRunner::class)
class ConnectionReportTest : ServersTest() {
    /**
     * Builds an EXACTLY measure spec, so the page is measured at a fixed screen size.
     */
    private fun exactly(size: Int) = View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY)

    @Test
    fun connectedReportOpensItsShortcuts() {
        val main = MainScreen.open()
        assertTrue(MainScreen.connect(main))
        val intent = MainScreen.started(ConnectionReportActivity2::class.java)
        assertNotNull(intent)
        // The open type is a ReportPage ordinal; -1 means the extra is missing.
        assertEquals(ReportPage.ConnectReportPageConnected.ordinal, intent!!.getIntExtra("key_i_report_open_type", -1))
        // The user's shortcuts (the page seeds its defaults through the process's first Application, which
        // under Robolectric may be an earlier test's).
        SelectedItemsStore.saveSelectedItems(listOf("app@com.android.chrome", "link@www.google.com"), MainScreen.app)
        // Built from the exact intent the main screen sent.
        val page = Robolectric.buildActivity(ConnectionReportActivity2::class.java, intent).setup().get()
        val grid = page.findViewById<RecyclerView>(R.id.recycler_view)
        // More than one grid item shows the saved shortcuts were loaded.
        assertTrue(waitFor { grid.adapter!!.itemCount > 1 })
        // The whole page is laid out: the free user's "Free server" line must leave the grid its height (F5).
        page.window.decorView.apply { measure(exactly(1080), exactly(1920)); layout(0, 0, 1080, 1920) }
        val link = (0 until grid.childCount).map { grid.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.title_view).text == "www.google.com" }
        link.performClick()
        // The link is started through the application, so its start is recorded on the
        // application's shadow.
        val opened = shadowOf(MainScreen.app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://www.google.com", opened.dataString)
    }

    @Test
    fun disconnectReportTakesARating() {
        val main = MainScreen.open()
        assertTrue(MainScreen.connect(main))
        assertTrue(MainScreen.disconnect(main))
        val intent = MainScreen.started(ConnectionReportActivity::class.java)
        assertNotNull(intent)
        // The disconnect report carries its own ordinal.
        assertEquals(ReportPage.ConnectReportPageDisconnect.ordinal, intent!!.getIntExtra("key_i_report_open_type", -1))
        val page = Robolectric.buildActivity(ConnectionReportActivity::class.java, intent).setup().get()
        // Lets the page finish its pending main-thread work before the taps.
        MainScreen.idle()
        // The first rating option corresponds to "Bad".
        page.findViewById<ViewGroup>(R.id.radio_container).getChildAt(0).performClick()
        // The checkbox at index 1 is reported as reason "2".
        page.findViewById<ViewGroup>(R.id.checkbox_container1).getChildAt(1).performClick()
        page.findViewById<View>(R.id.btn_submit).performClick()
        // The events list can grow from other threads, so every read of it below takes its lock.
        val events = FirebaseAnalytics.getInstance(page).events
        assertTrue(waitFor { synchronized(events) { events.any { it.first == "feedback_submit" } } })
        val sent = synchronized(events) { events.last { it.first == "feedback_submit" } }.second!!
        assertEquals("Bad", sent.getString("type"))
        assertEquals("2", sent.getString("reasons"))
    }
}
