/*
 * Opens the main screen and checks the labels of three drawer rows. It then follows the
 * blocked-apps row to its page and picks the rb_dark option. It checks that the choice is stored
 * in DataStore and that, after a connect, the engine profile carries blockedOnly.
 */
package com.calsatra.android.ui.activity

import android.view.View
import android.widget.TextView
import com.calsatra.android.R
import com.calsatra.android.vpnprofile.VpnProfileLoader
import com.github.shadowsocks.preference.DataStore
import com.landerex.ServersTest
import com.landerex.ui.fragment.MainScreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** B15: blocked-only, chosen from the drawer, goes to the engine with the next connect; drawer rows name their pages. */
@RunWith(RobolectricTestRunner::class)
class BlockedOnlyTest : ServersTest() {
    @Test
    fun blockedOnlyChoiceReachesTheEngineProfile() {
        val main = MainScreen.open()
        // The drawer rows live in the navigation view's first header view.
        val drawer = main.binding.navigationView.getHeaderView(0)
        // Each row holds a menu_text view carrying its label.
        fun label(id: Int) = drawer.findViewById<View>(id).findViewById<TextView>(R.id.menu_text).text.toString()
        assertEquals(listOf("Account info", "Settings", "Feedback"),
            listOf(label(R.id.menu_account_info), label(R.id.menu_settings), label(R.id.menu_feedback_support)))
        drawer.findViewById<View>(R.id.menu_blocked_apps).performClick()
        // The page is built from the intent the main screen started after the click, so it sees
        // the same extras.
        val page = Robolectric.buildActivity(BlockedOnlyActivity::class.java, MainScreen.started(BlockedOnlyActivity::class.java)).setup().get()
        MainScreen.idle()
        // Choosing rb_dark selects blocked-only.
        page.findViewById<View>(R.id.rb_dark).performClick()
        assertTrue(DataStore.blockedOnly)
        // Connecting after the choice makes the loader build a new profile.
        assertTrue(MainScreen.connect(main))
        // The profile must carry the blocked-only choice made before connecting.
        assertTrue(VpnProfileLoader.profile.blockedOnly)
    }
}
