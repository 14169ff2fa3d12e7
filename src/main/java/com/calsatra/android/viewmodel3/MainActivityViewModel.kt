/*
 * Runs the main screen's startup work and keeps torrent clients on the bypass list as apps are
 * installed. initialize loads SKU details, refreshes daily usage when DailyCallLimiter allows it,
 * and notifies DataStore listeners. loadCachedApps runs SplashViewModel.fetchApps and then
 * registers a package-change receiver. When that receiver fires, it drops its reference and may
 * add a torrent package to Core.bypassPackages and DataStore.torrentApps. It may also stop the
 * service and mark a pending reconnect, then calls loadCachedApps again. receiver,
 * packageInfoCache and cleared are guarded by the FilterActivity lock.
 */
package com.calsatra.android.viewmodel3

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.text.TextUtils
import com.github.shadowsocks.Core
import com.github.shadowsocks.preference.DataStore
import com.github.shadowsocks.utils.listenForPackageChanges
import com.landerex.ui.fragment.MainFragment
import com.calsatra.android.R
import com.calsatra.android.agreement.PickSource
import com.calsatra.android.billing2.SkuDetailsUtil
import com.calsatra.android.promotion.DailyUsageRepository
import com.calsatra.android.startup3.AppDispatchers
import com.calsatra.android.store.DataStore2
import com.calsatra.android.ui.activity.AppMainActivity
import com.calsatra.android.ui.activity.FilterActivity
import com.calsatra.android.utils2.DailyCallLimiter
import com.calsatra.android.viewmodel.SplashViewModel
import com.calsatra.android.viewmodel.fetchApps
import com.calsatra.android.viewmodel2.BaseViewModel
import com.calsatra.android.vpnprofile.VpnProfileLoader
import kotlinx.coroutines.launch

class MainActivityViewModel(
    private val dailyUsageRepository: DailyUsageRepository
) : BaseViewModel() {

    // 包变化广播接收器与包信息缓存
    private var receiver: BroadcastReceiver? = null
    private var packageInfoCache: Map<String, PackageInfo>? = null
    /**
     * Checked before registering, so a late fetch or callback does not register a receiver after
     * onCleared.
     */
    private var cleared = false

    companion object {
        /**
         * Builds an ACTION_SEND text intent. Its subject is the store description, and its body is
         * that description, a CRLF and the store page for this package. FLAG_ACTIVITY_NEW_TASK
         * lets it start from a non-Activity context.
         */
        fun createShareIntent(context: Context): Intent {
            val title = context.getString(R.string.store_description)
            val sendIntent = Intent().apply {
                action = Intent.ACTION_SEND
                type = "text/plain"
                putExtra(Intent.EXTRA_SUBJECT, title)
                val playStoreUrl = "https://play.google.com/store/apps/details?id=${context.packageName}"
                putExtra(Intent.EXTRA_TEXT, "$title\r\n$playStoreUrl")
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            return sendIntent
        }
    }

    fun initialize(fromBrowser: Boolean) {
        // Launches from a browser skip SKU loading, the daily-usage check and DataStore.notifyDataChanged().
        if (fromBrowser) return

        AppDispatchers.appScope.launch {
            //load iab skus
            val iab = SkuDetailsUtil.getInstance()
            iab.loadSkuDetailsIfEmpty()

            val context = DataStore2.getApplication()
            // Only result.first is read. When it is true, usage is refreshed before DataStore
            // listeners are notified.
            val result = DailyCallLimiter.checkCallAllowed(
                context = context,
                action = DailyCallLimiter.getDailyUsageAction(),
                maxCallsPerDay = Int.MAX_VALUE
            )
            if (result.first) {
                reloadDailyUsage()
            }
            DataStore.notifyDataChanged()
        }
    }

    /**
     * 在后台协程中注册包变化监听
     */
    fun loadCachedApps() {
        AppDispatchers.appScope.launch {
            // The scan finds torrent clients installed before this start; the listener finds later ones.
            SplashViewModel.fetchApps(this, DataStore2.getApplication())
            reloadPackageListener()
        }
    }

    /**
     * 注册包变化监听，处理新安装的应用；监听触发后会重新注册
     */
    private fun reloadPackageListener() {
        // Registering only while receiver is null stops a second loadCachedApps run from adding a
        // duplicate receiver.
        synchronized(FilterActivity) {
            if (receiver == null && !cleared) {
                receiver = Core.app.listenForPackageChanges {
                    // Takes the same lock to drop the receiver reference, so the loadCachedApps
                    // call at the end can register a fresh one.
                    synchronized(FilterActivity) {
                        receiver = null
                        packageInfoCache = null
                    }
                    // 处理新安装应用的逻辑
                    if (!TextUtils.isEmpty(it)) {
                        // Names already in Core.bypassPackages are skipped, so a repeated notification does
                        // not append the same name twice.
                        if (VpnProfileLoader.isTorrentApp(it!!) && !Core.bypassPackages.contains(it)) {
                            Core.bypassPackages.add(it)
                            // Appends the name on a new line after the current DataStore.torrentApps
                            // value.
                            DataStore.torrentApps = "${DataStore.torrentApps}\n$it"
                            // Acts only when currentServiceState().canStop is true; otherwise the
                            // new name is only stored.
                            AppMainActivity.getInstance()?.findMainFragment()?.let { fragment ->
                                if (fragment.currentServiceState().canStop) {
                                    // When DataStore.curNode already has isBt, the fragment is left as
                                    // it is.
                                    if (DataStore.curNode?.isBt == true) {
                                        //已在播放bt线路，无需操作
                                        return@let
                                    } else {
                                        //重启代理
                                        Core.stopService()
                                        // The fragment is looked up again through instance, which
                                        // may have become null after Core.stopService().
                                        AppMainActivity.getInstance()?.findMainFragment()?.markPendingConnect(true)
                                        AppMainActivity.getInstance()?.findMainFragment()?.markPendingToggleType(PickSource.AUTO)
                                    }
                                }

                            }
                        }
                    }
                    // Runs for every notification, including empty or non-torrent names, so each
                    // one rescans apps and re-registers the listener.
                    loadCachedApps()
                }
            }
        }
    }

    fun reloadDailyUsage() {
        dailyUsageRepository.refreshUsage()
    }

    override fun onCleared() {
        synchronized(FilterActivity) {
            // Set under the lock before unregistering, so a callback or fetch finishing later sees
            // cleared and does not register again.
            cleared = true
            receiver?.let { Core.app.unregisterReceiver(it) }
            receiver = null
        }
        super.onCleared()
    }
}
