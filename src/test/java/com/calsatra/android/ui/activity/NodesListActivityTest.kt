/*
 * Tests for the node list and the node search screen against the local servers. openList marks
 * privacy agreed, opens NodesListActivity, and polls every visible text via StartDriver until a
 * Germany or Frankfurt row appears. The tests then look for other rows, switch ViewPager tabs for
 * app names, or type into NodeSearchActivity fed with nodes.json split into two tabs. A @Before
 * hook points ContextProvider's static application field at this test's Application before each
 * test.
 */
package com.calsatra.android.ui.activity

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.widget.EditText
import androidx.test.core.app.ApplicationProvider
import com.calsatra.android.R
import com.calsatra.android.adevent.ContextProvider
import com.calsatra.android.privacy.PrivacyHelper
import com.calsatra.stubserver.LocalServers
import com.landerex.ServersTest
import com.landerex.StartDriver
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** C1 the node list is fetched from the server and shown in the tabs; C2 searching it narrows the rows. */
@RunWith(RobolectricTestRunner::class)
class NodesListActivityTest : ServersTest() {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    /** The app's context holder keeps the first test's Application: point it at this test's. */
    @Before
    fun currentApp() {
        // getDeclaredField plus isAccessible reaches the private field; the null receiver in set
        // writes it as a static field.
        ContextProvider::class.java.getDeclaredField("application").apply { isAccessible = true }.set(null, app)
    }

    /**
     * Runs ten rounds per second of budget, 200 by default. Each round sleeps 20 ms real time and
     * then advances the looper 100 ms. It returns the last result instead of asserting, so callers
     * attach their own failure message.
     */
    private fun until(seconds: Int = 20, done: () -> Boolean): Boolean {
        repeat(seconds * 10) {
            if (done()) return true
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
        return done()
    }

    private fun openList(): Activity {
        PrivacyHelper.setPrivacyAgreed(app, true)
        val list = Robolectric.buildActivity(NodesListActivity::class.java).setup().get()
        // The message is the list of texts on screen, so a failure shows what the page did show.
        assertTrue(StartDriver.texts(list).toString(), until { StartDriver.texts(list).any { it.contains("Germany") || it.contains("Frankfurt") } })
        return list
    }

    @Test
    fun nodesFromTheServerShowInTheList() {
        val texts = StartDriver.texts(openList())
        assertTrue(texts.toString(), texts.any { it.contains("Singapore") })
    }

    @Test
    fun streamingAndGamesTabsListTheirAppNodes() {
        val list = openList()
        val pager = list.findViewById<androidx.viewpager.widget.ViewPager>(R.id.view_pager)
        // Tab 1 must come to list a YouTube row and tab 2 a PUBG Mobile row; the loop's app name
        // shadows the Application field.
        for ((tab, app) in listOf(1 to "YouTube", 2 to "PUBG Mobile")) {
            pager.currentItem = tab
            assertTrue(app, until { StartDriver.texts(list).any { it.contains(app) } })
        }
        // No retry text on screen means no tab ended in a load failure.
        assertFalse(StartDriver.texts(list).contains(list.getString(R.string.retry_load)))
    }

    @Test
    fun searchNarrowsTheListedNodes() {
        // The list page hands the search its tabs' nodes as JSON lists: here the server's node list, in two tabs.
        val nodes = com.google.gson.JsonParser.parseString(LocalServers.resource("nodes.json")).asJsonArray.toList()
        // The first three nodes become the first tab's list and the rest the second's, each as a
        // JSON array string.
        val intent = android.content.Intent(app, NodeSearchActivity::class.java)
            .putExtra("extra_s_datasource_fragment1", nodes.take(3).toString())
            .putExtra("extra_s_datasource_fragment2", nodes.drop(3).toString())
        val search = Robolectric.buildActivity(NodeSearchActivity::class.java, intent).setup().get()
        // The query is lowercase and partial, so the Germany hit shows matching ignores case and
        // needs only a prefix.
        search.findViewById<EditText>(R.id.search_input).setText("germ")
        assertTrue(until { StartDriver.texts(search).any { it.contains("Germany") } })
        // Rows for the other countries must be gone, not just Germany present.
        assertFalse(StartDriver.texts(search).toString(), StartDriver.texts(search).any { it.contains("Japan") || it.contains("Singapore") })
    }
}
