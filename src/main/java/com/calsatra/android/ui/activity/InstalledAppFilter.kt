/*
 * Acts as a callback that takes a package name. When the name contains one of four fixed
 * substrings, it adds the name to Core.bypassPackages and appends it to DataStore.torrentApps.
 * Before the check it always clears MainActivity's state receiver and country image under a lock,
 * and afterward it always refreshes MainActivity's package cache.
 */
package com.calsatra.android.ui.activity

import android.text.TextUtils
import com.github.shadowsocks.Core
import com.github.shadowsocks.preference.DataStore
import com.galtenor.kxqp.util.LogUtil

internal object InstalledAppFilter : (String?) -> Unit {
    override fun invoke(p: String?) {
        filterApp(p)
    }

    private fun filterApp(packageName: String?) {
        synchronized(MainActivity.Companion) {
            MainActivity.setStateReceiver(null)
            MainActivity.setCountryImage(null)
        }
        // This is a plain substring test, and a null or empty name skips the whole block.
        if (!TextUtils.isEmpty(packageName) &&
            (packageName!!.contains("torrent") || packageName.contains(
                "bitcomet") || packageName.contains(
                "delphicoder") || packageName.contains(
                "transmission")
                    )) {
            LogUtil.log("hadowsocks-FILTER", "$packageName is installed!")
            val apps = Core.bypassPackages
            if (!apps.contains(packageName)) {
                apps.add(packageName)
                // torrentApps is a newline-joined string, so adding "b.torrent" to "a.torrent"
                // gives "a.torrent\nb.torrent".
                DataStore.torrentApps = DataStore.torrentApps + '\n' + packageName
                LogUtil.log("hadowsocks-FILTER", "now $packageName is add to config")
                // When the state can stop, the service is stopped and a pending reconnect is flagged on MainActivity.
                if (MainActivity.activity?.state?.canStop == true) {
                    Core.stopService()
                    MainActivity.activity?.pendingReconnect = true
                    LogUtil.log("hadowsocks-FILTER", "vpn pending restart!")
                }
            } else {
                LogUtil.log("hadowsocks-FILTER", "$packageName is already added!")
            }
        }
        MainActivity.activity?.refreshPackageCache()
    }
}
