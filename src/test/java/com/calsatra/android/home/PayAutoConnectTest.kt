/*
 * Checks that after a verified year purchase the main screen connects on its own twice. The first
 * time is when the pay result page, reached by buying a VIP node from the list, is backed out of
 * and the main intent is delivered. The second is when a node picked on the location page is
 * handed over on return. The companion helpers find visible text by walking the window's view
 * tree, tap its nearest clickable ancestor, and read the main fragment's service state.
 */
package com.calsatra.android.home

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.calsatra.android.R
import com.calsatra.android.ui.activity.AppMainActivity
import com.calsatra.android.ui.activity.NodesListActivity
import com.calsatra.android.ui.activity.PayResultActivity
import com.calsatra.android.ui.activity.SelectServerLocationActivity
import com.calsatra.android.vip.VipPurchaseTest.Companion.payYearVerified
import com.calsatra.android.vip.VipPurchaseTest.Companion.unpaid
import com.calsatra.android.vip.VipPurchaseTest.Companion.waitFor
import com.github.shadowsocks.bg.BaseService
import com.github.shadowsocks.preference.DataStore
import com.landerex.ServersTest
import com.landerex.ui.fragment.MainScreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowVpnService

/** B4: after a purchase the main screen connects by itself, also to a node picked on the location page. */
@RunWith(RobolectricTestRunner::class)
class PayAutoConnectTest : ServersTest() {
    companion object {
        /** The view showing [text] on [page], once shown. */
        fun find(page: Activity, text: String): View {
            // Depth-first search: a shown TextView with exactly this text matches; otherwise each
            // child of a ViewGroup is searched in order and the first hit is returned, and a leaf
            // that does not match gives null.
            fun walk(v: View): View? = if (v is TextView && v.isShown && v.text.toString() == text) v
                else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { walk(g.getChildAt(it)) } }
            // The view tree may still be building, so the search repeats under waitFor before the
            // final walk, which must then succeed.
            waitFor { walk(page.window.decorView) != null }
            return walk(page.window.decorView)!!
        }

        /** Taps the list row that shows [text]. */
        fun tapRow(page: Activity, text: String) {
            var row = find(page, text)
            // Climbs the parents until one has a click listener, since the row and not its text
            // view holds it.
            while (!row.hasOnClickListeners()) row = row.parent as View
            row.performClick()
            MainScreen.idle()
        }

        fun connected(main: AppMainActivity) = main.findMainFragment()?.currentServiceState() == BaseService.State.Connected
    }

    @Test
    fun vipNodeBoughtFromTheListConnectsWhenThePayResultPageClosesAndAPickedNodeOnReturn() {
        // A null prepare result means no VPN consent dialog is needed, so connecting goes ahead
        // directly.
        ShadowVpnService.setPrepareResult(null) // VPN permission granted earlier
        unpaid()
        payYearVerified("GPA.b4")
        val main = MainScreen.open()
        val list = Robolectric.buildActivity(NodesListActivity::class.java).setup().get()
        tapRow(list, "Japan")
        // Confirms the dialog opened by tapping the Japan row; this is what leads to the pay
        // result page.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.ok_text).performClick()

        val page = Robolectric.buildActivity(PayResultActivity::class.java, MainScreen.started(PayResultActivity::class.java)).setup().get()
        page.onBackPressedDispatcher.onBackPressed()
        // The AppMainActivity intent started when the page closes is handed to the open main
        // screen, which then connects.
        MainScreen.deliver(main, MainScreen.started(AppMainActivity::class.java)!!)
        waitFor(40) { connected(main) }

        // A node picked on the location page connects when the main screen resumes.
        assertTrue(MainScreen.disconnect(main))
        val location = Robolectric.buildActivity(SelectServerLocationActivity::class.java).setup().get()
        location.findViewById<ViewGroup>(R.id.location_layout2).getChildAt(0).performClick() // the recent location
        val picked = DataStore.curNode?.ip
        MainScreen.deliver(main, MainScreen.started(AppMainActivity::class.java)!!)
        waitFor(40) { connected(main) }
        assertNotEquals("127.0.0.1", picked) // a VIP node's own address, not withheld
        // The node picked on the location page must be the current node after the return.
        assertEquals(picked, DataStore.curNode?.ip)
    }
}
