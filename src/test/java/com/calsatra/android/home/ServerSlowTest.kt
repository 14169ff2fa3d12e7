/*
 * Drives the main screen through a fast connect and disconnect, rebuilds it as it comes back, and
 * checks that no server-slow dialog is shown. It then registers a service callback that blocks in
 * the connecting state, connects again, and expects the dialog on the next rebuilt main screen.
 */
package com.calsatra.android.home

import com.calsatra.android.ui.activity.AppMainActivity
import com.github.shadowsocks.aidl.IShadowsocksService
import com.github.shadowsocks.aidl.ShadowsocksConnection
import com.github.shadowsocks.bg.BaseService
import com.landerex.ServersTest
import com.landerex.ui.fragment.MainScreen
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** B10: a connect slower than 5 s opens the server-slow dialog when the main screen comes back; a fast one does not. */
@RunWith(RobolectricTestRunner::class)
class ServerSlowTest : ServersTest() {
    /** The main screen as it comes back (after the connected report). */
    private fun back() = Robolectric.buildActivity(AppMainActivity::class.java).setup().get().also { MainScreen.idle() }
    /**
     * The dialog is looked up by its fragment tag, and null means it was never shown.
     */
    private fun dialog(main: AppMainActivity) = main.supportFragmentManager.findFragmentByTag("dialog_server_slow_pay")

    @Test
    fun onlyASlowConnectOpensTheServerSlowDialog() {
        val main = MainScreen.open().also { assertNull(dialog(it)) }
        // This first connect and disconnect run at normal speed, so the screen that comes back
        // must have no dialog.
        assertTrue(MainScreen.connect(main))
        assertTrue(MainScreen.disconnect(main))
        val back = back()
        assertNull(dialog(back))
        val slowEngine = object : ShadowsocksConnection.Callback {
            override fun getIdentifier() = "slow engine"
            override fun onServiceConnected(service: IShadowsocksService) {}
            override fun stateChanged(state: Int, profileName: String?, msg: String?) {
                // Each report of the connecting state blocks its thread for 5500 ms, half a second
                // past the 5 s limit, so this connect counts as slow.
                if (state == BaseService.State.Connecting.ordinal) Thread.sleep(5500)
            }
        }
        BaseService.register(slowEngine)
        assertTrue(MainScreen.connect(back))
        // A fresh main screen is built because the dialog is expected on the screen that returns
        // after the slow connect.
        assertNotNull(dialog(back()))
    }
}
