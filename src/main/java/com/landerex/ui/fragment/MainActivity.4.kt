package com.landerex.ui.fragment

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.DialogInterface
import android.net.VpnService
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.github.shadowsocks.aidl.ShadowsocksConnection
import com.github.shadowsocks.bg.BaseService
import com.landerex.App
import com.calsatra.android.AppProvider
import com.calsatra.android.R
import com.calsatra.android.ads.AdManager
import com.calsatra.android.bean.NodeConfig
import com.calsatra.android.boost.BoostListener
import com.calsatra.android.consent.ConsentSync
import com.calsatra.android.core.BackPressListener
import com.calsatra.android.core.ConnectionState
import com.calsatra.android.core.ViewCallback
import com.calsatra.android.databinding.DialogHasNoLeftTimeBinding
import com.calsatra.android.dialog.DialogHelper
import com.calsatra.android.model.FreeTimeState
import com.calsatra.android.startup.StartupFlags
import com.calsatra.android.startup.StartupListener
import com.calsatra.android.storage.SpStore
import com.calsatra.android.sync.ConfigSync
import com.calsatra.android.ui.activity.ConnectAction
import com.calsatra.android.ui.activity.Splash2Activity
import com.calsatra.android.util.Flavor
import com.calsatra.android.util.LogHelper
import com.calsatra.android.util.Prefs
import com.calsatra.android.viewmodel.MainViewModel
import com.calsatra.android.viewmodel.NodeSession
import com.calsatra.android.vip.VipActivity
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.atomic.AtomicInteger

