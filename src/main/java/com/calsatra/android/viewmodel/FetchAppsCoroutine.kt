/*
 * Collects the names of installed packages and narrows them with VpnProfileLoader.isTorrentApp. It
 * stores the result newline-joined in DataStore.torrentApps, then posts 0 to fetchTypeLiveData
 * unless the scope was cancelled.
 */
package com.calsatra.android.viewmodel

import android.app.Application
import android.content.pm.PackageManager
import com.github.shadowsocks.preference.DataStore
import com.calsatra.android.vpnprofile.VpnProfileLoader
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive

internal suspend fun SplashViewModel.Companion.fetchApps(scope: CoroutineScope, app: Application) {
    val packages = app.packageManager.getInstalledPackages(PackageManager.GET_PERMISSIONS or PackageManager.MATCH_UNINSTALLED_PACKAGES)
    // With fewer than five packages every name is kept unfiltered, so 3 installed packages give 3
    // stored names.
    val filtered = if (packages.size < 5) {
        packages.map { it.packageName }
    } else {
        packages.filter {
            VpnProfileLoader.isTorrentApp(it.packageName)
        }.map { it.packageName }
    }
    DataStore.torrentApps = filtered.joinToString("\n")
    // The list is stored even after cancellation; only the LiveData post is skipped.
    if (!scope.isActive) return
    fetchTypeLiveData.postValue(0)
}
