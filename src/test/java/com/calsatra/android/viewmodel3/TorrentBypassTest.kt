package com.calsatra.android.viewmodel3

import android.content.pm.PackageInfo
import com.github.shadowsocks.Core
import com.landerex.ServersTest
import com.landerex.ui.fragment.MainScreen
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** B13: a torrent client installed before the app starts is kept out of the tunnel at connect. */
@RunWith(RobolectricTestRunner::class)
class TorrentBypassTest : ServersTest() {
    @Test
    fun aTorrentAppInstalledBeforeTheStartIsBypassed() {
        shadowOf(MainScreen.app.packageManager).installPackage(PackageInfo().apply { packageName = "org.example.torrent" })
        val main = MainScreen.open()
        assertTrue(MainScreen.connect(main))
        assertTrue("org.example.torrent" in Core.bypassPackages)
    }
}