class MainActivity : Fragment(), Toolbar.f,
    ShadowsocksConnection.a, BoostListener, ViewCallback, BackPressListener,
    StartupListener {

    private var browserPackage: String = "com.android.chrome"
    private val connection = ShadowsocksConnection(true)
    private var handler: Handler? = null
    lateinit var appPackage: String
    private lateinit var config_url_key: String
    private var autoConnectPending: Boolean = false
    private var isConnectRequested = false

    private var cardView: View? = null
    private var dialog: View? = null

    private var isRewardVisible = false
    private var connectionState: ConnectionState = ConnectionState.IDLE
    private val requestCounter = AtomicInteger(0)
    private var serviceState: BaseService.d = BaseService.d.Idle

    private val layoutId = R.layout.activity_main

    companion object {

        private fun dismissDialog(dialog: Dialog?, view: View) {
            if (dialog != null) {
                dialog.dismiss()
            }
        }

        private fun handleDialogWatchAdClick(dialog: Dialog?, activity: MainActivity, view: View) {
            dialog?.dismiss()
            com.google.firebase.l.q2(
                activity.safeContext,
                com.google.firebase.l.p0(),
                mapOf("loaded" to if (AdManager.instance().rewardAdLoaded().value == true) "yes" else "no")
            )
            if (AdManager.instance().rewardAdLoaded().value == true) {
                activity.loadRewardAd()
            } else {
                activity.showVideoLoadFailedDialog()
            }
        }

        private fun handleDialogFreeTimeClick(dialog: Dialog?, activity: MainActivity, view: View) {
            dialog?.dismiss()
            com.google.firebase.l.q2(activity.safeContext, com.google.firebase.l.b0())
            val context = activity.safeContext
            activity.startActivity(
                VipActivity.newIntent(context ?: AppProvider.app())
                    .putExtra("extra_s_vip_root", "free_time_popup")
            )
        }

        private fun refreshStatusDelayed(activity: MainActivity) {
            activity.refreshStatus()
        }

        private fun removeObservers(observer: Observer<Any?>, di: DialogInterface) {
            AdManager.instance().rewardAdLoaded().removeObserver(observer)
            StartupFlags.rewardViewsUpdated().removeObserver(observer)
        }

        private fun startAutoConnectDelayed(activity: MainActivity) {
            // Auto-connect fires only when no connection is up, so an existing one is not
            // restarted.
            if (!StartupFlags.connectionInfo().isConnected()) {
                val logHelper = LogHelper
                if (logHelper.isEnabled()) {
                    logHelper.log("onCreate ,delayed connect,markAutoConnect is true and is not connect ")
                }
                activity.connect(action = ConnectAction.AUTO)
            }
        }

        private fun clearRewardPendingTime() {
            StartupFlags.setRewardPendingTime(-1L)
        }

        private fun syncConfigSafely() {
            try {
                // Sync failures are printed and swallowed so they never reach the caller.
                ConfigSync.sync(Prefs.shared(), false)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun maybeShowFreeTimeDialog(): Boolean {
        // The dialog is shown when free-time mode has zero seconds left. Otherwise it is shown
        // only in timed mode, with quota above zero and the end time already passed.
        if (!Flavor.isFreeTimeMode() || nodeSession.freeTimeSeconds() != 0) {
            if (!Flavor.isTimedMode()) {
                return false
            }
            // A missing state defaults to quota 1, so an unknown quota never blocks the dialog. A
            // missing end time defaults to 0, which always counts as passed.
            val quota = (AppProvider.app() as? App)?.mainViewModel()?.freeTimeState()?.value?.remainingQuota() ?: 1L
            if (quota <= 0L) {
                return false
            }
            val elapsedRealtime = SystemClock.elapsedRealtime()
            val endTime = (AppProvider.app() as? App)?.mainViewModel()?.freeTimeState()?.value?.endTimeSeconds() ?: 0L
            // endTime is in seconds on the elapsedRealtime clock, so it is scaled to milliseconds
            // here. For example, endTime 3600 lets the dialog appear only after 3,600,000 ms since
            // boot.
            if (elapsedRealtime <= endTime * 1000) {
                return false
            }
        }
        val dialogActivity = activity
        val dialogHelper = if (dialogActivity != null) {
            DialogHelper.showBindingDialog(dialogActivity, R.layout.dialog_has_no_left_time)
        } else {
            null
        }
        val dialog = dialogHelper?.first
        com.google.firebase.l.q2(safeContext, com.google.firebase.l.Q1())
        val mainBinding = dialogHelper?.second as? DialogHasNoLeftTimeBinding

        mainBinding?.ivClose?.setOnClickListener { view ->
            dismissDialog(dialog, view)
        }
        mainBinding?.flWatchVideo?.setOnClickListener { view ->
            handleDialogWatchAdClick(dialog, this, view)
        }
        val textView = mainBinding?.tvDesc
        if (textView != null) {
            val config = NodeSession.freeTimeConfig().value
            textView.text = getString(
                R.string.watch_a_video_to_earn_smins_free_time,
                (config?.rewardSeconds() ?: 0L) / 60
            )
        }

        mainBinding?.flGetVip?.setOnClickListener { view ->
            handleDialogFreeTimeClick(dialog, this, view)
        }
        // One instance for both sources so that dismissing the dialog can remove it again
        val observer = Observer<Any?> {
            mainBinding?.flWatchVideo?.isSelected = AdManager.instance().rewardAdLoaded().value == true
        }
        StartupFlags.rewardViewsUpdated().observe(viewLifecycleOwner, observer)
        AdManager.instance().rewardAdLoaded().observe(viewLifecycleOwner, observer)
        dialog?.setOnDismissListener { di ->
            removeObservers(observer, di)
        }
        return true
    }

    private fun handleConsentInfo(msg: String) {
        // Consent sync is skipped while Splash2Activity is on top.
        if ((AppProvider.app() as? App)?.topActivity() !is Splash2Activity) {
            ConsentSync.sync(AppProvider.app()) { }
            logMessage("Consent Info result")
        }
        // The consent info is cleared so the same value is not handled again.
        AdManager.instance().consentInfo().value = null
        val currentActivity = activity
        if (currentActivity != null) {
            AdManager.instance().showConsentForm(currentActivity) {

                ConsentSync.sync(AppProvider.app()) { }
                forwardNotice(this, "Consent Form result")

                refreshState(this)

                handleRefreshAction()

                refreshAll(this)
            }
        }
    }

    private fun updateNodeBadge() {
        // INVISIBLE keeps the badge's layout space, so surrounding views do not shift when it
        // toggles.
        binding.nodeBadge.visibility =
            if (serviceState == BaseService.d.Connected && !hasFreeTime() && !AppProvider.isVip() && !Flavor.isRewardMode()) android.view.View.VISIBLE else android.view.View.INVISIBLE
    }

    private var lastUpdateTime = -1L
    private fun updateDisplayedTime() {
        val elapsedTime = System.currentTimeMillis() - StartupFlags.connectStartTime()
        // The upper bound is 360 days (360 × 86,400,000 = 31,104,000,000 ms). Outside this window
        // the label keeps its old text, except that a non-positive value resets it to 00:00.
        if (elapsedTime > 0L && elapsedTime < 31104000000L) {
            // The duration is formatted as a Date from the epoch, so dd and MM are calendar
            // fields. For example, 25 hours renders as 02 01:00:00 under dd HH:mm:ss.
            val timeFormat = if (elapsedTime < 60 * 60 * 1000) {
                "mm:ss"
            } else if (elapsedTime <= 24 * 60 * 60 * 1000) {
                "HH:mm:ss"
            } else if (elapsedTime < 30 * 24 * 60 * 60 * 1000L) {
                "dd HH:mm:ss"
            } else {
                "MM-dd HH:mm:ss"
            }
            val simpleDateFormat =
                SimpleDateFormat(timeFormat, Locale.US).apply {
                    // GMT keeps the local zone offset out of the duration, so 90,000 ms shows as
                    // 01:30 rather than a shifted hour.
                    timeZone = TimeZone.getTimeZone("GMT")
                }

            binding.tvConnectTime.text = simpleDateFormat.format(Date(elapsedTime))

            if (Flavor.isHighSpeedMode() && binding.llHighSpeedMode.visibility == android.view.View.VISIBLE) {
                // Elapsed milliseconds are truncated to whole seconds, so 1999 ms counts as 1 s.
                val remaining = NodeSession.highSpeedSeconds() - elapsedTime / 1000
                binding.tvHighSpeedTime.text = formatTime(remaining)
            }
            if (Flavor.isFreeTimeMode()) {
                val remaining = nodeSession.freeTimeSeconds() - elapsedTime / 1000
                binding.tvFreeTime.text = formatFreeTime(remaining)
            }

        } else {
            if (elapsedTime <= 0) {
                binding.tvConnectTime.text = "00:00"
            }
        }
    }

    private fun refreshRemainingTime() {

        // VIP users return early, and their time labels are never updated here.
        if (AppProvider.isVipFor("")) {
            return
        }

        var mainViewModel: MainViewModel? = null
        (AppProvider.app() as? App)?.mainViewModel()?.also { model ->
            mainViewModel = model
        }
        // The free-time config is requested only when none has been loaded yet.
        if (NodeSession.freeTimeConfig().value == null) mainViewModel?.loadFreeTimeConfig(true)
        if (Flavor.isHighSpeedMode()) {
            val value = mainViewModel?.freeTimeState()?.value
            if (value == null) mainViewModel?.loadFreeTimeState(true)

        }

        if (Flavor.isTimedMode()) {
            val value = mainViewModel?.freeTimeState()?.value
            // With zero quota and no connection, the label shows the full configured free seconds
            // instead of a countdown.
            if (mainViewModel != null && value != null && value.remainingQuota() == 0L && serviceState != BaseService.d.Connected) {
                binding.tvFreeTime.text = formatFreeTime(NodeSession.freeTimeConfig().value?.freeSeconds() ?: 0L)
            } else {
                val remainingTime =
                    (mainViewModel?.freeTimeState()?.value?.endTimeSeconds()
                        ?: 0L) - kotlin.math.ceil(SystemClock.elapsedRealtime() / 1000.0).toLong()
                binding.tvFreeTime.text = formatFreeTime(remainingTime)
            }

        }
    }

    private fun applyAccNodeConfig(data: NodeConfig?): Boolean {
        // The current node is saved before applyConfig runs, while it still holds the node in use.
        val info = StartupFlags.currentNode()
        if (info != null) {
            StartupFlags.saveNode(info)
        }

        val reginBean = nodeSession.regionBean()
        // Only a config carrying at least one node list replaces the session config; null or empty
        // data leaves it as is.
        if (data != null && (data.primaryNodes != null || data.backupNodes != null)) {
            nodeSession.applyConfig(data, reginBean)
        }
        // If the current node has no app package, browserPackage keeps its previous value, which
        // starts as com.android.chrome.
        StartupFlags.currentNode()?.app?.pkg?.let {
            browserPackage = it
        }
        reginBean.targetPackage = browserPackage
        reginBean.nodeAppPackage = StartupFlags.currentNode()?.app?.pkg ?: "-"
        config_url_key = reginBean.outInfo
        loadConfig(config_url_key)
        // This method always returns true.
        return true
    }

    private fun refreshStatus() {
        if (handler == null) {
            handler = Handler(/* looper = */ Looper.getMainLooper())
        }
        handler?.let {
            // Each call posts its own next call after 1000 ms. Calling refreshStatus from anywhere
            // else starts an additional one-second loop alongside the existing one.
            it.postDelayed({
                refreshStatusDelayed(this)
            }, 1000)
        }
        updateDisplayedTime()
        refreshRemainingTime()
        if (Flavor.isRewardMode() && AdManager.instance().rewardAdLoaded().value != true) {
            maybeShowBoostAd(true)
        }
        if (Flavor.isRewardMode()) {
            // A value of -1 means no pending reward time, as set by clearRewardPendingTime. Reward
            // views are rebuilt only while a reward is pending or the add-time button is disabled.
            if (StartupFlags.rewardPendingTime() != -1L || !binding.flAddTime.isEnabled) {
                val booleanValue = AdManager.instance().rewardAdLoaded().value == true
                updateRewardViews(
                    booleanValue,
                    NodeSession.freeTimeConfig().value,
                    binding.flAddTime,
                    binding.tvAddTime,
                    true
                )
                // This wakes the free-time dialog's observer, which re-reads rewardAdLoaded to
                // update the watch-video button.
                StartupFlags.rewardViewsUpdated().postValue(true)
            }
        }
    }


    private fun loadCachedDomain(): String? {
        // The key carries the package name, so each package keeps its own cached domain.
        return SpStore.of(safeContext, "sp_node_cache")
            .getString("sp_node_cache_domain_" + safeContext.packageName, null)
    }

    private fun refreshNodeList() {
        // prepare returns null once the user has already granted VPN consent. Otherwise the
        // returned intent must be shown, and its result comes back with request code 1.
        val intent = VpnService.prepare(safeContext)
        if (intent != null) {
            val collection = safeContext.packageManager.queryIntentActivities(intent, 65536)
            // If no activity can handle the consent intent, it is reported on the main thread
            // instead of being started.
            if (collection.isNotEmpty()) {
                isRewardVisible = true
                com.google.firebase.l.q2(safeContext, com.google.firebase.l.N1())
                startActivityForResult(intent, 1)
            } else {
                Handler(Looper.getMainLooper()).post {
                    reportUnknownComponent(this, intent)
                }
            }
        } else {
            startConnection()
        }
    }

    private fun updateRemainingLabel(data: FreeTimeState?) {
        if (data != null) {
            // data only gates the update; the shown value always comes from nodeSession.
            binding.tvFreeTime.text = formatFreeTime(nodeSession.freeTimeSeconds().toLong())
        }
    }
}
