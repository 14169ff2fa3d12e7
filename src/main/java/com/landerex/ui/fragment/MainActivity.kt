/*
 * Runs the home screen of a VPN client. It binds to the shadowsocks service through
 * ShadowsocksConnection, and changeState turns each reported service state into ring, progress,
 * label and follow-up changes. A connect request starts in toggleConnection. It passes VIP checks
 * and an optional free-connection dialog before runPostConnect. refreshNodeList then asks for the
 * system VPN permission; once that is granted, directly or through onActivityResult with request
 * code 1, startConnection starts the service. State is shared through fields such as serviceState,
 * pendingRequests, retryCount and connectedAction, and through the StartupFlags and AppProvider
 * singletons. Ads, reward countdowns, guides and the VIP card are redrawn around these state
 * changes and on every onResume.
 */
package com.landerex.ui.fragment

import android.animation.ObjectAnimator
import android.app.Dialog
import android.content.Intent
import android.os.CountDownTimer
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.Keep
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import com.github.shadowsocks.aidl.ShadowsocksConnection
import com.github.shadowsocks.bg.BaseService
import com.google.firebase.l
import com.landerex.App
import com.calsatra.android.AppProvider
import com.calsatra.android.R
import com.calsatra.android.account.AccountManager
import com.calsatra.android.account.RenewHelper
import com.calsatra.android.boost.BoostListener
import com.calsatra.android.common.LogHelper
import com.calsatra.android.common.ScreenUtils
import com.calsatra.android.databinding.DialogStartPageBinding
import com.calsatra.android.databinding.DialogSurveyRewardBinding
import com.calsatra.android.databinding.DialogVideoLoadFailedBinding
import com.calsatra.android.databinding.FragmentMainBinding
import com.calsatra.android.dialog.DialogManager
import com.calsatra.android.logger.ServiceLogger
import com.calsatra.android.manager.AdManager
import com.calsatra.android.model.AdPayload
import com.calsatra.android.model.ServiceInfo
import com.calsatra.android.report.ReportOpenType
import com.calsatra.android.reward.RewardAdManager
import com.calsatra.android.router.PageRouter
import com.calsatra.android.startup.StartupFlags
import com.calsatra.android.startup.StartupListener
import com.calsatra.android.state.BackPressListener
import com.calsatra.android.state.ConnectionState
import com.calsatra.android.state.ViewCallback
import com.calsatra.android.task.TaskScheduler
import com.calsatra.android.tracker.EventTracker
import com.calsatra.android.ui.activity.AppMainActivity
import com.calsatra.android.ui.activity.ConnectAction
import com.calsatra.android.utils.isFastClick
import com.calsatra.android.utils.launchAsync
import com.calsatra.android.vip.VipActivity
import java.util.TimerTask
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import android.app.Application
import android.content.res.ColorStateList
import android.os.Looper
import android.view.ViewGroup
import com.github.shadowsocks.Core
import com.landerex.bean.AccNodeBean
import com.calsatra.android.ads.AdSlots
import com.calsatra.android.billing2.BillingManager
import com.calsatra.android.billing.PurchaseLauncher
import com.calsatra.android.core.AdPlacement
import com.calsatra.android.core.findAdConfig
import com.calsatra.android.core.showAd
import com.calsatra.android.databinding.DialogFreeConnectionBinding
import com.calsatra.android.databinding.MainInnerBinding
import com.calsatra.android.node.NodeTracker
import com.calsatra.android.page.ReportPage
import com.calsatra.android.page.ReportPageType
import com.calsatra.android.sku.SkuItem
import com.calsatra.android.stats.ConnectTracker
import com.calsatra.android.util.ConfigUtils
import java.util.Timer
import android.text.TextUtils
import android.widget.FrameLayout
import com.calsatra.android.AppData
import com.calsatra.android.admanager.AdUnitIds
import com.calsatra.android.ads.AdLoadListener
import com.calsatra.android.ads.AdPlace
import com.calsatra.android.ads.AdState
import com.calsatra.android.ads.AdStateListener
import com.calsatra.android.config.HighSpeedConfig
import com.calsatra.android.config.TrialConfig
import com.calsatra.android.connect.ConnectReport
import com.calsatra.android.data.HighSpeedTimer
import com.calsatra.android.data.NodeRepository
import com.calsatra.android.date.DateUtils
import androidx.core.view.children
import com.calsatra.android.listener.HomeListener
import com.calsatra.android.observer.ConnectionObserver
import com.calsatra.android.reward.RewardAd
import com.calsatra.android.store.AppStore
import com.calsatra.android.store.StoreListener
import com.calsatra.android.ui.activity.ActionDialog
import com.calsatra.android.util.MainThread
import java.util.concurrent.TimeUnit
import android.annotation.SuppressLint
import android.content.DialogInterface
import android.net.VpnService
import android.os.SystemClock
import com.calsatra.android.bean.NodeConfig
import com.calsatra.android.consent.ConsentSync
import com.calsatra.android.databinding.DialogHasNoLeftTimeBinding
import com.calsatra.android.dialog.DialogHelper
import com.calsatra.android.model.FreeTimeState
import com.calsatra.android.storage.SpStore
import com.calsatra.android.sync.ConfigSync
import com.calsatra.android.ui.activity.Splash2Activity
import com.calsatra.android.util.Flavor
import com.calsatra.android.util.Prefs
import com.calsatra.android.viewmodel.MainViewModel
import com.calsatra.android.viewmodel.NodeSession
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import androidx.core.content.ContextCompat
import com.calsatra.android.databinding.MainHeaderBinding
import com.calsatra.android.report.ConnectionReporter
import com.calsatra.android.util.ActionRecorder
import com.calsatra.android.util.FeatureConfig
import kotlin.math.ceil
import android.app.Activity
import android.app.NotificationManager
import android.os.Build
import androidx.core.app.ActivityCompat
import com.calsatra.android.account.VipStatus
import com.calsatra.android.adcenter.AdPlacements
import com.calsatra.android.adfree.AdFreeChecker
import com.calsatra.android.adreport.AdReporter
import com.calsatra.android.databinding.LayoutConnectionBinding
import com.calsatra.android.drawable.DrawableUtils
import com.calsatra.android.home.HomeFragment
import com.calsatra.android.image.ImageLoader
import com.calsatra.android.prefs.PrefsStore
import com.calsatra.android.session.SessionTracker
import android.content.Context
import android.util.Log
import com.calsatra.android.ads.AdScenes
import com.calsatra.android.common.DeviceHelper
import com.calsatra.android.common.FeatureSwitch
import com.calsatra.android.databinding.LayoutHomeHeaderBinding
import com.calsatra.android.exception.ConfigLoadException
import com.calsatra.android.ext.dpToPx
import com.calsatra.android.gift.GiftHelper
import com.calsatra.android.helper.ConnectReporter
import com.calsatra.android.helper.PulseAnimation
import com.calsatra.android.model.AccNodeConfig
import com.calsatra.android.res.DrawableLoader
import com.calsatra.android.reward.RewardAdState
import com.calsatra.android.route.RuleListManager
import com.calsatra.android.storage.AccNodeReader
import com.calsatra.android.task.TaskRunner
import com.calsatra.android.util.VersionUtils
import org.json.JSONObject
import android.view.animation.LinearInterpolator
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.calsatra.android.api.ApiTab
import com.calsatra.android.databinding.DialogBinding
import com.calsatra.android.databinding.MainBinding
import com.calsatra.android.exception.ApiException
import com.calsatra.android.location.LocationManager
import com.calsatra.android.ping.PingResult
import com.calsatra.android.ping.PingTarget
import com.calsatra.android.ping.Pinger
import com.calsatra.android.repository.ApiState
import com.calsatra.android.util.DisplayUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import android.os.Bundle
import android.view.MotionEvent
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.snackbar.Snackbar
import com.calsatra.android.databinding.DialogVpnTipsBinding
import com.calsatra.android.navigation.Navigator
import com.calsatra.android.util.AdEventKeys
import com.calsatra.android.util.ViewEffects
import com.calsatra.android.core.RemoteConfig
import com.calsatra.android.adresult.AdStatus
import com.calsatra.android.logging.Logger
import java.lang.ref.WeakReference
import android.view.LayoutInflater
import android.view.ViewStub
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.databinding.DataBindingUtil
import com.calsatra.android.billing.VipManager
import com.calsatra.android.common.ChannelConfig
import com.calsatra.android.ads5.ToastUtils
import com.calsatra.android.device.DeviceIdUtil
import com.calsatra.android.launch.LaunchManager
import com.calsatra.android.node.NodeManager
import com.calsatra.android.router.ActivityRouter
import com.calsatra.android.service.UserInfoManager
import com.calsatra.android.util.dp2px
import com.calsatra.android.util.safeRun
import com.calsatra.android.vip.VipStatusChecker
import android.os.RemoteException
import android.text.format.Formatter
import android.view.MenuItem
import androidx.core.view.WindowInsetsCompat
import com.github.shadowsocks.aidl.IShadowsocksService
import com.calsatra.android.bus.ServiceInfoBus
import com.calsatra.android.config.ConfigCache
import com.calsatra.android.loader.ConfigLoader
import com.calsatra.android.loader.DataLoader
import com.calsatra.android.loader.ResourceLoader
import com.calsatra.android.sdk.SdkManager
import com.calsatra.android.time.TimeUtils
import com.calsatra.android.util.ActivityChecker
import com.calsatra.android.util.prepareActivity
import com.calsatra.android.vip.VipPage
import com.calsatra.android.worker.runTask

/**
 * 主页
 *
 * A Fragment despite its name; it updates the connection layout's server card, upgrade card,
 * reward section and ads.
 */
class MainActivity : Fragment(), Toolbar.OnMenuItemClickListener, ShadowsocksConnection.Callback, BoostListener,
    ViewCallback, BackPressListener, StartupListener, HomeListener, AdLoadListener, AdStateListener, StoreListener {

    /**
     * Static helpers that serve as listener and task bodies. Each one gets the fragment as an
     * explicit argument, so the lambdas that call them pass this.
     */
    companion object {
        /**
         * Close handler for the no-time-left dialog built in maybeShowFreeTimeDialog.
         */
        private fun dismissDialog(dialog: Dialog?, view: View) {
            if (dialog != null) {
                dialog.dismiss()
            }
        }

        /**
         * Watch-video handler of the no-time-left dialog. It dismisses the dialog and passes a
         * loaded yes/no map built from AdManager's reward-ad LiveData. It then shows the reward
         * ad, or the video-load-failed dialog when that value is not true.
         */
        private fun handleDialogWatchAdClick(dialog: Dialog?, activity: MainActivity, view: View) {
            dialog?.dismiss()
            com.google.firebase.l.q2(
                activity.safeContext,
                com.google.firebase.l.p0(),
                mapOf("loaded" to if (AdManager.instance().rewardAdLoaded().value == true) "yes" else "no")
            )
            // The LiveData value is read again here, not reused from the map. A null value counts
            // as not loaded and leads to the failure dialog.
            if (AdManager.instance().rewardAdLoaded().value == true) {
                activity.loadRewardAd()
            } else {
                activity.showVideoLoadFailedDialog()
            }
        }

        /**
         * Get-VIP handler of the no-time-left dialog. It dismisses the dialog and opens
         * VipActivity with free_time_popup as the extra_s_vip_root source, so the VIP screen can
         * tell where the user came from.
         */
        private fun handleDialogFreeTimeClick(dialog: Dialog?, activity: MainActivity, view: View) {
            dialog?.dismiss()
            com.google.firebase.l.q2(activity.safeContext, com.google.firebase.l.b0())
            val context = activity.safeContext
            activity.startActivity(
                VipActivity.newIntent(context ?: AppProvider.app())
                    .putExtra("extra_s_vip_root", "free_time_popup")
            )
        }

        /**
         * Target of the one-second post in refreshStatus. Each run calls refreshStatus again,
         * which posts the next run, so the loop keeps going until onDestroy removes the handler's
         * callbacks.
         */
        private fun refreshStatusDelayed(activity: MainActivity) {
            activity.refreshStatus()
        }

        /**
         * Dismiss listener of the no-time-left dialog. The one observer instance was registered on
         * both LiveData sources, so removing it from both stops all updates to the closed dialog's
         * views.
         */
        private fun removeObservers(observer: Observer<Any?>, di: DialogInterface) {
            AdManager.instance().rewardAdLoaded().removeObserver(observer)
            StartupFlags.rewardViewsUpdated().removeObserver(observer)
        }

        /**
         * Connects with ConnectAction.AUTO only while StartupFlags reports no active connection.
         * When already connected nothing happens.
         */
        private fun startAutoConnectDelayed(activity: MainActivity) {
            if (!StartupFlags.connectionInfo().isConnected()) {
                val logHelper = LogHelper
                if (logHelper.isEnabled()) {
                    logHelper.log("onCreate ,delayed connect,markAutoConnect is true and is not connect ")
                }
                activity.connect(action = ConnectAction.AUTO)
            }
        }

        /**
         * -1 marks that no reward wait is pending. refreshStatus compares against -1 to decide
         * whether the reward views need a redraw.
         */
        private fun clearRewardPendingTime() {
            StartupFlags.setRewardPendingTime(-1L)
        }

        /**
         * Any exception from the sync is printed and swallowed, so a failing sync never reaches
         * the caller.
         */
        private fun syncConfigSafely() {
            try {
                ConfigSync.sync(Prefs.shared(), false)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        private const val TAG = "MainActivity"

        // 确保远程配置对象存在，获取状态
        private fun initRemoteConfig() {
            (AppProvider.getApplication() as? App)?.configRepository
                ?.fetch(AppProvider.getConfigServer(), AppProvider.getConfigVersion())
            (AppProvider.getApplication() as? App)?.lineRepository
                ?.fetch(AppProvider.getLineServer(), AppProvider.getLineVersion())
        }

        //引导
        private fun onForceGuideDismiss(
            activity: MainActivity,
            view: View
        ) {
            // Undoes what showForceGuide set up: the highlight tag on highlightContainer, the
            // visible guide overlay and the pulse on the guide icon.
            activity.binding.highlightContainer.setTag(R.id.tag_highlight, false)
            activity.binding.hclHomeForceGuide2Pro.visibility = View.GONE
            activity.binding.ivHomeForceGuide2.clearAnimation()
        }

        //连接返回操作
        private fun onResultReady(activity: MainActivity, action: ConnectAction) {
            // Replays a connect action that was stored in pendingAction2. changeState schedules it
            // 100 ms after a Stopped state that follows a return from the background.
            activity.applyConnectAction(action = action)
        }

        // 统计状态曝光事件
        private fun reportStatus(activity: MainActivity, action: ConnectAction) {
            // activity.lastUpdateTime is read when this task runs, not when it is posted, because
            // the lambda captures the fragment rather than the number.
            ConnectReporter.report(activity.safeContext, activity.lastUpdateTime, action.resultCode)
        }

        // 刷新进度百分比文字
        private fun onProgressUpdate(activity: MainActivity, animator: ValueAnimator) {
            // Update listener of the Connected ring animator. It copies the bar's current progress
            // into the label, so 73 becomes "73%".
            activity.binding.tvProgress.text = "${activity.binding.progressBar.progress}%"
        }

        //connect按钮点击
        private fun onConnectTipClick(
            activity: MainActivity,
            view: View
        ) {
            // The tip set up in checkConnectTips (overlay, mask and highlight tags) is torn down
            // before the fast-click check. The tip therefore closes even when the click itself is
            // then ignored.
            activity.binding.hclDi3.visibility = View.GONE
            activity.clearHighlight()
            activity.binding.hclDi3.setMaskTopView(false)
            activity.binding.ivConnect.setTag(R.id.tag_highlight, false)
            activity.binding.highlightContainer.setTag(R.id.tag_highlight, false)
            if (view.isFastClick()) return

            activity.setFromBackground()
        }

        /**
         * Click handler for llGetFreeTime in reward mode. It reads RewardAdState instead of
         * AdManager's reward LiveData. It passes the loaded state as a yes/no map, then shows the
         * reward ad or the load-failed dialog.
         */
        private fun onConnectClick2(
            activity: MainActivity,
            view: View
        ) {
            if (view.isFastClick()) return
            com.google.firebase.l.q2(
                activity.safeContext,
                com.google.firebase.l.a_4.g0(),
                mapOf(
                    "loaded" to if (RewardAdState.getInstance().loadedState.value == true) "yes" else "no"
                )
            )
            // A null loaded value goes to the failure dialog, the same as false.
            if (RewardAdState.getInstance().loadedState.value == true) {
                activity.loadRewardAd()
            } else {
                activity.showVideoLoadFailedDialog()
            }
        }

        //配置节点信息
        private fun loadNodeConfig(activity: MainActivity) {
            // 确保远程配置对象存在，获取状态
            var domain: String? = null
            // Stays null unless the app node has a non-empty package and AccNodeReader succeeds.
            // applyAccNodeConfig then skips applying primary and backup nodes.
            var nodeBean: AccNodeConfig? = null
            // A ConfigLoadException from the fetch, the cached-domain read or the node load leaves
            // domain null. The rule lists below are then updated with null arrays.
            try {
                //先保证远程配置索引值刷新完成
                val isConfigGet =
                    (activity.application as? App)?.configRepository
                        ?.configData?.value != null
                // Starts a remote config fetch only while configRepository holds no configData
                // yet.
                if (!isConfigGet) {
                    (activity.application as? App)?.configRepository
                        ?.fetch(AppProvider.getConfigServer(), AppProvider.getConfigVersion())
                }
                // loadCachedDomain returns null when nothing is cached under the package-specific
                // key.
                domain = activity.loadCachedDomain()
                activity.nodeSession.loadNodes()
            } catch (e: ConfigLoadException) {
                if (LogHelper.isDebug()) {
                    e.printStackTrace()
                }
            }

            // The cached domain is parsed as a JSON object. optJSONArray gives null for a key that
            // is missing or not an array, so RuleListManager gets null for each list that is
            // absent.
            val domainJs = domain?.let { JSONObject(it) }
            RuleListManager.getInstance().update(
                domainJs?.optJSONArray("bypass_list"),
                domainJs?.optJSONArray("dl_list"),
                domainJs?.optJSONArray("si_list"),
                activity.safeContext
            )
            // Per-app node handling runs only when the stored app node has a non-empty package
            // name. A null node, app or pkg makes the let yield null, and null == true is false.
            val accNode = StartupFlags.getAccNode()
            if (accNode?.app?.pkg?.let { pkg ->
                    return@let !TextUtils.isEmpty(
                        pkg
                    )
                } == true
            ) {
                // Both the read and the node-session load share one catch. If the read succeeds
                // but loadAccNodes throws, nodeBean keeps the value that was read.
                try {
                    nodeBean = AccNodeReader.read(activity.safeContext)
                    activity.nodeSession.loadAccNodes()
                } catch (e: ConfigLoadException) {
                    if (LogHelper.isDebug()) {
                        Log.e("MainActivity", e.message ?: "")
                    }
                }
            }
            // A null nodeBean still saves the current node, sets browserPackage and loads the
            // config url inside applyAccNodeConfig; only nodeSession.applyConfig is skipped.
            activity.applyAccNodeConfig(nodeBean)
            // 主线程处理 UI
            Handler(Looper.getMainLooper()).post {
                resetAndRefresh(activity)
            }
        }

        private fun handleAdClick(value: com.calsatra.android.ob.m) {}

        /**
         * Empty callback passed as the completion of the result-scene ad in requestPermissions.
         */
        private fun noOp() {}

        /**
         * Static form for use as an insets listener. It returns the same insets object, so the
         * insets are not marked as consumed and keep reaching child views.
         */
        @JvmStatic
        fun applyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
            applyWindowInsets2(v, insets)
            return insets
        }
    }

    /**
     * Backing value for isConnected. startConnection passes its negation to Core.startService.
     */
    private var autoConnectPending = false
    private var pendingReport = false
    /**
     * Main-looper handler created lazily by refreshStatus or by the Connected animation end.
     * onDestroy removes all its callbacks and nulls it, which ends the refreshStatus loop.
     */
    private var handler: Handler? = null
    /**
     * Rotation animator on the frame property. It is created in the Connecting branch of
     * changeState and cancelled when the ring finishes connecting or the state becomes Stopped.
     */
    private var animator: ObjectAnimator? = null
    lateinit var appPackage: String
    private var lastProfile: String? = null
    private var appInfoChanged = false
    /**
     * Set by toggleConnection on the first-ever connect click when
     * ConfigUtils.isFirstClickEnabled(). The next non-failure Stopped state reports the disconnect
     * as "click", clears the flag and cancels adTimerTask.
     */
    private var clickedDisconnect = false
    private var pendingAction: ConnectAction? = null
    /**
     * Action reported after a successful connect. shouldOpenReportPage and reportStatus read it,
     * and the Connected branch of changeState sets it to null at its end.
     */
    private var connectedAction: ConnectAction? = null
    private lateinit var rootView: View
    private var rewardTimer: CountDownTimer? = null
    /**
     * True when a connect was requested with auto selection or with no node selected. It chooses a
     * 500 ms versus a 1 ms finish of the connected ring and is passed to failure reporting.
     */
    private var animationEnabled = false
    private var adView: View? = null
    lateinit var adManager: AdManager

    @Keep
    private var frame: Float = 0f
    /**
     * Inflated in onCreateView. Every method that touches binding requires the view to have been
     * created first.
     */
    lateinit var binding: FragmentMainBinding
    private var startPageBinding: DialogStartPageBinding? = null
    private var statusIcon: ImageView? = null
    private var statusText: TextView? = null
    private var hasRewardAd = false
    private var pendingRewardAction = false
    private var freeTimeTimer: CountDownTimer? = null
    private var timerTask: TimerTask? = null
    /**
     * Last ConnectionState pushed through onStateChanged or updateConnectionState.
     * requestPermissions hands it to the result-scene ad and then resets it to IDLE, so each state
     * is used once.
     */
    private var connectionState = ConnectionState.IDLE
    /**
     * Set when the user confirms the VPN tips dialog. The next VPN permission refusal consumes it
     * with getAndSet(false) and shows only a snackbar instead of the dialog again.
     */
    private val agreedToTerms = AtomicBoolean(false)
    /**
     * 1 for a connect started by CLICK, NAVIGATION or SELECT, otherwise 0. On Stopped its value
     * moves into retryCount and it is cleared. On Connected, a positive value from the third
     * connect on triggers requestPermissions. startCountdown skips its countdown when it is 0.
     */
    private val pendingRequests = AtomicInteger(0)
    /**
     * Wall-clock millis at which Connecting began, or -1. It is passed to failure reporting and
     * reset to -1 after a connect or a failed stop.
     */
    private var lastUpdateTime = -1L
    /**
     * Holds pendingRequests from the last Stopped state, or 1 after startCountdown. A VPN
     * permission grant while it is 1 restores pendingRequests to 1.
     */
    private val retryCount = AtomicInteger(0)
    private val connectAttempts = AtomicInteger(0)
    private val application = AppProvider.application()
    /**
     * Last state applied by changeState. Each branch compares the incoming state against it to
     * tell a fresh transition from a repeat, and it is overwritten only at the very end of
     * changeState.
     */
    private var serviceState = BaseService.State.Idle
    /**
     * Package handed to Core.startService. applyAccNodeConfig replaces it with the current node's
     * app package whenever one is set.
     */
    private var browserPackage = "com.android.chrome"
    /**
     * startConnection passes mode == 0 to the service, so the default of 1 passes false.
     */
    private var mode = 1
    private val layoutId: Int = 60
    private val eventTracker = EventTracker()
    /**
     * Binding to the shadowsocks service. It is connected in onViewCreated, re-bound in
     * onBinderDied and on a serviceMode store change, and disconnected in onDestroy.
     * listenForDeath = true is what makes onBinderDied get called.
     */
    private val connection = ShadowsocksConnection(listenForDeath = true)

    /**
     * Created on first use, which is the observe call in updateRewardSection, after binding
     * exists. Each new payload is paired with the current reward-available value, and a null value
     * counts as false.
     */
    private val adPayloadLiveData: Observer<AdPayload> by lazy {
        Observer<AdPayload> { payload ->
            val hasRewardAd = RewardAdManager.getInstance().rewardAvailable().value
            updateAdState(hasRewardAd ?: false, payload, binding.adContainer, binding.adText)
        }
    }

    /**
     * 激励广告
     */
    private val rewardAdLiveData: Observer<Boolean> by lazy {
        // When a reward ad becomes available, the stored reward-ad time is reset to 0 before the
        // ad state is redrawn with the current payload.
        Observer<Boolean> { hasRewardAd ->
            if (hasRewardAd) {
                StartupFlags.setRewardAdTime(0L)
            }
            updateAdState(
                hasRewardAd,
                AdManager.payloadLiveData().value,
                binding.adContainer,
                binding.adText
            )
        }
    }

    /**
     * Subscribed to ServiceInfoBus in every onResume. It forwards each ServiceInfo to
     * ServiceLogger using safeContext.
     */
    private val logListener: (ServiceInfo) -> Unit = { service ->
        ServiceLogger.log(
            safeContext,
            service
        )
    }

    /**
     * Null when the host activity is not an AppMainActivity, so every use goes through ?.
     */
    private val appMainActivity: AppMainActivity?
        get() = activity as? AppMainActivity

    private fun restartTracker() {
        val app = AppProvider.application() as? App
        app?.tracker()?.restart(type = 1)
    }

    /**
     * Shows the survey-reward dialog as cancellable, including by an outside touch, and cancels it
     * automatically after 2000 ms. Nothing is shown when the fragment is detached.
     */
    private fun showSurveyRewardDialog() {
        val activity = activity
        val value2id = activity?.let { DialogManager.showDialog(it, R.layout.dialog_survey_reward) }
        val viewBinding = value2id?.second
        val binding = viewBinding as? DialogSurveyRewardBinding
        val inst = value2id?.first
        inst?.setCancelable(true)
        inst?.setCanceledOnTouchOutside(true)
        // The delayed cancel runs even when the user has already closed the dialog.
        TaskScheduler.runDelayed({ cancelDialog(inst) }, 2000L)
        // The days value falls back to 0 when user info or its VIP days are missing.
        binding?.daysText?.text = getString(
            R.string.you_got_d_days_free_vip,
            *arrayOf<Any>(AppProvider.userInfo().value?.vipDays() ?: 0)
        )
    }

    //头部贴顶时按状态栏高度设置
    private fun adjustHeaderPadding() {
        // getLocationOnScreen fills [x, y] in screen pixels.
        val location = IntArray(2)
        binding.headerLayout.getLocationOnScreen(location)
        // A y of 0 means the header starts at the very top of the screen, under the status bar.
        // The status-bar height is then stored; any other position stores 0. Both branches then
        // apply topPadding(), with 0 used when it is null.
        if (location[1] == 0) {
            setStatusBarHeight(ScreenUtils.getStatusBarHeight(safeContext))
            binding.headerLayout.setPadding(0, topPadding() ?: 0, 0, 0)
        } else {
            setStatusBarHeight(0)
            binding.headerLayout.setPadding(0, topPadding() ?: 0, 0, 0)
        }
        appMainActivity?.updateStatusBar()
    }

    private fun cancelDialog(dialog: Dialog?) {
        dialog?.cancel()
    }

    /**
     * Opens VipActivity with home_upgrade as the extra_s_vip_root source.
     */
    private fun onUpgradeClick(view: View) {
        startActivity(VipActivity.createIntent(safeContext).putExtra("extra_s_vip_root", "home_upgrade"))
    }

    //播放广告失败,弹出对话框
    private fun showVideoLoadFailedDialog() {
        // Shown when a reward ad is not ready. Both buttons dismiss the dialog; the upgrade button
        // then opens VipActivity with unlimited_time as the source. Nothing is shown when
        // detached.
        val activity = activity
        val value2id = activity?.let { DialogManager.showDialog(it, R.layout.dialog_video_load_failed) }
        val inst = value2id?.first
        val viewBinding = value2id?.second
        val binding = viewBinding as? DialogVideoLoadFailedBinding
        l.r2(
            safeContext,
            l.e2()
        )
        binding?.closeButton?.setOnClickListener { view: View -> onVideoFailDismiss(inst, this, view) }
        // Selecting the title starts its marquee, in case the layout ellipsizes it that way.
        binding?.titleText?.setSelected(true)
        binding?.upgradeButton?.setOnClickListener { view: View -> onVipUnlimitedClick(inst, this, view) }
    }

    private fun onDrawerClick(view: View) {
        val mainActivity = activity as? AppMainActivity
        mainActivity?.mainBinding()?.drawerLayout?.H(8388611)
    }

    private fun onVideoFailDismiss(inst: Dialog?, activity: MainActivity, view: View) {
        inst?.dismiss()
        l.r2(
            activity.safeContext,
            l.z0()
        )
    }

  /**
   * The FAB flag and the mask are set before the fast-click check, so a rejected double tap still
   * leaves them set. An accepted click toggles the connection as ConnectAction.CLICK.
   */
  private fun onConnectClick(view: View) {
    AppProvider.fabClicked = true
    innerBinding?.maskView?.visibility = View.VISIBLE
    if (binding.fab.isFastClick()) {
      return
    }
    toggleConnection(trigger = ConnectAction.CLICK)
  }

    private fun onVipUnlimitedClick(inst: Dialog?, activity: MainActivity, view: View) {
        inst?.dismiss()
        l.r2(
            activity.safeContext,
            l.y0()
        )
        activity.startActivity(VipActivity.createIntent(activity.safeContext).putExtra("extra_s_vip_root", "unlimited_time"))
    }

    /**
     * Turns seconds into HH:MM:SS inside R.string.free_time_s. Hours are not capped at 24, and
     * negative input shows all zeros.
     */
    private fun formatFreeTime(time: Long): String {
        if (time < 0L) {
            return getString(R.string.free_time_s, "00:00:00")
        }
        // Example: 3725 gives 1 hour, 2 minutes and 5 seconds, shown as 01:02:05, and 90000 gives
        // 25:00:00.
        val hours = time / 3600
        val minutes = time % 3600 / 60
        val seconds = time % 60
        return getString(R.string.free_time_s, String.format("%02d:%02d:%02d", hours, minutes, seconds))
    }

    /**
     * A VIP user who is logged in starts the renew flow with their user id and the source
     * home_renew. A VIP user who is not logged in gets nothing. A non-VIP user opens VipActivity
     * with 0.
     */
    private fun onRenewClick(mainActivity: MainActivity, view: View) {
        if (view.isFastClick()) {
            return
        }
        if (AppProvider.isVip()) {
            if (AccountManager.isLoggedIn()) {
                l.r2(
                    mainActivity.safeContext,
                    l.j0()
                )
                val activity: FragmentActivity? = mainActivity.activity
                if (activity != null) {
                    RenewHelper.startRenew(
                        activity,
                        AccountManager.getUser().getUserId(),
                        "home_renew"
                    )
                }
            }
        } else {
            var vipRoot = "premium"
            val activity: FragmentActivity? = mainActivity.activity
            if (activity != null) {
                VipActivity.start(activity, 0)
            }
        }
    }

    /**
     * Opens the connect-report page only for a non-AUTO connect while the window's decor view is
     * visible, and returns whether it did. A null connectedAction counts as non-AUTO. changeState
     * calls this only from the third connect on, and skips MainViewModel.afterConnected when it
     * returns true.
     */
    private fun shouldOpenReportPage(): Boolean {
        val decorView = activity?.window?.decorView
        val activityVisible = decorView != null && decorView.visibility == View.VISIBLE
        val activityInvisible = !activityVisible
        if (LogHelper.isDebug()) {
            LogHelper.d(
                "MainActivity",
                "V55,,1,2023/7/4,startConnectReportPage,toggleType:" + connectedAction + ",activityInvisible:" + activityInvisible
            )
        }
        // A connect started automatically never opens the page, whether or not the window is
        // visible.
        if (connectedAction == ConnectAction.AUTO) {
            return false
        } else if (activityInvisible) {
            return false
        } else {
            //开始上报页面
            startActivity(
                Intent(safeContext, PageRouter.reportActivityClass()).putExtra(
                    "key_i_report_open_type",
                    ReportOpenType.ConnectReportPageConnected.ordinal
                )
            )
            return true
        }
    }

    /**
     * checkVipState runs before the VIP screen opens. A detached fragment only runs the check.
     */
    private fun onVipClick(view: View) {
        if (view.isFastClick()) {
            return
        }
        checkVipState()
        val activity: FragmentActivity? = activity
        if (activity != null) {
            VipActivity.start(activity, 0)
        }
    }

    /**
     * Final step of a connect, reached once the VPN permission is known to be granted (from
     * refreshNodeList or from a granted onActivityResult). Core.prepare() runs on the caller's
     * thread before the asynchronous start.
     */
    private fun startConnection() {
        com.github.shadowsocks.Core.prepare()

        // The service is started with data, browserPackage, the negation of isConnected and mode
        // == 0, all read when the async block runs.
        launchAsync {
            com.github.shadowsocks.Core.startService(
                data,
                browserPackage,
                !isConnected,
                mode == 0
            )
        }
    }
  lateinit var source: String

  private var connectAction: ConnectAction? = null
  private var reconnecting: Boolean = false
  /**
   * Last action that was user-triggered. Automatic triggers leave it unchanged.
   */
  private var lastStartAction: ConnectAction? = null
  private var cardView: View? = null
  private var innerBinding: MainInnerBinding? = null
  private lateinit var mRootView: View
  /**
   * Reset to 0 by onStateChanged and updateConnectionState. hasPendingRefresh reports true only
   * when it equals 1.
   */
  private val retryCount2: AtomicInteger = AtomicInteger(0)
  /**
   * One-shot flag. showFingerHint animates the finger only while it is set and clears it first.
   */
  private var fingerHintPending = false
  private var countDownTimer2: CountDownTimer? = null

  /**
   * Throws UninitializedPropertyAccessException if mRootView was never assigned.
   */
  private fun requireRootView(): View {
    return mRootView
  }

  /**
   * Assigning the same layout params again requests a new layout pass. The insets are returned
   * unconsumed.
   */
  private fun applyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
    val layoutParams = view.layoutParams as ViewGroup.MarginLayoutParams
    view.layoutParams = layoutParams
    return insets
  }

  /**
   * Does nothing once the fragment has no context. A VIP user gets applyVipState posted to the
   * main thread, while others get applyFreeState 500 ms later. refreshConnectState runs without
   * waiting for either.
   */
  private fun refreshVipUi() {
    if (context == null) {
      return
    }
    binding.toolbar.menu?.findItem(R.id.menu_vip)?.isVisible = !AppProvider.isVip
    refreshHeader()
    refreshSpeedMode()
    refreshBanner()
    if (AppProvider.isVip) {
      TaskScheduler.runOnMain { applyVipState() }
    } else {
      TaskScheduler.runDelayed({ applyFreeState() }, 500L)
    }
    refreshConnectState()
  }

  /**
   * Entry point for every connect and disconnect request. When connected, a CLICK asks for
   * confirmation before stopping, and any other trigger stops at once. When not connected, a paid
   * node sends a non-VIP user to VipActivity. Otherwise the tracking runs and the deferred connect
   * step runs either directly or from the free-connection dialog's continue button.
   */
  private fun toggleConnection(autoSelect: Boolean = false, trigger: ConnectAction, host: String? = null) {
    // The very first call ever marks connectClicked. When the first-click option is on and that
    // call is a CLICK, the next disconnect will be reported as "click".
    if (AppProvider.connectClicked != true) {
      AppProvider.connectClicked = true
      if (ConfigUtils.isFirstClickEnabled() && trigger == ConnectAction.CLICK) {
        clickedDisconnect = true
      }
    }
    // Only user-triggered actions are remembered in lastStartAction.
    if (trigger.isUserTriggered()) {
      lastStartAction = trigger
    }
    if (serviceState == BaseService.State.Connected) {
      if (trigger == ConnectAction.CLICK) {
        // Runs when the disconnect is confirmed. It marks the disconnect as the user's, replaces
        // any earlier AdTimerTask with a new one due in 2000 ms, stops the service and reports.
        // When the window is visible, it also opens the disconnect report page and shows the
        // disconnect ad.
        val onConfirm = Runnable {
          userDisconnected = true
          adTimerTask?.cancel()
          val task = AdTimerTask(this@MainActivity)
          Timer().schedule(task, 2000L)
          adTimerTask = task
          Core.stopService()
          val node = StartupFlags.getSelectedNode()
          // The flag is true when no node is selected or the selected node was picked as best,
          // since !(node != null && !node.selectBest) equals node == null || node.selectBest.
          ConnectTracker.onDisconnectConfirmed(this.safeContext, !(node != null && !node.selectBest))
          val decor: View? = this.activity?.window?.decorView
          val isVisible = decor != null && decor.visibility == View.VISIBLE
          if (LogHelper.isEnabled()) {
            LogHelper.d("MainActivity", "V55,,1,2023/7/4,toggle,activityVisible:$isVisible")
          }
          if (isVisible) {
            ReportPage
              .create(ReportPageType.ConnectReportPageDisconnect)
              .open(this.safeContext, true, true)
            val safeActivity = this.activity
            if (safeActivity != null) {
              AdManager
                .getAd(AdPlacement.AD_DISCONNECT_VPN)
                .show(safeActivity, true, AdDismissCallback(this, safeActivity))
            }
          }
        }

        DialogManager
          .showConfirmDialog(
            safeContext, getString(R.string.hint), getString(
              R.string.account_are_you_sure_to_disconnect_v17
            ), onConfirm, getString(R.string.cancel_os), getString(R.string.yes_os), false, null,
            true, true
          )
      } else {
        // Non-click triggers, such as AUTO or SELECT, stop the service without any dialog.
        Core.stopService()
      }
    } else {
      // vip defaults to 0 when no node is selected. The VIP gate therefore applies only to a
      // selected paid node, and any vip above 0 counts as paid.
      val vip: Int = StartupFlags.getSelectedNode()?.vip ?: 0
      if (vip > 0 && !AppProvider.isVip) {
        startActivity(
          VipActivity.createIntent(getSafeContext())
            .putExtra("extra_s_vip_root", "home_click_connect")
        )
        return
      }
      // Reset first, then set to 1 only for CLICK, NAVIGATION and SELECT. Those three count later
      // for the result-scene ad after connecting and for the countdown in startCountdown.
      pendingRequests.set(0)
      if (trigger == ConnectAction.CLICK || trigger == ConnectAction.NAVIGATION || trigger == ConnectAction.SELECT) {
        pendingRequests.set(1)
        val node = StartupFlags.getSelectedNode()
        ConnectTracker.onConnectClick(
          safeContext,
          !(node != null && !node.selectBest)
        )
      }
      if (trigger.isUserTriggered()) {
        ConnectTracker.onConnectStart(
          safeContext,
          animationEnabled,
          StartupFlags.getSelectedNode()?.selectBest == true,
          trigger.reportName()
        )
      }
      // Auto selection is assumed when it is asked for or when no node is chosen yet. It decides
      // the fast or slow finish of the connected ring.
      animationEnabled = autoSelect || StartupFlags.getSelectedNode() == null
      // Deferred connect step, run either directly or from the dialog's continue button. When
      // isHostValid rejects host, nothing happens and the state stays as it is.
      val action: Runnable = Runnable {
        if (isHostValid(host)) {
          runPostConnect()
        }
      }
      if (trigger.isUserTriggered()) {
        val vip2: Int = StartupFlags.getSelectedNode()?.vip ?: 0
        // The free-connection dialog only applies to user-triggered connects on free nodes,
        // including when no node is selected.
        if (vip2 == 0) {
          // Shown on every connect, or only from the second time on
          val showDialog = if (ConfigUtils.isFreeDialogAlways()) {
            true
          } else if (ConfigUtils.isFreeDialogOnRepeat()) {
            // Example for the repeat mode: on the first connect the stored flag is not yet true,
            // so false is returned and the dialog is skipped. The flag is stored as true, so every
            // later connect returns true.
            val triggeredBefore = AppProvider.freeDialogTriggered == true
            AppProvider.freeDialogTriggered = true
            triggeredBefore
          } else {
            false
          }
          if (showDialog) {
            val pair = activity?.let {
              DialogManager.createDialog(it, R.layout.dialog_free_connection)
            }
            val dialogBinding = pair?.second as? DialogFreeConnectionBinding
            val dialog = pair?.first
            dialog?.setCancelable(false)
            dialog?.setCanceledOnTouchOutside(false)

            dialogBinding?.tvContinue?.setOnClickListener {
              dialog?.dismiss()
              action.run() // 执行 Action
            }
            dialogBinding?.tvUpgrade?.setOnClickListener {
              dialog?.dismiss()
              val context = safeContext
              com.google.firebase.l.r2(context, com.google.firebase.l.a_4.A0(), null, 4, null)
              // With billing ready, the SKU in skuLiveData is bought directly with the source
              // dl_click. Otherwise VipActivity opens with the same source.
              if (BillingManager.isReady()) {
                activity?.let {
                  PurchaseLauncher.launch(
                    it,
                    BillingManager.get().skuLiveData.value as SkuItem?,
                    "dl_click"
                  )
                }
              } else {
                startActivity(
                  activity?.let {
                    VipActivity.createIntent(it)
                      .putExtra("extra_s_vip_root", "dl_click")
                  }
                )
              }
            }
            // Returning here leaves the connect to the continue button. Choosing upgrade dismisses
            // the dialog without connecting.
            return
          }
        }
      }
      // Paid nodes, automatic triggers and free nodes without the dialog connect right away.
      action.run()
    }
  }
  /**
   * Turns seconds into mmMss, with minutes not capped at 60: 125 gives 02m05s and 3725 gives
   * 62m05s. Negative input also calls showUpgradePrompt as a side effect and returns 00m00s, so a
   * countdown that runs out switches the high-speed area to its upgrade look.
   */
  private fun formatTime(seconds: Long): String {
    if (seconds < 0) {
      showUpgradePrompt()
      return "00m00s"
    }
    val secondsPerMinute = 60
    val minutes = seconds / secondsPerMinute
    val remainder = seconds % secondsPerMinute
    return String.format("%02dm%02ds", minutes, remainder)
  }

  private val activityValue: Int?
    get() = appMainActivity?.getCurrentTab()

  /**
   * Marks the node as best-selected and stores it. On the main thread it then sets the selected id
   * to "0" and reconnects with FIND_BEST and auto selection. filteredNodes is only used for the
   * tracker index, which is -1 when the node is not in it.
   */
  private fun selectBestNode(bestNode: AccNodeBean, filteredNodes: List<AccNodeBean>) {
    NodeTracker.onSelect(bestNode, 0, filteredNodes.indexOf(bestNode))
    bestNode.selectBest = true
    StartupFlags.setSelectedNode(bestNode)
    Handler(Looper.getMainLooper()).post {
      StartupFlags.setSelectedId("0")
      toggleConnection(true, ConnectAction.FIND_BEST)
    }
  }

  /**
   * Runs a countdown for the ad slot's load timeout and shows the countdown ad. It goes straight
   * to refreshNodeList instead when no user request is pending, at most one node is available, or
   * the timeout is 0 or below.
   */
  private fun startCountdown() {
    val l: Long =
      findAdConfig(AdSlots.countdownSlot())?.loadTimeout ?: 0L
    // Example: a missing slot config gives a timeout of 0, so the permission step runs at once
    // without any countdown.
    if (pendingRequests.get() <= 0 || StartupFlags.getAvailableCount(safeContext) <= 1 || l <= 0) {
      refreshNodeList()
      return
    }
    // Setting retryCount to 1 lets a later VPN permission grant restore pendingRequests to 1.
    retryCount.set(1)
    val countdownTimer = CountdownTimer(
      l,
      this
    )
    countDownTimer2 = countdownTimer
    countdownTimer.start()
    activity?.let {
      AdManager.getSlotAd(AdSlots.countdownSlot()).showAd(it, true)
    }
  }

  /**
   * Switches the high-speed area to its upgrade look when that feature is on: upgrade text, orange
   * speed tint and base-mode label. While connected, the yellow ring and indicator are used as
   * well.
   */
  private fun showUpgradePrompt() {
    if (!ConfigUtils.isHighSpeedUpgradeEnabled()) {
      return
    }
    hideUpgradeCard()
    binding.tvHighSpeedTip.text = getString(R.string.upgrade_to_high_speed_mode)
    binding.tvHighSpeedTip.setSelected(true)
    val app = AppProvider.app as? App
    // The upgrade button appears only when userRepository already holds user info.
    binding.cardHighSpeedButton.visibility =
      if (app?.userRepository?.userInfo?.value == null) View.GONE else View.VISIBLE
    binding.llHighSpeedMode.visibility = View.GONE
    binding.llSpeed.backgroundTintList =
      ColorStateList.valueOf(ContextCompat.getColor(safeContext, R.color.color_FF974A))
    binding.tvSpeedBaseMode.visibility = View.VISIBLE
    if (serviceState == BaseService.State.Connected) {
      binding.llSpeed.visibility = View.VISIBLE
      binding.outerRing.setBackgroundResource(R.drawable.outter_ring_yellow)
      binding.stateIndicator.setBackgroundResource(R.drawable.state_connected_yellow)
    }
  }

    // Part of the MainActivity class: the high-speed mode display, the free-time and
    // ad button handling, and the node selection by country.

    private var needsRefresh: Boolean = false
    private var guideShown: Boolean = false
    /**
     * Action to replay after the next Stopped state. onActivityResult sets it when a connect from
     * the pro page needs the running service stopped first; changeState consumes and clears it
     * only when fromBackground is set.
     */
    private var pendingAction2: ActionDialog? = null
    private var guideView: View? = null
    /**
     * True between onResume and onPause. It gates the start of the reward countdown and the
     * notification request, and picks the boost-ad interval.
     */
    private var resumed: Boolean = false
    /**
     * Task armed for 2000 ms on each confirmed disconnect, replacing the earlier one. It is
     * cancelled when a click-initiated disconnect reaches Stopped.
     */
    private var adTimerTask: TimerTask? = null
    private var adState: AdState = AdState.IDLE
    private val configValue: Int
    private val connectionObserver: ConnectionObserver

    /**
     * Drawn while free high-speed time is active. The remaining time goes through formatTime, so a
     * negative value switches to the upgrade prompt.
     */
    private fun updateHighSpeedViews() {
        hideConnectButton()
        hideUpgradeCard()
        binding.tvHighSpeedTime.setText(formatTime(HighSpeedTimer.getHighSpeedTime()))
        binding.tvHighSpeedTip.setText(getString(R.string.keep_high_speed_mode))
        binding.tvHighSpeedTip.setSelected(true)
        val timeMillis = System.currentTimeMillis()
        // The mode row and button stay visible only until one day after the stored high-speed
        // start time; a missing start time counts as 0.
        val endDate = DateUtils.addDays(AppData.getHighSpeedStartTime() ?: 0L, 1)
        if (timeMillis < endDate.time) {
            binding.llHighSpeedMode.setVisibility(View.VISIBLE)
            binding.cardHighSpeedButton.setVisibility(View.VISIBLE)
        } else {
            binding.llHighSpeedMode.setVisibility(View.GONE)
            binding.cardHighSpeedButton.setVisibility(View.GONE)
        }
    }

    /**
     * Does nothing unless the hclDi3 guide is visible. Otherwise it hides the guide, clears its
     * mask and its highlight tags.
     */
    private fun hideHighlightGuide() {
        if (binding.hclDi3.getVisibility() == View.VISIBLE) {
            binding.layoutHome.setTag(R.id.tag_highlight, false)
            binding.hclDi3.setVisibility(View.GONE)
            clearHighlight()
            binding.hclDi3.setMaskTopView(false)
            binding.viewGuideTarget.setTag(R.id.tag_highlight, false)
        }
    }

    /**
     * Renders a native ad for the bottom slot only when AdManager already holds one. Loading is
     * left to showHomeNativeBottomAd.
     */
    private fun bindHomeNativeBottomAd() {
        val nativeAd = AdManager.getNativeAd(AdUnitIds.homeNativeBottom())
        if (nativeAd != null) {
            nativeAd.render(binding.flHomeNativeBottomAd)
        }
    }

    /**
     * Restores the plain look: the high-speed views are hidden and the connect button gets its
     * green tint back.
     */
    private fun resetHighSpeedButton() {
        hideHighSpeedViews()
        binding.cardHighSpeedButton.setVisibility(View.GONE)
        binding.llHighSpeedMode.setVisibility(View.GONE)
        binding.btnConnect.setBackgroundTintList(
            ColorStateList.valueOf(
                ContextCompat.getColor(
                    safeContext,
                    R.color.color_15CEA9
                )
            )
        )
        binding.tvSpeedBaseMode.setVisibility(View.GONE)
    }

    /**
     * INVISIBLE keeps the button's space in the layout, unlike GONE.
     */
    private fun hideConnectButton() {
        binding.btnConnect.setVisibility(View.INVISIBLE)
    }

    /**
     * Loads the bottom native ad into its container. It needs an attached activity and an ad
     * object from AdManager; otherwise nothing happens.
     */
    private fun showHomeNativeBottomAd() {
        val fragmentActivity = activity
        if (fragmentActivity != null) {
            val nativeAd = AdManager.getNativeAd(AdUnitIds.homeNativeBottom())
            if (nativeAd != null) {
                nativeAd.load(fragmentActivity, binding.flHomeNativeBottomAd) { event ->
                    handleAdClick(event)
                }
            }
        }
    }

    /**
     * VIP users, or a disabled high-speed feature, get the plain look. Otherwise the free-try tag
     * is shown as configured and relabelled for a three-day trial. Active free time then shows the
     * timer views, and no free time shows the upgrade prompt.
     */
    private fun updateHighSpeedMode() {
        if (AppData.isVip() || !HighSpeedConfig.isEnabled()) {
            resetHighSpeedButton()
        } else {
            binding.tvHighSpeedFreeTryTag.setVisibility(if (TrialConfig.showFreeTryTag()) View.VISIBLE else View.GONE)
            if (HighSpeedConfig.isThreeDayTrial()) {
                binding.tvHighSpeedFreeTryTag.setText(R.string._3_day_trial)
            }
            if (hasActiveFreeTime()) {
                updateHighSpeedViews()
            } else {
                showUpgradePrompt()
            }
        }
    }

    private fun hideUpgradeCard() {
        binding.cardUpgradeToPremium.setVisibility(View.GONE)
    }

    /**
     * Called through setFrame on every frame of the Connecting rotation, whose angle runs from 0
     * to 1080 degrees and then starts over. The pointer and its shadow follow the angle. The
     * progress is the angle divided by a divisor that depends on the current progress, and it is
     * only ever raised, never lowered.
     */
    private fun updateRotationAndProgress(angle: Float) {
        binding.ivPointer.setRotation(angle)
        binding.ivPointerShadow.setRotation(angle)
        // The further the progress, the more the angle is scaled down
        val divisor: Float = if (binding.progressConnect.getProgress() < 30) {
            30.0f
        } else if (binding.progressConnect.getProgress() < 60) {
            binding.progressConnect.getProgress().toFloat() / 1.5f
        } else if (binding.progressConnect.getProgress() < 90) {
            45.0f
        } else if (binding.progressConnect.getProgress() < 95) {
            150.0f
        } else {
            300.0f
        }
        // Example from 0: at 600 degrees, 600 / 30 gives 20. At 900 degrees it reaches 30, so the
        // divisor becomes 30 / 1.5 = 20, and the next frame at 905 gives 45. At 45 the divisor is
        // 30, and even 1080 / 30 = 36 stays below 45, so the value holds.
        val newProgress: Int = (angle / divisor).toInt()
        if (newProgress > binding.progressConnect.getProgress()) {
            binding.progressConnect.setProgress(newProgress)
            binding.tvProgress.setText(newProgress.toString() + "%")
        }
    }

    /**
     * Returns false without doing anything for an empty code, no selected node, or a selected node
     * already in that country. Otherwise it picks a random node of that country from those the
     * user may use and reconnects through selectBestNode. It returns true whenever a node list
     * exists, even when it only reports a failure.
     */
    private fun selectNodeByCountry(str: String?): Boolean {
        if (TextUtils.isEmpty(str) || AppStore.getSelectedNode() == null || AppStore.getSelectedNode()!!.country_abbr == str) {
            return false
        }
        val isVip = AppData.isVip()
        val nodeList = NodeRepository.getNodes()
        if (nodeList != null) {
            val filteredNodes = ArrayList<AccNodeBean>()
            for (node in nodeList) {
                var valid = true
                // Users without VIP may only pick free nodes
                if (!isVip && node!!.vip != 0) {
                    valid = false
                }
                if (valid && node!!.country_abbr == str) {
                    filteredNodes.add(node)
                }
            }
            if (filteredNodes.isNotEmpty()) {
                // The full node list, not the filtered one, is passed on, so the tracker index
                // refers to the whole list.
                selectBestNode(filteredNodes[AppData.randomIndex(filteredNodes.size)], NodeRepository.getNodes()!!)
                return true
            }
            // No usable node in that country: a failure is posted to the main thread and the
            // selection is cleared. The next connect then has no node and counts as auto
            // selection.
            Handler(Looper.getMainLooper()).post {
                showConnectionFailed()
            }
            AppStore.setSelectedNode(null as AccNodeBean?)
            return true
        }
        return false
    }

    /**
     * Order after the ad SDK is ready: preload the configured ads, log, run the init callback,
     * load ads, then refresh the screen.
     */
    private fun onAdSdkInitialized() {
        AdManager.preload(AppData.getAdConfig()) { }
        logMessage("ad SDK init success")
        onAdInitialized()
        loadAds()
        refreshUi()
    }

    /**
     * Drives the add-time button and all of its child views through a countdown. With no ad, the
     * button is disabled and shows the click-later text. For premium users, or a countdown below 0
     * or above 10, it is enabled and shows the reward minutes. Otherwise it is disabled and shows
     * the seconds left. A stored end of 0 means no wait has started yet.
     */
    private fun updateFreeTimeButton(
        isPremium: Boolean,
        adInfo: RewardAd?,
        textView: FrameLayout?,
        textView2: TextView?,
        isBoost: Boolean = false,
        isWifi: Boolean = false
    ) {
        var countdown = 0
        // Starts a 10 second wait before the button can be used
        if (adInfo != null && !isPremium && resumed && AppStore.getRewardCountdownEnd() == 0L) {
            AppStore.setRewardCountdownEnd(System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(10))
        }
        if (isPremium) {
            AppStore.setRewardCountdownEnd(0L)
        }
        // Adding 500 ms before the division rounds to the nearest second: 9400 ms left gives 9 and
        // 9600 gives 10. A stored end of 0 or -1 lies far in the past, so the count is negative
        // and an available ad is enabled at once.
        countdown = ((AppStore.getRewardCountdownEnd() - System.currentTimeMillis() + 500) / 1000).toInt()
        // A wait that has run out is stored as -1 rather than 0. The 10 second wait is therefore
        // not started a second time.
        if (AppStore.getRewardCountdownEnd() != 0L && countdown < 0) {
            AppStore.setRewardCountdownEnd(-1L)
        }
        if (adInfo == null) {
            textView?.setEnabled(false)
            if (textView != null) {
                val childIterator = textView.children.iterator()
                while (childIterator.hasNext()) {
                    childIterator.next().setEnabled(false)
                }
            }
            textView2?.setEnabled(false)
            textView2?.setText(getString(R.string.click_later))
            // Unless isBoost is set, the boost-speed reward ad is loaded so that it is ready
            // later.
            if (!isBoost) {
                AdManager.getAd(AdPlace.AD_R_BOOST_SPEED).load()
            }
        } else if (isPremium || countdown < 0 || countdown > 10) {
            textView?.setEnabled(true)
            if (textView != null) {
                val childIterator2 = textView.children.iterator()
                while (childIterator2.hasNext()) {
                    childIterator2.next().setEnabled(true)
                }
            }
            textView2?.setEnabled(true)
            // Minutes come from the ad's duration in seconds by integer division: 300 gives 5 and
            // 90 gives 1.
            textView2?.setText(getString(if (isWifi) R.string.s_mins else R.string.get_free_time_smins, adInfo.getDurationSeconds() / 60))
            if (!isPremium && !isBoost) {
                AdManager.getAd(AdPlace.AD_R_BOOST_SPEED).load()
            }
        } else {
            textView?.setEnabled(false)
            if (textView != null) {
                val childIterator3 = textView.children.iterator()
                while (childIterator3.hasNext()) {
                    childIterator3.next().setEnabled(false)
                }
            }
            textView2?.setEnabled(false)
            textView2?.setText(getString(R.string.click_later) + " " + countdown + " S")
            // The ad load starts on any refresh where the count reads exactly 10, which is the
            // first second of the wait.
            if (countdown == 10 && !isBoost) {
                AdManager.getAd(AdPlace.AD_R_BOOST_SPEED).load()
            }
            // At 0, clearStartTime runs 300 ms later.
            if (countdown == 0) {
                MainThread.postDelayed({
                    clearStartTime()
                }, 300L)
            }
        }
    }

    /**
     * Drives changeState into Stopped with the retry text and ConnectReport's codes. If the
     * previous state was Connecting, this goes down the failure branch.
     */
    private fun showConnectionFailed() {
        val state = BaseService.State.Stopped
        val message = getString(R.string.connection_failed_please_try_again)
        changeState(
            state,
            message,
            true,
            ConnectReport.getFailCode(),
            ConnectReport.getDefaultValue(),
            ConnectReport.getDefaultValue()
        )
    }

    private fun onScheduledTask() {
        runScheduledTask()
    }
    private lateinit var config_url_key: String
    private var isConnectRequested = false
    private var dialog: View? = null

    /**
     * Set when the system VPN permission screen is launched from refreshNodeList.
     */
    private var isRewardVisible = false
    private val requestCounter = AtomicInteger(0)

    /**
     * Shows the no-time-left dialog and returns true, or returns false when time remains. In
     * free-time mode with zero free seconds it shows at once. Otherwise only timed mode can show
     * it, and only with a positive remaining quota and once elapsedRealtime has passed the stored
     * end time, which is in seconds and compared as millis.
     */
    @SuppressLint("SetTextI18n")
    private fun maybeShowFreeTimeDialog(): Boolean {
        if (!Flavor.isFreeTimeMode() || nodeSession.freeTimeSeconds() != 0) {
            if (!Flavor.isTimedMode()) {
                return false
            }
            // A missing free-time state counts as a quota of 1, so the check goes on to the end
            // time.
            val quota = (AppProvider.app() as? App)?.mainViewModel()?.freeTimeState()?.value?.remainingQuota() ?: 1L
            if (quota <= 0L) {
                return false
            }
            val elapsedRealtime = SystemClock.elapsedRealtime()
            // A missing end time counts as 0, so any positive uptime passes the check and the
            // dialog is shown.
            val endTime = (AppProvider.app() as? App)?.mainViewModel()?.freeTimeState()?.value?.endTimeSeconds() ?: 0L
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
            // Reward seconds are shown as whole minutes, so 600 becomes 10. A missing config shows
            // 0.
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
        // Both observations use viewLifecycleOwner, so they also end when the view is destroyed,
        // even if the dialog is still open.
        StartupFlags.rewardViewsUpdated().observe(viewLifecycleOwner, observer)
        AdManager.instance().rewardAdLoaded().observe(viewLifecycleOwner, observer)
        // The same observer instance is removed from both sources on dismiss.
        dialog?.setOnDismissListener { di ->
            removeObservers(observer, di)
        }
        return true
    }

    /**
     * Syncs consent unless the top activity is Splash2Activity, then clears the stored consent
     * info and shows the consent form. The form's callback syncs again and refreshes state, the
     * refresh action and all views. Without an attached activity the form is skipped.
     */
    private fun handleConsentInfo(msg: String) {
        if ((AppProvider.app() as? App)?.topActivity() !is Splash2Activity) {
            ConsentSync.sync(AppProvider.app()) { }
            logMessage("Consent Info result")
        }
        // Cleared before the form is shown.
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

    /**
     * The badge is visible only while connected, for a non-VIP user with no free time left,
     * outside reward mode. INVISIBLE keeps its space otherwise.
     */
    private fun updateNodeBadge() {
        binding.nodeBadge.visibility =
            if (serviceState == BaseService.State.Connected && !hasFreeTime() && !AppProvider.isVip() && !Flavor.isRewardMode()) android.view.View.VISIBLE else android.view.View.INVISIBLE
    }
    /**
     * Shows how long the connection has lasted, measured in wall-clock millis from
     * StartupFlags.connectStartTime. Free-time and high-speed countdowns are updated from the same
     * elapsed value.
     */
    private fun updateDisplayedTime() {
        val elapsedTime = System.currentTimeMillis() - StartupFlags.connectStartTime()
        // The cap 31104000000 ms is 360 × 86400000, i.e. 360 days. A start time far in the past,
        // such as a cleared value near 0, lands above it and leaves the label unchanged.
        if (elapsedTime > 0L && elapsedTime < 31104000000L) {
            // The duration is formatted as a Date from the epoch, so MM is a calendar field; past
            // a day, the count of whole days is put in front. For example, 25 hours renders as 01 01:00:00.
            val timeFormat = if (elapsedTime < 60 * 60 * 1000) {
                "mm:ss"
            } else if (elapsedTime <= 24 * 60 * 60 * 1000) {
                "HH:mm:ss"
            } else if (elapsedTime < 30 * 24 * 60 * 60 * 1000L) {
                "'" + String.format(Locale.US, "%02d", elapsedTime / 86400000L) + "' HH:mm:ss"
            } else {
                "MM-dd HH:mm:ss"
            }
            // GMT stops the device time zone from shifting the epoch-based Date, so 90 seconds
            // formats as 01:30 and 2 hours as 02:00:00.
            val simpleDateFormat =
                SimpleDateFormat(timeFormat, Locale.US).apply {
                    timeZone = TimeZone.getTimeZone("GMT")
                }

            binding.tvConnectTime.text = simpleDateFormat.format(Date(elapsedTime))

            if (Flavor.isHighSpeedMode() && binding.llHighSpeedMode.visibility == android.view.View.VISIBLE) {
                // The high-speed time counts down by whole elapsed seconds, and only while its row
                // is visible. Example: 600 seconds granted and 125 elapsed show 07m55s.
                val remaining = NodeSession.highSpeedSeconds() - elapsedTime / 1000
                binding.tvHighSpeedTime.text = formatTime(remaining)
            }
            if (Flavor.isFreeTimeMode()) {
                // The free time counts down the same way. Once it is negative it shows 00:00:00.
                val remaining = nodeSession.freeTimeSeconds() - elapsedTime / 1000
                binding.tvFreeTime.text = formatFreeTime(remaining)
            }

        } else {
            // Only a non-positive elapsed value, such as a start time ahead of the clock, resets
            // the label to 00:00.
            if (elapsedTime <= 0) {
                binding.tvConnectTime.text = "00:00"
            }
        }
    }

    /**
     * Does nothing for VIP users. It requests the free-time config when missing, and in high-speed
     * mode also the free-time state. In timed mode it shows either the full configured free
     * seconds, when the quota is used up and not connected, or the end time minus the current
     * uptime in seconds.
     */
    private fun refreshRemainingTime() {

        if (AppProvider.isVipFor("")) {
            return
        }

        var mainViewModel: MainViewModel? = null
        (AppProvider.app() as? App)?.mainViewModel()?.also { model ->
            mainViewModel = model
        }
        // Loads are requested only while the values are still null, so repeated ticks do not fetch
        // again once data is there.
        if (NodeSession.freeTimeConfig().value == null) mainViewModel?.loadFreeTimeConfig(true)
        if (Flavor.isHighSpeedMode()) {
            val value = mainViewModel?.freeTimeState()?.value
            if (value == null) mainViewModel?.loadFreeTimeState(true)

        }

        if (Flavor.isTimedMode()) {
            val value = mainViewModel?.freeTimeState()?.value
            // A state with zero quota while not connected shows the configured allowance instead
            // of a countdown.
            if (mainViewModel != null && value != null && value.remainingQuota() == 0L && serviceState != BaseService.State.Connected) {
                binding.tvFreeTime.text = formatFreeTime(NodeSession.freeTimeConfig().value?.freeSeconds() ?: 0L)
            } else {
                // Uptime is rounded up to whole seconds, on the same elapsedRealtime scale as
                // maybeShowFreeTimeDialog. Example: 12300 ms counts as 13, so an end of 100 shows
                // 87 seconds, i.e. 00:01:27.
                val remainingTime =
                    (mainViewModel?.freeTimeState()?.value?.endTimeSeconds()
                        ?: 0L) - kotlin.math.ceil(SystemClock.elapsedRealtime() / 1000.0).toLong()
                binding.tvFreeTime.text = formatFreeTime(remainingTime)
            }

        }
    }

    /**
     * Saves the current node and applies the config's node lists to the region bean. It then
     * records the target and node app packages and loads the config named by the region's outInfo.
     * It always returns true.
     */
    private fun applyAccNodeConfig(data: NodeConfig?): Boolean {
        val info = StartupFlags.currentNode()
        if (info != null) {
            StartupFlags.saveNode(info)
        }

        val reginBean = nodeSession.regionBean()
        // Applied only when the config carries primary or backup nodes; otherwise the region keeps
        // its previous lists.
        if (data != null && (data.primaryNodes != null || data.backupNodes != null)) {
            nodeSession.applyConfig(data, reginBean)
        }
        // Without a node app package, browserPackage keeps its earlier value and nodeAppPackage
        // records "-".
        StartupFlags.currentNode()?.app?.pkg?.let {
            browserPackage = it
        }
        reginBean.targetPackage = browserPackage
        reginBean.nodeAppPackage = StartupFlags.currentNode()?.app?.pkg ?: "-"
        config_url_key = reginBean.outInfo
        loadConfig(config_url_key)
        return true
    }

    /**
     * Once-per-second tick. Each call first posts the next one 1000 ms later, then refreshes the
     * connect time, the remaining time and, in reward mode, the reward ad and views.
     */
    private fun refreshStatus() {
        if (handler == null) {
            handler = Handler(/* looper = */ Looper.getMainLooper())
        }
        // Every call adds one more delayed post. A direct call while the loop is already running
        // therefore starts a second chain on the same handler.
        handler?.let {
            it.postDelayed({
                refreshStatusDelayed(this)
            }, 1000)
        }
        updateDisplayedTime()
        refreshRemainingTime()
        // In reward mode with no loaded reward ad, loading is retried, limited by
        // maybeShowBoostAd's interval check.
        if (Flavor.isRewardMode() && AdManager.instance().rewardAdLoaded().value != true) {
            maybeShowBoostAd(true)
        }
        if (Flavor.isRewardMode()) {
            // The reward views are redrawn only while a reward wait is pending (not -1) or the
            // add-time button is disabled. rewardViewsUpdated is then posted, which the
            // no-time-left dialog observes.
            if (StartupFlags.rewardPendingTime() != -1L || !binding.flAddTime.isEnabled) {
                val booleanValue = AdManager.instance().rewardAdLoaded().value == true
                updateRewardViews(
                    booleanValue,
                    NodeSession.freeTimeConfig().value,
                    binding.flAddTime,
                    binding.tvAddTime,
                    true
                )
                StartupFlags.rewardViewsUpdated().postValue(true)
            }
        }
    }

    /**
     * Reads the cached domain from the sp_node_cache store under a key that ends in the package
     * name. It returns null when nothing is stored.
     */
    private fun loadCachedDomain(): String? {
        return SpStore.of(safeContext, "sp_node_cache")
            .getString("sp_node_cache_domain_" + safeContext.packageName, null)
    }

    /**
     * Handles the VPN permission step before starting the connection.
     */
    private fun refreshNodeList() {
        // VpnService.prepare returns null when this app already holds the VPN permission.
        // Otherwise it returns the intent for the system consent screen.
        val intent = VpnService.prepare(safeContext)
        // The consent screen is launched for result with request code 1, which onActivityResult
        // handles. When no activity can resolve the intent, the failure is posted to the main
        // thread instead.
        if (intent != null) {
            val collection = safeContext.packageManager.queryIntentActivities(intent, 65536)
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

    /**
     * A non-null state only triggers the redraw. The seconds shown come from nodeSession, not from
     * the state passed in.
     */
    private fun updateRemainingLabel(data: FreeTimeState?) {
        if (data != null) {
            binding.tvFreeTime.text = formatFreeTime(nodeSession.freeTimeSeconds().toLong())
        }
    }

    lateinit var from: String
    private var extraInfo: String? = null
    private var isPageReady = false
    /**
     * When true, the next Stopped state skips the non-VIP ad and replays pendingAction2.
     * changeState clears it there.
     */
    private var fromBackground = false
    /**
     * Header binding taken from the status-bar ViewStub in onCreateView. It stays null until then,
     * so every use goes through ?.
     */
    private var binding2: MainHeaderBinding? = null
    private val taskCounter = AtomicInteger(0)
    /**
     * Turns per rotation cycle. 3 gives 0 to 1080 degrees over 3000 ms.
     */
    private val rotationTurns: Int = 3

    // Applies a new service state to the screen: the connect and disconnect animations,
    // the status labels and the follow-up actions.
    @SuppressLint("SetTextI18n")
    @Keep
    private fun changeState(
        s: BaseService.State,
        msg: String? = null,
        DNSMODE: Boolean = true,
        configureHost1: String? = null,
        token: String? = null,
        pubKey: String? = null,
    ) {
        // connectView gets both the new state and the previous one, because serviceState is only
        // updated at the end of this method.
        binding.connectView.updateState(s, serviceState, DNSMODE)

        // The connect tip and the header state icon are reset first. The branches below turn them
        // back on where needed.
        binding.connectTipView.visibility = View.GONE
        binding2?.stateIcon?.isSelected = false
        when (s) {
            BaseService.State.Connecting -> {
                // While connecting, no node counts as the connected one.
                StartupFlags.setConnectedNode(null)
                if (LogHelper.isEnabled()) {
                    LogHelper.logWithTag("MainActivity", "flow_2083_4, v15,17,2023/4/27,changeState,connecting")
                }

                // A repeated Connecting report does nothing, so the rotation and the progress
                // reset are not restarted halfway through.
                if (serviceState != BaseService.State.Connecting) {
                    if (LogHelper.isEnabled()) {
                        LogHelper.log("State.Connecting")
                    }
                    binding.connectView.isEnabled = false
                    // Start time of this attempt. Failure reporting reads it, and it is reset to
                    // -1 afterwards.
                    lastUpdateTime = System.currentTimeMillis()
                    // Animation
                    if (isRewardTimeExpired()) {
                        binding.progressRing.setBackgroundResource(R.drawable.bg_progress_yellow)
                        binding.outerRing.setBackgroundResource(R.drawable.outter_ring_yellow)
                        binding.pointRing.setImageResource(R.drawable.bg_point_ring_connecting_yellow)
                    } else {
                        binding.progressRing.setBackgroundResource(R.drawable.bg_progress)
                        binding.outerRing.setBackgroundResource(R.drawable.outter_ring)
                        binding.pointRing.setImageResource(R.drawable.bg_point_ring_connecting)
                    }

                    binding.progressBar.visibility = View.VISIBLE
                    binding.progressText.visibility = View.VISIBLE

                    // Any previous animator is cancelled, ended and detached before a new one
                    // targets this fragment's frame property. Two animators therefore never write
                    // the frame at once.
                    animator?.cancel()
                    animator?.end()
                    animator?.setTarget(null)
                    // Drives setFrame from 0 to rotationTurns × 360 degrees, repeating until it is
                    // cancelled in the Connected or Stopped path.
                    animator = ObjectAnimator.ofFloat(this, "frame", 0f, rotationTurns * 360f
                    ).apply {
                        repeatCount = ValueAnimator.INFINITE
                        duration = (rotationTurns * 1000).toLong()
                    }
                    binding.progressBar.progress = 0
                    if (isRewardTimeExpired()) {

                        binding.progressBar.progressTintList = ColorStateList.valueOf(
                            ContextCompat.getColor(safeContext, R.color.color_FF974A)
                        )
                        binding.progressBar.progressBackgroundTintList = ColorStateList.valueOf(
                            ContextCompat.getColor(safeContext, R.color.color_FF974A)
                        )
                        binding.stateText.setTextColor(
                            ContextCompat.getColor(
                                safeContext,
                                R.color.color_FF974A
                            )
                        )
                    } else {
                        binding.stateText.setTextColor(
                            ContextCompat.getColor(
                                safeContext,
                                R.color.color_15CEA9
                            )
                        )
                        binding.progressBar.progressTintList = ColorStateList.valueOf(
                            ContextCompat.getColor(safeContext, R.color.color_15CEA9)
                        )
                        binding.progressBar.progressBackgroundTintList = ColorStateList.valueOf(
                            ContextCompat.getColor(safeContext, R.color.color_15CEA9)
                        )
                    }
                    binding.progressText.text = "0%"
                    animator?.start()
                    if (LogHelper.isEnabled()) {
                        LogHelper.logWithTag("MainActivity", "v15,17,2023/4/27,changeState,rotation start")
                    }

                    binding.stateText.setText(R.string.connecting_up)
                    binding.stateText.visibility = View.VISIBLE
                    binding.powerIcon.visibility = View.GONE

                    binding.hintText.text = ""
                    // The connect tip shows only for non-VIP users when adContainer is empty and
                    // no card is visible.
                    if (!AppProvider.isVip() && binding.adContainer.childCount == 0 && (cardView == null || cardView!!.visibility != View.VISIBLE)) {
                        binding.connectTipView.visibility = View.VISIBLE
                    } else {
                        binding.connectTipView.visibility = View.GONE
                    }
                }
            }
            BaseService.State.Connected -> {

                // Connected: records the connected node and the last node id, and resets traffic
                // and times on a fresh connect. It then finishes the ring and runs the
                // post-connect actions: report page, ads and free-time start.
                nodeSession.onConnected()
                StartupFlags.let { flags ->
                    flags.setConnectedNode(flags.getCurrentNode())

                    val currentBean = flags.getCurrentNode()
                    if (currentBean != null) {
                        // A node picked as best is stored as "0" rather than by its own id.
                        if (!currentBean.selectBest) {
                            flags.setLastNodeId(currentBean.id)
                        } else {
                            flags.setLastNodeId("0")
                        }
                    }

                    // This compares with the last stored state, not serviceState. A Connected
                    // report that repeats the last stored state keeps the traffic counter and the
                    // connect times.
                    val isSameState = (s == flags.getLastState())
                    if (!isSameState) {
                        flags.setTrafficUsed(0f)
                    }
                    if (!isSameState) {
                        flags.setConnectElapsed(SystemClock.elapsedRealtime())
                        flags.setConnectTime(System.currentTimeMillis())
                    }

                    if (LogHelper.isEnabled()) {
                        LogHelper.log("flow_2083_4, State.Connected")
                    }

                    // Finishes the ring from its current progress to 100, in 500 ms with auto
                    // selection and 1 ms otherwise. The end listener switches the UI to connected
                    // and calls runPostConnect.
                    val ringAnimator = ObjectAnimator.ofInt(
                        binding.progressBar,
                        "progress",
                        binding.progressBar.progress, 100
                    ).apply {
                        repeatCount = 0
                        duration = if (animationEnabled) 500L else 1L
                        addUpdateListener { anim -> onProgressUpdate(this@MainActivity, anim) }

                        addListener(object : AnimatorListenerAdapter() {
                            override fun onAnimationEnd(animation: Animator) {
                                // The endless rotation is stopped only here, once the ring has
                                // reached 100.
                                animator?.cancel()

                                binding.connectView.isEnabled = true
                                if (handler == null) {
                                    handler = Handler(Looper.getMainLooper())
                                }

                                binding.stateText.setText(R.string.connected)
                                binding.stateText.visibility = View.GONE
                                binding.powerIcon.visibility = View.VISIBLE
                                binding.powerIcon.setImageResource(R.drawable.ic_power_on)
                                binding2?.stateIcon?.isSelected = true
                                binding.pointRing.setImageResource(R.drawable.bg_point_ring_connected)
                                binding.progressRing.rotation = 0f
                                // isVipAllowed picks the yellow connected theme, otherwise the
                                // normal one.
                                if (isVipAllowed()) {
                                    binding.outerRing.setBackgroundResource(R.drawable.outter_ring_yellow)
                                    binding.progressRing.setBackgroundResource(R.drawable.state_connected_yellow)
                                } else {
                                    binding.outerRing.setBackgroundResource(R.drawable.outter_ring)
                                    binding.progressRing.setBackgroundResource(R.drawable.state_connected)
                                }
                                binding.pointRing.rotation = 0f
                                // runPostConnect runs only after the ring animation ends, so it
                                // comes after the rest of this branch.
                                runPostConnect()
                                binding.progressBar.visibility = View.GONE
                                binding.progressText.visibility = View.GONE
                                binding.hintText.setText(R.string.connection_successful_tap_to_disconnect)
                            }
                        })
                    }

                    ringAnimator.start()
                    // The report is posted with no delay, so it runs after this method returns.
                    connectedAction?.let { action ->
                        TaskScheduler.postDelayed({ reportStatus(this@MainActivity, action) }, 0L)
                    }

                    // Recorded only on a fresh transition, not on a repeated Connected.
                    if (!isSameState) {
                        ActionRecorder.record(safeContext, 6)
                    }

                    lastUpdateTime = -1L

                    val mainActivity = activity as? AppMainActivity
                    // When the host asks for a restart, the flag is cleared and the service is
                    // stopped right after connecting.
                    if (mainActivity?.needsRestart() == true) {
                        (activity as? AppMainActivity)?.setNeedsRestart(false)
                        com.github.shadowsocks.Core.stopService()
                    }

                    // The node is marked as tried and saved. refreshServerCard then shows it with
                    // its own flag and title.
                    flags.getCurrentNode()?.hadTryConnect = true
                    flags.saveNode(flags.getCurrentNode())

                    refreshUi()

                    var shouldOpenReport = false
                    // Skipped when the previous state was Idle, that is, the first state seen
                    // after binding. An existing connection found on start does not count as a new
                    // connect.
                    if (serviceState != BaseService.State.Idle) {
                        val currentRequests = pendingRequests.get()

                        // The connect count grows by one each time. From the third connect on
                        // (count > 2), the report page may open, and a user-requested connect also
                        // gets the result-scene ad.
                        flags.setConnectCount(safeContext, flags.getConnectCount(safeContext) + 1)
                        shouldOpenReport = flags.getConnectCount(safeContext) > 2 && shouldOpenReportPage()
                        if (currentRequests > 0 && flags.getConnectCount(safeContext) > 2) {
                            requestPermissions()
                        }
                        showFingerHint()

                        if (!AppProvider.isVip()) {
                            // Non-VIP users see an ad after every counted connect.
                            activity?.let { AdManager.getInstance().showAd(it) { } }
                        }

                        // In free-time mode, a usage record whose end time is still 0 gets an end
                        // of now plus the bonus seconds, on the rounded-up uptime scale. The boost
                        // controller is then refreshed. Example: an uptime of 12.3 s and a bonus
                        // of 600 give an end of 613.
                        if (FeatureConfig.isFreeTimeEnabled()) {
                            val context = AppProvider.getApp()
                            val app = context as? App
                            val boost = app?.getBoostController()
                            val usage = boost?.getUsageData()
                            val dataUsage = usage?.value

                            if (app != null && boost != null && usage != null && dataUsage != null) {
                                if (dataUsage.getEndTime() == 0L) {
                                    val appCtx = AppProvider.getApp() as? App
                                    val boostCtrl = appCtx?.getBoostController()
                                    val liveData = boostCtrl?.getUsageData()
                                    val currentUsage = liveData?.value

                                    if (currentUsage != null) {
                                        // A missing bonus config adds 0, so the free time ends
                                        // immediately.
                                        val nowSec = ceil(SystemClock.elapsedRealtime() / 1000.0).toLong()
                                        val boostBytes = MainViewModel.bonusConfig().value?.bonusSeconds()?.toLong() ?: 0L
                                        currentUsage.setEndTime(nowSec + boostBytes)
                                    }

                                    val app2 = AppProvider.getApp() as? App
                                    if (app2 != null) {
                                        val boost2 = app2.getBoostController()
                                        if (boost2 != null) {
                                            boost2.refresh(0L, 0L, 3)
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // Cleared so that a later connect is not reported with a stale action.
                    connectedAction = null
                    // afterConnected runs only when no report page was opened.
                    if (!shouldOpenReport) {
                        activity?.let { act ->
                            MainViewModel.afterConnected(act) { callS3() }
                        }
                    }
                }
            }

            BaseService.State.Stopped -> {
                if (LogHelper.isEnabled()) {
                    LogHelper.log("flow_2083_4, State.Stopped")
                }
                // The remote config and line fetches are started one second after stopping.
                TaskScheduler.postDelayed({

                    initRemoteConfig()

                }, 1000L)

                StartupFlags.setConnectedNode(null)

                if (LogHelper.isEnabled()) {
                    LogHelper.log("State.Stopped")
                }

                // The pending user request moves into retryCount, so a VPN grant during a
                // countdown can restore it.
                retryCount.set(pendingRequests.get())
                pendingRequests.set(0)

                binding.connectView.isEnabled = true
                animator?.cancel()
                // Resource
                binding.progressRing.setBackgroundResource(R.drawable.progress_idle)
                binding.outerRing.setBackgroundResource(R.drawable.outter_ring_gray)
                binding.pointRing.setImageResource(R.drawable.bg_point_ring_idle)
                // A failed attempt: stopped while still connecting, or the message reports a failure
                if (serviceState == BaseService.State.Connecting || msg?.lowercase()?.contains("failed to") == true) {
                    // A failed attempt still marks the node as tried, which changes how
                    // refreshServerCard shows best-selected nodes.
                    StartupFlags.let { flags ->
                        flags.getCurrentNode()?.hadTryConnect = true

                        flags.saveNode(flags.getCurrentNode())
                    }

                    binding.stateText.setText(R.string.retry)
                    binding.stateText.visibility = View.GONE
                    binding.powerIcon.visibility = View.VISIBLE
                    binding.powerIcon.setImageResource(R.drawable.ic_power_off)

                    binding.progressRing.setBackgroundResource(R.drawable.progress_idle)
                    binding.outerRing.setBackgroundResource(R.drawable.outter_ring_gray)
                    binding.pointRing.setImageResource(R.drawable.bg_point_ring_idle)

                    updateNodeBadgeVisibility()
                    binding.progressBar.visibility = View.GONE
                    binding.progressText.visibility = View.GONE
                    binding.hintText.setText(R.string.connection_failed_please_try_again)

                    // All failure details and the attempt's start time go to the reporter before
                    // lastUpdateTime is reset.
                    ConnectionReporter.reportFailure(
                        safeContext,
                        msg,
                        configureHost1,
                        token,
                        pubKey,
                        animationEnabled,
                        lastUpdateTime
                    )
                    lastUpdateTime = -1L
                    showFingerHint()
                } else {
                    // A normal disconnect, not a failure.
                    nodeSession.onDisconnected()
                    binding.stateText.setText(R.string.connect)
                    binding.stateText.visibility = View.GONE

                    // Resource
                    binding.progressRing.setBackgroundResource(R.drawable.progress_idle)
                    binding.outerRing.setBackgroundResource(R.drawable.outter_ring_gray)
                    binding.pointRing.setImageResource(R.drawable.bg_point_ring_idle)

                    // Set icons
                    binding.powerIcon.visibility = View.VISIBLE
                    binding.powerIcon.setImageResource(R.drawable.ic_power_off)

                    binding.progressBar.visibility = View.GONE
                    binding.progressText.visibility = View.GONE
                    updateNodeBadgeVisibility()
                    binding.hintText.setText(R.string.tap_to_connect_v16)

                    var isAround = "other"
                    // The disconnect is reported as "click" only once after the first-click flag
                    // was set, and the pending ad timer is cancelled then.
                    if (clickedDisconnect) {
                        isAround = "click"
                        clickedDisconnect = false
                        adTimerTask?.cancel()
                    }

                    // Reporting, the menu refresh and the VIP page for a paid node only happen
                    // when leaving a known state, not on the first report after binding.
                    if (serviceState != BaseService.State.Idle) {
                        ConnectionReporter.reportDisconnect(safeContext, isAround, msg)
                        updateVipMenu()
                        // A non-VIP user who was on a paid node is sent to VipActivity with
                        // home_disconnect as the source.
                        if ((StartupFlags.getCurrentNode()?.vip
                                ?: 0) > 0 &&
                            !AppProvider.isVip()
                        ) {
                            startActivity(
                                VipActivity.createIntent(safeContext).putExtra(
                                    "extra_s_vip_root",
                                    "home_disconnect"
                                )
                            )
                        }
                    }
                    // -1 clears both stored connect times.
                    StartupFlags.let {
                        it.setConnectTime(-1L)
                        it.setConnectElapsed(-1L)
                    }
                    if (!AppProvider.isVip()) {
                        // Non-VIP users get an ad after disconnecting, except on a return from the
                        // background.
                        if (!fromBackground) {
                            activity?.let {
                                AdManager.getInstance().showAd(it) { }
                            }
                        }
                    }
                }
                // A Stopped state after a return from the background clears the flag and replays
                // the stored action after 100 ms.
                if (fromBackground) {
                    fromBackground = false
                    pendingAction2?.let { action ->
                        TaskScheduler.postDelayed({ onResultReady(this@MainActivity, action) }, 100L)
                    }
                    pendingAction2 = null
                }
            }
            else -> {
                StartupFlags.setConnectedNode(null)
                binding.connectView.isEnabled = true
            }
        }

        // Any non-empty message other than the permission-denied text shows a vpn_error snackbar.
        // The permission path shows its own snackbar in onActivityResult.
        if (!TextUtils.isEmpty(msg) && safeContext.getString(R.string.vpn_permission_denied) != msg) makeSnackbar(getString(R.string.vpn_error, msg)).show()

        // Updated last, so every branch above compared against the previous state.
        this.serviceState = s
        // Idle is never stored as the last state, so the Connected check compares against the last
        // non-Idle state.
        if (s != BaseService.State.Idle)
            StartupFlags.setLastState(s)
    }

    private var iconView : android.widget.ImageView? = null
    private var serverNameView : android.widget.TextView? = null
    private var pendingRefresh = false

    /**
     * Stops with the component name in the message. That message does not contain "failed to", so
     * it counts as a failure only when the previous state was Connecting.
     */
    private fun onComponentNotFound(intent: Intent) {
        changeState(BaseService.State.Stopped, "Unable to find component:" + intent.component?.toShortString(), true,
            SessionTracker.getSessionId(), "", "")
    }

    /**
     * Shows or hides the upgrade card and picks its label.
     */
    private fun updateUpgradeCard() {
        val cardUpgrade = binding.cardUpgradeToPremium
        val isVip = AppProvider.isVip()
        // && binds tighter than ||. The card shows for non-VIP users, or for VIP users whose VIP
        // expires soon when the hide flag is off, and in both cases only with reward and
        // time-limit modes off.
        cardUpgrade.visibility = if ((!isVip || VipStatus.isExpiringSoon() && !AppProvider.isFlagEnabled("true to hide home renew vip button"))
            && !ConfigUtils.isRewardEnabled() && !ConfigUtils.isTimeLimitEnabled()) View.VISIBLE else View.GONE
        // Label order: renew for VIP users. Otherwise upgrade when no free trial can start, get
        // VIP when the trial wording is hidden, and try free in all other cases.
        binding.tvUpgradeToPremium.setText(
            if (AppProvider.isVip()) R.string.renew_you_vip
            else if (!AppProvider.canStartFreeTrial()) R.string.upgrade_to_vip
            else if (ConfigUtils.isFreeTrialHidden()) R.string.get_vip
            else R.string.try_vip_free
        )
    }

    private fun canUseFreeTime(): Boolean {
        return hasFreeTimeLeft()
    }

    /**
     * Only on API 33 and above, which is where POST_NOTIFICATIONS became a runtime permission. The
     * request is posted after one second and sent only if the fragment is still resumed, storing
     * the new request time. The permission uses request code 4.
     */
    private fun requestNotificationPermission(activity: Activity) {
        if (Build.VERSION.SDK_INT >= 33) {
            val notificationManager = safeContext.getSystemService("notification") as NotificationManager
            // Ask again only after three days have passed since the last request
            if (!notificationManager.areNotificationsEnabled()
                && System.currentTimeMillis() > DateUtils.addDays(AppProvider.getNotificationRequestDate(), 3).time) {
                TaskScheduler.postDelayed({
                    if (resumed) {
                        if (LogHelper.isEnabled()) {
                            LogHelper.d(TAG, "v33,2023/8/23,onResume,mResumed:$resumed")
                        }
                        AppProvider.setNotificationRequestTime(System.currentTimeMillis())
                        ActivityCompat.requestPermissions(activity, arrayOf("android.permission.POST_NOTIFICATIONS"), 4)
                    }
                }, 1000L)
            }
        }
    }

    /**
     * Shows the free tag for a free node, or when no node is selected, if the feature is on.
     * Unlike refreshServerCard, it ignores the free-tag flag.
     */
    private fun updateFreeTag() {
        val freeTag = binding2?.ivFreeTag
        if (freeTag != null) {
            val vip = StartupFlags.getSelectedNode()?.vip ?: 0
            freeTag.visibility = if (vip == 0 && ConfigUtils.isFreeTagEnabled()) View.VISIBLE else View.GONE
        }
    }

    /**
     * Shows the home native ad 600 ms later unless the user is ad-free or a banner takes its
     * place. A banner is an open promotion with an image, or a visible card. In that case the
     * container is emptied and hidden.
     */
    private fun loadNativeAd() {
        val adFree = AdFreeChecker.isAdFree(getSafeContext())
        val promotion = AppProvider.getPromotion().value
        // A visible promotion or card takes the place of the native ad
        val hasBanner = (promotion != null && !promotion.isClosed()
                && !TextUtils.isEmpty(AppProvider.getPromotion().value?.getImageUrl()))
                || cardView?.visibility == View.VISIBLE
        if (!adFree && !hasBanner) {
            TaskScheduler.postDelayed({
                val fragmentActivity = activity
                if (fragmentActivity != null) {
                    val adShower = AdManager.getAdShower(AdPlacements.getHomeNative())
                    adShower?.showNative(fragmentActivity, binding.flNativeAd) { result ->
                        AdReporter.of(AdPlacements.getHomeNative()).report(result, AdPlacements.getHomeNative())
                    }
                }
            }, 600L)
        } else {
            binding.flNativeAd.removeAllViews()
            binding.flNativeAd.visibility = View.GONE
        }
    }

    /**
     * Redraws everything that depends on VIP: the upgrade card, the node badge, the server card,
     * the host's VIP state and the status view.
     */
    private fun refreshVipViews() {
        updateUpgradeCard()
        updateNodeBadgeVisibility()
        refreshServerCard()
        appMainActivity?.refreshVipState()
        binding.vipStatusView.setVip(AppProvider.isVip())
    }

    /**
     * Returns true only when it opened VipActivity, which needs a required check and a non-VIP
     * user. The source is start_free_trial when a trial can start, vip_expired when the stored
     * preference flag is set, and free_trail_expired otherwise.
     */
    private fun openVipPageIfExpired(): Boolean {
        if (!AppProvider.needsVipCheck()) {
            return false
        }
        if (!AppProvider.isVip()) {
            val source = if (AppProvider.canStartFreeTrial()) "start_free_trial"
            else if (PrefsStore.getInstance().getBoolean("bvpeksvalidigis", false)) "vip_expired"
            else "free_trail_expired"
            startActivity(VipActivity.newIntent(getSafeContext()).putExtra("extra_s_vip_root", source))
            return true
        }
        return false
    }

    /**
     * Complement of hasFreeTimeLeft while time-limit mode is on. Both are false when it is off.
     */
    private fun isFreeTimeExhausted(): Boolean {
        return ConfigUtils.isTimeLimitEnabled() && MainViewModel.getRemainingTime() <= 0
    }

    /**
     * Loads the boost-speed reward ad, rate-limited when checkInterval is set.
     */
    private fun maybeShowBoostAd(checkInterval: Boolean = false) {
        if (checkInterval) {
            val elapsed = System.currentTimeMillis() - StartupFlags.getLastBoostAdTime()
            // Shorter interval while the page is resumed
            val interval = if (resumed) TimeUnit.SECONDS.toMillis(5L) else TimeUnit.SECONDS.toMillis(60L)
            if (elapsed < interval) {
                return
            }
        }
        // The time is stamped even when reward mode is off. Example: resumed with 3 s since the
        // last try returns early; after 7 s the time is stamped and the load runs.
        if (checkInterval) {
            StartupFlags.setLastBoostAdTime(System.currentTimeMillis())
        }
        // The load itself happens only in reward mode.
        if (ConfigUtils.isRewardEnabled()) {
            AdManager.getAdLoader(AdPlacement.AD_R_BOOST_SPEED).load()
        }
    }

    private fun hasFreeTimeLeft(): Boolean {
        return ConfigUtils.isTimeLimitEnabled() && MainViewModel.getRemainingTime() > 0
    }

    private fun switchTab(index: Int?) {
        appMainActivity?.switchTab(index)
    }

    /**
     * Shows the home interstitial 700 ms later. If the fragment is detached by then, it is
     * skipped.
     */
    private fun showInterstitialAd() {
        TaskScheduler.postDelayed({
            val fragmentActivity = activity
            if (fragmentActivity != null) {
                val adShower = AdManager.getAdShower(AdPlacements.getHomeInterstitial())
                adShower?.showFullScreen(fragmentActivity) { result ->
                    AdReporter.of(AdPlacements.getHomeInterstitial()).report(result, AdPlacements.getHomeInterstitial())
                }
            }
        }, 700L)
    }

    /**
     * Redraws the server card in the header and the server icon of the parent HomeFragment, if
     * there is one, for the selected node. It also sets the free tag, enables the connect icon and
     * deselects the VIP row.
     */
    private fun refreshServerCard() {
        val bean = StartupFlags.getSelectedNode()
        val subtitleView = binding2?.tvServerSubtitle
        val homeFragment = parentFragment as? HomeFragment
        val iconViews = listOf(iconView, homeFragment?.getServerIconView())
        if (bean == null) {
            binding2?.cardServer?.cardElevation = 0.0f
            binding2?.cardServer?.setCardBackgroundColor(resources.getColor(R.color.transparent))
            iconView?.setImageResource(R.drawable.flag_default)
            homeFragment?.getServerIconView()?.setImageResource(R.drawable.icon_change_server_inactive)
            serverNameView?.visibility = View.VISIBLE
            serverNameView?.setText(if (ConfigUtils.isAutoSelectLabel()) R.string.auto_select else R.string.best_server)
            subtitleView?.visibility = View.GONE
            // A running connection with no selected node is stopped here.
            if (serviceState == BaseService.State.Connected) {
                com.github.shadowsocks.Core.stopService()
            }
        } else {
            // An auto-selected node that has not been tried yet is shown as a generic entry
            val showBest = bean.selectBest && bean.hadTryConnect != true && !ConfigUtils.showBestNodeDetails()
            // A generic best-server entry gets a flat, transparent card; a named node gets
            // elevation 3 and a white background.
            if (showBest) {
                binding2?.cardServer?.cardElevation = 0.0f
                binding2?.cardServer?.setCardBackgroundColor(resources.getColor(R.color.transparent))
            } else {
                binding2?.cardServer?.cardElevation = 3.0f
                binding2?.cardServer?.setCardBackgroundColor(resources.getColor(R.color.color_main_white))
            }
            subtitleView?.visibility = View.VISIBLE
            if (showBest) {
                iconView?.setImageResource(R.drawable.flag_default)
                homeFragment?.getServerIconView()?.setImageResource(R.drawable.icon_change_server_inactive)
            } else {
                val vip = bean.vip
                // A vip 2 node that is not isBt loads bean.icon through ImageLoader. Every other
                // node uses the flag drawable named by its location, or flag_default when none
                // exists.
                if (vip == null || vip != 2 || bean.isBt) {
                    for (view in iconViews) {
                        if (view != null) {
                            val drawable = DrawableUtils.getDrawableByName(safeContext, bean.getLocationDrawName())
                                ?: DrawableUtils.getDrawableByName(safeContext, "flag_default")
                            view.setImageDrawable(drawable)
                        }
                    }
                } else {
                    val defaultDrawable = bean.getDefaultDrawable(safeContext)
                    for (view in iconViews) {
                        ImageLoader.load(safeContext, bean.icon, defaultDrawable, defaultDrawable, view)
                    }
                }
            }
            serverNameView?.text = if (showBest) {
                getString(if (ConfigUtils.isAutoSelectLabel()) R.string.auto_select else R.string.best_server)
            } else {
                bean.getTitle(safeContext)
            }
            subtitleView?.text = bean.getSubTitle(safeContext)
            subtitleView?.visibility = if (showBest) View.GONE else View.VISIBLE
        }
        // The free tag needs the free-tag flag to be true, a free node (no node counts as free)
        // and the feature switched on.
        val hideFreeTag = StartupFlags.getFreeTagFlag() != true
        val freeTag = binding2?.ivFreeTag
        if (freeTag != null) {
            val vip = bean?.vip ?: 0
            freeTag.visibility =
                if (vip == 0 && ConfigUtils.isFreeTagEnabled() && !hideFreeTag) View.VISIBLE else View.GONE
        }
        binding2?.ivConnect?.isEnabled = true
        binding2?.llVip?.isSelected = false
    }

    private fun preloadResultAd(source: String) {
        AdManager.getAdLoader(AdPlacements.getResultPlacement()).load()
    }

    /**
     * In reward mode: shows the reward block, hides the upgrade card, labels the free-time button
     * in minutes and starts both reward observers. Outside it: hides the block and redraws the
     * badge and the upgrade card.
     */
    private fun updateRewardSection() {
        if (ConfigUtils.isRewardEnabled()) {
            binding.llRewardEd.visibility = View.VISIBLE
            binding.llRewardHint.visibility = View.INVISIBLE
            binding.cardUpgradeToPremium.visibility = View.GONE
            if (ConfigUtils.isFreeTimeCountdownEnabled()) {
                binding.tvFreeTime.text = formatFreeTime(nodeSession.getFreeTimeLeft())
            }
            val rewardInfo = MainViewModel.getRewardInfo().value
            binding.tvGetFreeTime.text =
                getString(R.string.get_free_time_smins, (rewardInfo?.getRewardSeconds() ?: 0L) / 60)
            MainViewModel.getRewardInfo().observe(viewLifecycleOwner, adPayloadLiveData)
            RewardAdManager.getInstance().getAdLoadedState().observe(viewLifecycleOwner, rewardAdLiveData)
            binding.llGetFreeTime.setOnClickListener { view1 -> onConnectClick2(this, view1) }
        } else {
            binding.llRewardEd.visibility = View.GONE
            updateNodeBadgeVisibility()
            updateUpgradeCard()
        }
    }

    // Excerpt of MainActivity: the part that handles the launch checks, the menu and
    // force-guide and connect-tip views, and the remote config and node loading.

    private var tipsPending = false

    private var progressAnimator: ObjectAnimator? = null

    /**
     * Checks for a first launch, then shows the gift view in its container. A click on it opens
     * the gift target activity with extra_b_is_auto false.
     */
    private fun showGiftFragment() {
        checkFirstLaunch()
        activity?.let {
            GiftHelper.show(
                it,
                R.id.fl_gift_container
            ) {
                startActivity(
                    Intent(
                        safeContext,
                        PageRouter.getGiftTargetActivity()
                    ).putExtra("extra_b_is_auto", false)
                )
            }
        }
    }

    /**
     * Hides the VIP menu item for VIP users, refreshes the host, sets the no-ad icon and marks
     * guide_viewed in the preferences named after the package.
     */
    @SuppressLint("CommitPrefEdits")
    private fun updateVipMenu() {
        binding.toolbar.menu?.findItem(R.id.menu_vip)
            ?.isVisible = !AppProvider.isVip()
        // 更新 VIP 状态 UI
        (activity as? AppMainActivity)?.refreshVipState()
        // 设置 VIP 菜单图标
        binding.toolbar.menu.findItem(R.id.menu_vip).icon =
            DrawableLoader.get(safeContext, R.drawable.ic_no_ad)

        val sp =
            safeContext.getSharedPreferences(safeContext.packageName, Context.MODE_PRIVATE)
        sp.edit().putBoolean("guide_viewed", true).apply()
    }

    /**
     * Shows the forced pro-entry guide when the switch allows it. onForceGuideDismiss undoes each
     * of these steps.
     */
    private fun showForceGuide() {
        if (!FeatureSwitch.isForceGuideEnabled()) {
            return
        }
        binding.highlightContainer.setTag(R.id.tag_highlight, true)
        binding.hclHomeForceGuide2Pro.visibility = View.VISIBLE
        binding.hclHomeForceGuide2Pro.setMaskTopView(true)
        binding.ivProEntry.setTag(R.id.tag_highlight, true)
        // A tenth of dph_50 is used as the mask padding on every side.
        val dp25 = resources.getDimension(R.dimen.dph_50) / 10
        binding.highlightContainer.setMaskPaddingLeft(dp25)
        binding.highlightContainer.setMaskPaddingRight(dp25)
        binding.highlightContainer.setMaskPaddingTop(dp25)
        binding.highlightContainer.setMaskPaddingBottom(dp25)
        // A corner radius of 1000 dp, converted to pixels, which exceeds the size of the
        // highlighted view.
        binding.highlightContainer.setMaskCornerRadius(
            dpToPx(
                1000,
                safeContext
            )
        )
        binding.hclHomeForceGuide2Pro.setOnClickListener { view ->
            onForceGuideDismiss(
                this,
                view
            )
        }
        binding.tvForceGuide.isSelected = true
        PulseAnimation.start(binding.ivHomeForceGuide2)
        com.google.firebase.l.r2(
            safeContext,
            com.google.firebase.l.a_4.O1()
        )
    }

    /**
     * Shows the connect-button tip once, and only to users whose first-use version equals the
     * current version code. It returns early for upgraded users and when the tip was already
     * shown. When either switch disables tips, it only marks the tip as shown.
     */
    private fun checkConnectTips() {
        if (LogHelper.isDebug()) {
            LogHelper.d("MainActivity", "checkConnectTips->")
        }
        val preferences = PrefsStore.get(
            safeContext,
            safeContext.packageName
        )
        // A missing entry defaults to the current version code, so a device with no record counts
        // as a new user.
        val firstUseVersion = preferences.getInt(
            "i_new_user_version",
            VersionUtils.getVersionCode(AppProvider.getApplication())
        )
        // Example: a stored value lower than the current code means the app was updated since
        // first use, so no tip is shown.
        if (VersionUtils.getVersionCode(AppProvider.getApplication()) > firstUseVersion) {
            if (LogHelper.isDebug()) {
                LogHelper.d(
                    "MainActivity",
                    "checkConnectTips ,return ,is upgrade user,firstUseVersion:$firstUseVersion"
                )
            }
            return
        }
        binding.hclDi3.setMaskTopView(false)
        binding.hclFirstGuide.setMaskTopView(false)
        // The new-user entry is shown even when the tip itself was already shown.
        if (AppProvider.isNewUserEntryEnabled() == true) {
            binding2?.tipsLayout?.visibility = View.VISIBLE
        }
        // Once marked as shown, the tip never appears again.
        if (StartupFlags.isConnectTipsShown() == true) {
            if (LogHelper.isDebug()) {
                LogHelper.d(
                    "MainActivity",
                    "checkConnectTips ,return ,has showed tips"
                )
            }
            return
        }
        // Marked as shown without being displayed, so later checks stop here as well.
        if (FeatureSwitch.isConnectTipsDisabled() || FeatureSwitch.isGuideDisabled()) {
            StartupFlags.setConnectTipsShown(true)
            return
        }

        // The tags and the visible hclDi3 mark the connect icon as the highlighted target.
        // onConnectTipClick clears them again.
        binding.ivConnect.setTag(R.id.tag_highlight, true)
        binding.highlightContainer.setTag(R.id.tag_highlight, true)
        binding.hclDi3.visibility = View.VISIBLE
        binding2?.tipsArrow?.visibility = View.GONE
        binding.hclDi3.setMaskTopView(true)
        //设置蒙层点击
        binding.ivConnect.setOnClickListener { view ->
            onConnectTipClick(
                this,
                view
            )
        }
    }

    /**
     * Loads the node config on a background task, but only when an app node exists.
     */
    private fun startBackgroundLoad() {
        if (StartupFlags.getAccNode() == null) {
            return
        }
        if (StartupFlags.getAccNode() != null) {
            TaskRunner.runAsync { loadNodeConfig(this) }
        }
    }

    /**
     * Shows the result-scene ad with the last connection state, then resets that state to IDLE so
     * it is used only once.
     */
    private fun requestPermissions() {
        activity?.let {
            AdManager.get(AdScenes.getResultScene())
                .show(it, false, connectionState) { noOp() }
        }
        connectionState = ConnectionState.IDLE
    }

    /**
     * onFirstLaunch runs at most once. The pending flag is cleared first, and it needs a non-VIP
     * user, ads allowed on the device and no first-launch time stored yet.
     */
    private fun checkFirstLaunch() {
        if (!AppProvider.isVip()
            && DeviceHelper.isAdAllowed(safeContext)
            && AppProvider.isFirstLaunchPending() == true &&
            AppProvider.getFirstLaunchTime(safeContext) == 0L
        ) {
            // Cleared before onFirstLaunch, so it is not retried later even if that call fails.
            AppProvider.setFirstLaunchPending(false)
            AppProvider.onFirstLaunch(safeContext)
        }
    }
    private var shouldScrollToTop = false
    private var dialogBinding: DialogBinding? = null
    private val pendingRetryCount = AtomicInteger(0)
    private val failureCount = AtomicInteger(0)
    /**
     * Separate from serviceState. checkLocation compares it with Connecting to avoid entering
     * Connecting twice.
     */
    private var state = BaseService.State.Idle

    /**
     * Picks a node for [k] (a country code). Returns true only when a valid node is already
     * selected; otherwise node lookup continues asynchronously and false is returned.
     */
    private fun checkLocation(k: String?): Boolean {
        // Each guard that takes over returns false without moving to Connecting: active free time,
        // the no-time-left dialog or a blocked connect.
        if (hasActiveFreeTime()) {
            return false
        }
        if (maybeShowFreeTimeDialog()) {
            return false
        }
        if (isConnectBlocked()) {
            return false
        }
        // Moves to Connecting only when not already there; a repeat only logs a warning.
        if (state != BaseService.State.Connecting) {
            changeStateFrom(BaseService.State.Connecting, "", true)
        } else {
            if (LogHelper.isDebug()) {
                LogHelper.w("warning,is connecting!")
            }
        }
        // A country match has already started a reconnect through selectBestNode, or has posted a
        // failure.
        if (selectNodeByCountry(k)) {
            return false
        }
        val selected = StartupFlags.selectedNode
        // A selected node that is not invalid lets the caller connect with it directly.
        if (selected != null && StartupFlags.selectedNode?.isInvalid() != true) {
            return true
        }
        val locationJob = LocationManager.locationJob
        // Without a running location lookup, and with no invalid selection, nodes are fetched here
        // on the IO dispatcher: from the cache when ApiState.cacheOnly is set, otherwise through
        // eventTracker.
        if (locationJob?.isActive != true && StartupFlags.selectedNode?.isInvalid() != true) {
            CoroutineScope(Dispatchers.IO).launch {
                val nodes: List<AccNodeBean>? = try {
                    // In cache-only mode no error is ever produced. A missing or malformed cache
                    // simply gives no nodes.
                    val result: Pair<List<AccNodeBean>?, ApiException?> = if (ApiState.cacheOnly.value == true) {
                        // offline mode: use the node list cached for the first tab
                        val suffix = ApiTab.suffix(0)
                        val json = AppProvider.getString(AppProvider.getContext(), "api_accnode_tab$suffix")
                        // The TypeToken keeps the generic element type, so Gson builds a
                        // List<AccNodeBean> instead of a list of maps.
                        Pair(Gson().fromJson<List<AccNodeBean>?>(json, object : TypeToken<List<AccNodeBean>>() {}.type), null)
                    } else {
                        eventTracker.fetchNodes(0, retry = 0, force = false)
                    }
                    val list = result.first
                    val error = result.second
                    // The nodes are sorted first; non-VIP users then keep only the free ones.
                    val sorted = LocationManager.sortNodes(list, true)
                    val isVip = AppProvider.isVip()
                    // non-VIP users only get free nodes
                    val filtered = sorted?.filter { isVip || it.vip == 0 }
                    // An error returned with the list is turned into an ApiException for the catch
                    // below, and the list is discarded.
                    if (error != null) {
                        throw ApiException(ApiException.defaultCode, error.message, error.detail)
                    }
                    filtered
                } catch (e: ApiException) {
                    if (LogHelper.isDebug()) {
                        LogHelper.e(e.message)
                    }
                    // Failures move to Stopped on the main thread, passing the exception's code,
                    // message and detail.
                    Handler(Looper.getMainLooper()).post {
                        changeStateFrom(
                            BaseService.State.Stopped,
                            getString(R.string.connection_failed_please_try_again),
                            true, e.code, e.message, e.detail
                        )
                    }
                    return@launch
                }
                // An empty or null result also stops, with ApiException's default code and
                // messages.
                if (nodes.isNullOrEmpty()) {
                    Handler(Looper.getMainLooper()).post {
                        changeStateFrom(
                            BaseService.State.Stopped,
                            getString(R.string.connection_failed_please_try_again),
                            true, ApiException.defaultCode, ApiException.defaultMessage, ApiException.defaultMessage
                        )
                    }
                    return@launch
                }
                val candidates = ArrayList<AccNodeBean>()
                candidates.addAll(nodes)
                val applied = AtomicBoolean(false)
                // With a country code that matches, a random node of that country is applied and
                // no pinging happens.
                if (!TextUtils.isEmpty(k)) {
                    val byCountry = nodes.filter { it.country_abbr == k }
                    if (byCountry.isNotEmpty()) {
                        val node = byCountry[AppProvider.randomIndex(byCountry.size)]
                        applyAccNodes(node, nodes)
                        return@launch
                    }
                }
                // Targets are collected in insertion order, all with port 4444. Nodes without an
                // ip are left out.
                val targets = LinkedHashSet<PingTarget>()
                for (node in nodes) {
                    val ip = node.ip
                    if (ip != null) {
                        targets.add(PingTarget(ip, 4444))
                    }
                }
                if (targets.size > 0) {
                    val pinger = Pinger(targets.toTypedArray())
                    pinger.setListener(object : Pinger.Listener {
                        override fun onResult(result: PingResult) {
                        }
                    })
                    // Waits here until the pinger has finished, before any result is read.
                    pinger.start().join()
                    // Only the first result's first latency is used. A missing value counts as
                    // 1000.
                    val best = pinger.results?.getOrNull(0)
                    val latency = best?.latencies?.getOrNull(0) ?: 1000
                    // Example: 230 ms picks the node whose ip equals that result's host. 1000 or
                    // more leaves applied false, which leads to the random fallback.
                    if (latency < 1000) {
                        val matched = nodes.filter { it.ip == best?.target?.host }
                        val node = matched.getOrNull(0)
                        if (node != null) {
                            applied.set(true)
                            applyAccNodes(node, nodes)
                        }
                    } else {
                        if (LogHelper.isDebug()) {
                            LogHelper.d("MainActivity", "V59,2023/10/10,fetchNodeData,all node ping timeout")
                        }
                    }
                }
                // no node could be chosen by ping: fall back to a random candidate
                if (!applied.getAndSet(true)) {
                    // getAndSet(true) lets this fallback run only when no ping match was applied.
                    TaskRunner.run {
                        applyAccNodes(candidates[AppProvider.randomIndex(candidates.size)], nodes)
                    }
                }
            }
            // Returns false because the connect is finished asynchronously by applyAccNodes.
            return false
        }
        if (LogHelper.isDebug()) {
            LogHelper.d("MainActivity", "V57,2023/10/10,checkLocation,job is active join")
        }
        // wait for the running (or a fresh) location lookup, then retry the country match
        CoroutineScope(Dispatchers.IO).launch {
            if (LocationManager.locationJob?.isActive == true) {
                LocationManager.locationJob?.join()
            } else {
                LocationManager.fetchLocation(safeContext, false, false)?.join()
            }
            // After the lookup, a country match reconnects through selectNodeByCountry.
            if (selectNodeByCountry(k)) {
                return@launch
            }
            // Without a match, the location id becomes "0" and a best-node connect starts on the
            // main thread.
            Handler(Looper.getMainLooper()).post {
                StartupFlags.setLocationId("0")
                startConnect(true, ConnectAction.FIND_BEST)
            }
        }
        return false
    }

    private fun runStartCountdown() {
        startCountdown()
    }

    /**
     * Runs once per pending flag. It makes the finger hint bounce 10 dp down and back, 1000 ms
     * each way, without end, until onUserTouch hides it.
     */
    private fun showFingerHint() {
        if (fingerHintPending) {
            fingerHintPending = false
            val view = binding.ivFinger
            view.visibility = View.VISIBLE
            com.google.firebase.l.r2(safeContext, com.google.firebase.l.a_4.M1())
            val animator = ObjectAnimator.ofFloat(
                binding.ivFinger, "translationY",
                0.0f, DisplayUtils.dp2px(10, AppProvider.getContext())
            )
            animator.duration = 1000L
            animator.interpolator = LinearInterpolator()
            animator.repeatCount = ValueAnimator.INFINITE
            animator.repeatMode = ValueAnimator.REVERSE
            animator.start()
        }
    }

    private fun loadAppOpenAd() {
        AdManager.get(AdPlacement.AD_I_APP_OPEN).load()
    }

    /**
     * Confirm handler of the VPN tips dialog. It sets agreedToTerms, so the next refusal gets only
     * a snackbar, then asks for the VPN permission again through refreshNodeList.
     */
    private fun onAgreeClicked(dialog: Dialog?, view: View) {
        if (dialog != null) {
            dialog.dismiss()
        }
        agreedToTerms.set(true)
        com.google.firebase.l.r2(safeContext, com.google.firebase.l.a_4.q0())
        refreshNodeList()
    }
    /**
     * Read-once flag: hasTriggerPermissionPage returns it and resets it to false.
     */
    private var triggeredPermissionPage: Boolean = false

    lateinit var viewModel: MainViewModel
    var autoConnect: Boolean = false
    lateinit var data: String
    /**
     * Reports autoConnectPending, not the service state.
     */
    val isConnected: Boolean
        get() = autoConnectPending

    /**
     * Never null. When detached it falls back to the application context, so calls through it keep
     * working after detach.
     */
    val safeContext: Context
        get() = this.context ?: AppProvider.getApplication()

    /**
     * The App keeps only a weak reference to the view model, so it does not keep the model alive.
     */
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)

        this.viewModel = ViewModelProvider(this).get(MainViewModel::class.java)
        (this.application as? App)?.setViewModelRef(WeakReference(this.viewModel))
    }

    /**
     * Shows the pro guide overlay. A tap hides it 300 ms later, stores that it was shown, and at
     * once opens the pro page with its guide flag.
     */
    private fun showProGuide() {
        binding.snackbar.setTag(R.id.tag_highlight, true)
        binding.layoutHomePro.setTag(R.id.tag_highlight, true)
        binding.hclHomeForceGuidePro.setVisibility(View.VISIBLE)
        binding.hclHomeForceGuidePro.setMaskTopView(true)
        // The pro page is opened with request code 2, whose result onActivityResult handles.
        binding.hclHomeForceGuidePro.setOnClickListener { view ->
            // Hide the guide shortly after the click and remember it was shown
            view.postDelayed({
                binding.snackbar.setTag(R.id.tag_highlight, false)
                binding.hclHomeForceGuidePro.setVisibility(View.GONE)
                binding.ivHomeForceGuide1.clearAnimation()
                PrefsStore.getInstance().putBoolean("B_HAS_SHOW_PRO_START_GUIDE", true)
            }, 300L)
            startPageWithGuide(true)
        }
        binding.tvProGuide.setSelected(true)
        ViewEffects.startAnimation(binding.ivHomeForceGuide1)
        com.google.firebase.l.r2(safeContext, com.google.firebase.l.a_4.b2())
    }

    /**
     * Shows the boost-speed reward ad and grants the reward. Nothing is granted for the four
     * failure statuses, or for any non-rewarded status, including a null result.
     */
    private fun loadRewardAd() {
        // Returns at once when the fragment is detached.
        var activity2: FragmentActivity? = this.activity ?: return
        AdManager.get(AdPlacement.AD_R_BOOST_SPEED).show(activity2!!, true) { result ->
            val status = result?.first
            if (status != AdStatus.AD_LOAD_FAILED && status != AdStatus.NO_CACHE
                && status != AdStatus.ACTIVITY_NOT_LEGAL && status != AdStatus.AD_NOT_ENABLE
            ) {
                // Only AD_REWARDED grants anything.
                if (status == AdStatus.AD_REWARDED) {
                    // With top-up enabled and the remaining usage exactly 0, grantReward(0, 0, 3)
                    // is used and onRewardGranted runs 300 ms later. Otherwise grantReward(source
                    // = 1) is used.
                    if (RemoteConfig.isRewardTopUpEnabled()) {
                        val noRewardLeft = (AppProvider.getApplication() as? App)?.getBoostController()
                            ?.getDataUsage()?.value?.getRemaining() == 0L
                        if (noRewardLeft) {
                            (AppProvider.getApplication() as? App)?.getBoostController()?.grantReward(0L, 0L, 3)
                            TaskScheduler.runOnMainDelayed({ onRewardGranted() }, 300L)
                            return@show
                        }
                    }
                    (AppProvider.getApplication() as? App)?.getBoostController()?.grantReward(source = 1)
                }
            } else {
                if (LogHelper.isLoggable()) {
                    LogHelper.log(
                        "MainActivity",
                        "v33,2023/7/29,onBoostSpeedClick,\u8865\u5145\u540e\u53f0\u63d0\u524d\u4e0b\u53d1\u65e0\u5e7f\u544a\u5956\u52b1\u65f6\u957f"
                    )
                }
                // AD_NOT_ENABLE also turns ads off in EventTracker.
                if (status == AdStatus.AD_NOT_ENABLE) {
                    EventTracker.setAdEnabled(safeContext, false)
                }
            }
        }
    }

    /**
     * Opens the pro page with request code 2. A result with extra_b_show_guide set leads to
     * showForceGuide.
     */
    private fun startPageWithGuide(showGuide: Boolean) {
        com.google.firebase.l.r2(safeContext, com.google.firebase.l.a_4.Z())
        startActivityForResult(Intent(getActivity(), Navigator.getProActivityClass()).putExtra("extra_b_show_guide", showGuide), 2)
    }

    /**
     * Typed lookup under rootView; the found view is cast to T.
     */
    fun <T : View> findView(id: Int): T {
        return this.rootView.findViewById(id)
    }

    fun makeSnackbar(text: CharSequence): Snackbar {
        return Snackbar.make(this.binding.snackbar, text, 0)
    }

    /**
     * Any touch posts the highlight dismissal, hides the finger hint and the touch tips, and
     * records that the user has touched.
     */
    fun onUserTouch(event: MotionEvent): Boolean {
        binding.snackbar.post { onHighlightDismissed(this) }
        if (binding.ivFinger.getVisibility() == View.VISIBLE) {
            binding.ivFinger.clearAnimation()
            com.google.firebase.l.r2(safeContext, com.google.firebase.l.a_4.R0())
            binding.ivFinger.setVisibility(View.GONE)
        }
        if (binding.layoutTouchTips.getVisibility() == View.VISIBLE) {
            binding.layoutTouchTips.setVisibility(View.GONE)
        }
        StartupFlags.setUserTouched(true)
        // Returns false so the touch is not consumed and still reaches its target.
        return false
    }

    /**
     * Losing the binding shows Idle. Idle is never stored as the last state, so a later Connected
     * still compares against the last real one.
     */
    override fun onServiceDisconnected() {
        this.changeState(BaseService.State.Idle)
    }

    /**
     * Re-binds to the service after its process dies.
     */
    override fun onBinderDied() {
        connection.disconnect(this.safeContext)
        connection.connect(this.safeContext, this)
    }

    /**
     * A change to the ad config, ad switch or ad unit key reconnects after 500 ms. The SDK-init
     * key starts ad setup on the main thread.
     */
    override fun onKeyChanged(key: String) {
        if (key == AdEventKeys.adConfigKey() || key == AdEventKeys.adSwitchKey() || key == AdEventKeys.adUnitKey()) {
            TaskScheduler.runOnMainDelayed({ onReconnectWithActivity(this@MainActivity) }, 500)
        } else if (key == "ad_sdk_init_success") {
            TaskScheduler.runOnMain { initAds(this) }
        }
    }

    /**
     * Same handling as updateConnectionState.
     */
    override fun onStateChanged(refer: ConnectionState) {
        connectionState = refer
        retryCount2.set(0)
    }

    override fun getIdentifier(): String {
        return BaseService.a.MainPage.name
    }

    /**
     * Returns whether the permission page was triggered and resets the flag, so each trigger is
     * reported once.
     */
    override fun hasTriggerPermissionPage(): Boolean {
        val hasTriggerPermissionPage = triggeredPermissionPage
        triggeredPermissionPage = false
        if (LogHelper.isLoggable()) {
            LogHelper.log("MainActivity", "v26,1,2023/7/4,hasTriggerPermissionPage,it:${hasTriggerPermissionPage}")
        }
        return hasTriggerPermissionPage
    }

    override fun hasPendingRefresh(): Boolean {
        return this.retryCount2.get() == 1
    }

    /**
     * Dispatches on the request code. Code 2 is the pro page, with disconnect, connect or
     * show-guide extras. Code 4 is the survey web page. Code 1 is the VPN permission screen. Every
     * other code goes to super. A resultCode of -1 is RESULT_OK.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when {
            // A pro page closed without RESULT_OK is ignored.
            requestCode == 2 && resultCode == -1 -> {
                if (data?.getBooleanExtra("disconnect", false) == true) {
                    if (serviceState.canStop) {
                        com.github.shadowsocks.Core.stopService()
                    }
                } else if (data?.getBooleanExtra("connect", false) == true) {
                    // When the service can stop, it is stopped first and SELECT is stored for
                    // replay after Stopped. changeState replays it only when fromBackground is
                    // set.
                    if (serviceState.canStop) {
                        com.github.shadowsocks.Core.stopService()
                        autoConnect = true
                        pendingAction2 = ConnectAction.SELECT
                    } else {
                        // When nothing is running, the connect starts at once as a SELECT.
                        startWithAction(action = ConnectAction.SELECT)
                    }

                } else if (data != null && data.getBooleanExtra("extra_b_show_guide", false)) {
                    showForceGuide()
                }
            }
            requestCode == 4 -> {
                com.google.firebase.l.q2(
                    safeContext,
                    com.google.firebase.l.a_4.k1(),
                    com.google.firebase.l.a_4.L(AppProvider.getServiceConfig().value)
                )
            }
            // Codes 2 and 4 are already matched above, so the branches after this one only see VPN
            // permission results.
            requestCode != 1 -> super.onActivityResult(requestCode, resultCode, data)
            // VPN permission request
            resultCode == -1 -> {
                // A countdown run (retryCount 1) gets its pending user request back, so the
                // connected path treats it as user-initiated.
                if (retryCount.get() == 1) {
                    pendingRequests.set(retryCount.get())
                }
                com.google.firebase.l.r2(safeContext, com.google.firebase.l.a_4.J1())
                startConnection()
            }
            else -> {
                com.google.firebase.l.r2(safeContext, com.google.firebase.l.a_4.I1())
                if (RemoteConfig.isVpnTipsDialogEnabled()) {
                    // The tips dialog appears on a refusal only if the user has not agreed since
                    // the last one, and getAndSet(false) clears the agreement either way. Example:
                    // the first refusal shows the dialog; the user agrees and refuses again, which
                    // gives only a snackbar; a third refusal shows the dialog again.
                    if (!agreedToTerms.getAndSet(false)) {
                        com.google.firebase.l.r2(safeContext, com.google.firebase.l.a_4.Z1())
                        val dialogPair = activity?.let {
                            DialogManager.showBindingDialog(it, R.layout.dialog_vpn_dialog_tips)
                        }
                        val dialogBinding: DialogVpnTipsBinding? = dialogPair?.second as? DialogVpnTipsBinding
                        val alertDialog: Dialog? = dialogPair?.first
                        alertDialog?.setCancelable(false)
                        alertDialog?.setCanceledOnTouchOutside(false)
                        dialogBinding?.tvConfirm?.setOnClickListener {
                            onAgreeClicked(alertDialog, it)
                        }
                    } else {
                        makeSnackbar(getString(R.string.vpn_permission_denied)).show()
                    }
                } else {
                    makeSnackbar(getString(R.string.vpn_permission_denied)).show()
                }
                // Every refusal ends in Stopped with the permission-denied text. changeState does
                // not repeat that text as a snackbar.
                changeState(BaseService.State.Stopped, getString(R.string.vpn_permission_denied))
                Logger.log(Log.ERROR, "MainActivity", "Failed to start VpnService from onActivityResult: $data")
            }
        }
    }
    private var stateFlag = 1
    private var surveyView: View? = null

    /**
     * Inflates the layout and wires the header, toolbar, FAB and the client-variant margins. It
     * then observes VIP, free time, data usage, survey, auto-connect, VIP expiry and purchase
     * checks, all bound to viewLifecycleOwner.
     */
    @SuppressLint("CommitPrefEdits")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DataBindingUtil.inflate(inflater, R.layout.activity_main_os, container, false)
        // The ViewStub is present only until it has been inflated. After inflation,
        // statusBarStub.binding supplies the header binding.
        val veAppStateBar: ViewStub? = binding.statusBarStub.viewStub
        if (veAppStateBar != null) {
            veAppStateBar.inflate()
        }

        //app状态栏
        binding2 = binding.statusBarStub.binding as? MainHeaderBinding
        iconView = binding2?.ivIcon
        serverNameView = binding2?.tvServerName
        rootView = binding.root

        val vePlaceBar2: View = binding.ivBgBottom
        vePlaceBar2.visibility = View.VISIBLE
        ViewCompat.setOnApplyWindowInsetsListener(binding.contentLayout, com.github.shadowsocks.widget.a)
        // The global-layout listener stays registered and runs on every layout pass of the
        // content.
        if ((activity as? AppMainActivity)?.needShowGuide() == true) {
            binding.contentLayout.viewTreeObserver
                .addOnGlobalLayoutListener { onContentLaidOut() }
            showNewUserGuide()
        }
        //        常规升级
        findView<TextView>(R.id.tv_update).setOnClickListener { v: View? -> openVipUpgrade(v) }

        binding.toolbar.setNavigationIcon(R.drawable.icon_navigation_menu2) // 设置标题的左边图标
        binding.toolbar.setNavigationOnClickListener { v: View? -> openDrawer(v) }

        binding.toolbar.setTitle(getString(R.string.app_name)) // 标题的文字在这个函数里

        safeRun { }
        //主菜单
        binding.toolbar.inflateMenu(R.menu.menu_home_page)
        // The toolbar child at index 2 is scaled by 1.1 in both directions when it exists.
        binding.toolbar.getChildAt(2)?.scaleX = 1.1f
        binding.toolbar.getChildAt(2)?.scaleY = 1.1f
        binding.toolbar.setOnMenuItemClickListener(this)
        initToolbar()

        //悬浮按钮
        binding.fab.initProgress(findView<com.google.android.material.progressindicator.CircularProgressIndicator>(R.id.fabProgress))
        binding2?.llStatus?.setOnClickListener(View.OnClickListener { v: View? -> onCloseClick(v) })

        // Client-variant layout: 35 dp side margins on the status row, the guide and the free row,
        // a 40 dp status row, and the top background shown instead of the bottom one.
        if (ChannelConfig.isClientVariant()) {
            if (binding2?.llStatus != null) {
                val layoutParams2 = binding2!!.llStatus.layoutParams
                if (layoutParams2 is ViewGroup.MarginLayoutParams) {
                    layoutParams2.marginStart = dp2px(35, AppProvider.application())
                    layoutParams2.marginEnd = dp2px(35, AppProvider.application())
                    layoutParams2.height = currentContext().resources.getDimension(R.dimen.dph_40)
                        .toInt()
                    binding2?.llStatus?.layoutParams = layoutParams2
                }
            }
            val layoutParams3 = binding.llGuide.layoutParams
            if (layoutParams3 is ViewGroup.MarginLayoutParams) {
                layoutParams3.marginStart = dp2px(35, AppProvider.application())
                layoutParams3.marginEnd = dp2px(35, AppProvider.application())
                binding.llGuide.layoutParams = layoutParams3
            }
            val layoutParams4 = binding.llFree.layoutParams
            if (layoutParams4 is ViewGroup.MarginLayoutParams) {
                layoutParams4.marginStart = dp2px(35, AppProvider.application())
                layoutParams4.marginEnd = dp2px(35, AppProvider.application())
                binding.llFree.layoutParams = layoutParams4
            }
            if (binding2?.vBgTop != null) {
                binding2!!.vBgTop.visibility = View.VISIBLE
            }
            if (binding2?.vBgBottom != null) {
                binding2!!.vBgBottom.visibility = View.GONE
            }
        }
        safeRun {
            binding.tvPremium.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_premium, 0, 0, 0)
        }

        initConnection()

        // stateChanged is listed twice, so it gets two observers and refreshVipState runs twice
        // for each of its changes.
        val liveDataList = listOf(
            AppProvider.refreshTrigger(),
            AppProvider.stateChanged(),
            AppProvider.stateChanged(),
            AppProvider.settingsChanged()
        )

        liveDataList.forEach { liveData ->
            liveData.observe(
                viewLifecycleOwner
            ) { _: Boolean? -> refreshVipState() }
        }

        binding.llFreeTime.setOnClickListener { v: View? ->
            isFreeTimeEnded(v)
        }

        binding.ivHome.setOnClickListener { v: View? -> onHomeButtonClick(v) }

        (application as? App)?.freeTimeRepository()?.freeTime()?.observe(viewLifecycleOwner) {
            updateRemainTime()
        }

        (application as? App)?.dataUsageRepository()?.dataUsage()?.observe(viewLifecycleOwner) {
            // Data-usage mode redraws on each change; the stop mode instead stops on any change.
            if (ChannelConfig.isDataUsageMode()) {
                onDataUsageChanged(it)
            } else if (ChannelConfig.isStopOnDataUsage()) {
                onDataUsageStopped()
            }
        }

        binding.fab.setOnClickListener { v: View? -> onConnectClick(v) }
        ViewCompat.setOnApplyWindowInsetsListener(binding.fab, FabInsetsListener)
        observeState()
        AppProvider.surveyLiveData().observe(viewLifecycleOwner) { config ->
            if (AppProvider.isVip()) {
                return@observe
            }
            if (config != null) {
                // 问卷未完成、有链接且仍在有效期内才展示
                if (!config.isCompleted && !TextUtils.isEmpty(config.url) &&
                    System.currentTimeMillis() <
                    DateUtils.addDays(AppProvider.surveyTime(config.id.toString()), config.days).time
                ) {
                    val survey = findView<ViewStub>(R.id.view_stub_survey)
                    // The parent is non-null only until the ViewStub is inflated, so the survey is
                    // inflated at most once per view.
                    if (survey.parent != null) {
                        l.q2(currentContext(), l.d2(), l.L(config))
                        surveyView = survey.inflate().findViewById(R.id.survey)
                        val surveyLayout = surveyView
                        if (surveyLayout != null) {
                            AppProvider.setSurveyShown(true)
                            surveyLayout.visibility = View.VISIBLE
                        }
                        val url = config.url
                        val surveyLayout2 = surveyView
                        val btn: TextView? =
                            surveyLayout2?.findViewById(R.id.tv_survey)
                        if (btn != null)
                            btn.text =
                                getString(
                                    R.string.s_day_free_vip_will_be_given_,
                                    config.days
                                )
                        surveyView
                            ?.setOnClickListener { view ->
                                if (view.isFastClick()) {
                                    return@setOnClickListener
                                }
                                l.q2(currentContext(), l.x0(), l.L(config))
                                val intent = Intent(currentContext(), ActivityRouter.webActivityClass())
                                // The survey url gets aid, country, qid and fixed channel
                                // parameters after any trailing slash is trimmed. It opens with
                                // request code 4, whose result onActivityResult handles.
                                startActivityForResult(
                                    intent.putExtra(
                                        "url",
                                        "${url?.trimEnd('/')}?aid=" +
                                            DeviceIdUtil.getAid(AppProvider.application()) +
                                            "&country=" + AppProvider.countryCode() +
                                            "&qid=" + config.id +
                                            "&chid=2010022&subchid=1"
                                    ).putExtra("src", 101)
                                        .putExtra("request_code", 4), 4
                                )
                                l.q2(currentContext(), l.U0(), l.L(config))
                            }

                        onSurveyShown()
                    }
                }
            }
        }

        LaunchManager.getInstance().autoConnectEvent().observe(viewLifecycleOwner) {
            // Auto-connect runs only for a true event that canAutoConnect allows.
            if (it == true && canAutoConnect()) {
                autoConnect(
                    "observe"
                )
            }
        }

        VipManager.vipExpiredEvent().observe(viewLifecycleOwner) {
            if (it == true) {
                // The event is reset to false first, so each expiry is handled once.
                VipManager.vipExpiredEvent().postValue(false)
                val currentServer = NodeManager.currentNode()
                // A non-VIP user on a VIP node is stopped with a toast when the service can stop.
                if (currentServer?.isVipNode() == true && !AppProvider.isVip()) {
                    // 处理 VIP 到期提示
                    if (serviceState.canStop) {
                        ToastUtils.show(
                            AppProvider.application(),
                            R.string.free_one_expired1
                        )
                        com.github.shadowsocks.Core.stopService()
                    }

                    val vip = NodeManager.currentNode()
                    // The node is marked invalid even when nothing was stopped, which makes
                    // checkLocation stop trusting it.
                    vip?.isInvalid = true
                }
                UserInfoManager.refreshUserInfo(
                    currentContext(),
                    false,
                    false
                )
                //会员到期后,更新状态信息
                if (ChannelConfig.isVipRefreshEnabled()) {
                    activity?.let {
                        VipStatusChecker.check(it)
                    }
                }
            }
        }

        VipManager.purchaseCheckEvent().observe(viewLifecycleOwner) {
            if (it == true) {
                // A purchase check queries purchases and then refreshes the VIP status.
                BillingManager.getInstance().queryPurchases({ _, _ ->
                    VipManager.refreshVipStatus(currentContext(), true)
                }, null, false, false)
            }
        }

        loadData()
        initListeners()
        val layoutParams = binding.flAd.getLayoutParams()
        // When the ad container sits in a ConstraintLayout, llTop's id is written into its params
        // before they are applied again.
        if (layoutParams is ConstraintLayout.LayoutParams) {
            layoutParams.j = binding.llTop.getId()
            binding.flAd.setLayoutParams(layoutParams)
        }
        return binding.root
    }

    @Keep
    fun setFrame(frame: Float) {
        this.frame = frame
        updateRotationAndProgress(frame)
    }
    /**
     * Same handling as onStateChanged: stores the state and resets retryCount2.
     */
    override fun updateConnectionState(refer: ConnectionState) {
        connectionState = refer
        retryCount2.set(0)
    }

    /**
     * A serviceMode change re-binds the service connection. A lastNodeId change is handled on the
     * UI thread.
     */
    override fun onStoreChanged(store: androidx.preference.PreferenceDataStore, key: String?) {
        if (key == "serviceMode") {
            connection.disconnect(safeContext)
            connection.connect(safeContext, this)
        } else if (key == "lastNodeId") {
            TaskScheduler.runOnUi { onLastNodeChanged() }
        }
    }

    /**
     * Day timer started in onViewCreated and cancelled in onDestroy.
     */
    private var countDownTimer: CountDownTimer? = null

    lateinit var nodeSession: MainViewModel

    // Initialized together with the rest of the instance state.
    private val requestCode: Int

    /**
     * Clears resumed, which lengthens the boost-ad interval and blocks the delayed notification
     * request.
     */
    @Suppress("DEPRECATION")
    override fun onPause() {
        super.onPause()
        resumed = false
    }

    /**
     * Runs on every return to the screen. It fills in a missing config and domain, refreshes
     * menus, tips, ads and state, and starts the loaders. Consent is handled only once the SDK is
     * initialized, and the high-speed look is redrawn last.
     */
    override fun onResume() {
        super.onResume()
        resumed = true
        if (LogHelper.isEnabled()) {
            LogHelper.log("MainActivity", "v26,1,onResume->")
        }

        // Loads the config only when none is cached.
        if (ConfigCache.read(safeContext) == null) {
            nodeSession.loadConfig()
        }

        // Loads the domain only when the cached domain is empty.
        if (TextUtils.isEmpty(getCacheDomain())) {
            nodeSession.loadDomain()
        }

        TaskScheduler.runInBackground {
            updateSettings()
        }
        EventTracker.track(safeContext, false)
        updateVipMenu()

        refreshMainViews()

        activity?.let { ActivityChecker.check(it) }

        activity?.let { prepareActivity(it) }

        this.checkConnectTips()
        activity?.let {
            SdkManager.getInstance().attach(it) { }
        }
        logMessage("回到主界面")
        loadAds()
        setFromBackground()
        refreshState()
        ConfigLoader().load(safeContext, false)
        ResourceLoader().load(safeContext, refresh = false)
        DataLoader.load(safeContext)
        showGiftFragment()
        activity?.let { requestNotificationPermission(it) }
        ServiceInfoBus.subscribe(logListener)
        // Consent runs here only after SDK init; otherwise onKeyChanged's init path covers it.
        if (SdkManager.getInstance().initialized.value == true) {
            handleConsentInfo("onResume")
        }
        // Redrawn last, after the VIP state and the menus have been refreshed.
        updateHighSpeedMode()
    }

    override fun stateChanged(state: Int, profileName: String?, msg: String?) {
        // state is an ordinal into BaseService.State.values(); a value outside that range throws.
        updateServiceState(BaseService.State.values()[state], msg)
    }

    /**
     * Updates the speed labels and the traffic total for each stats report.
     */
    override fun trafficUpdated(profileId: Long, stats: com.github.shadowsocks.aidl.e) {
        if (LogHelper.isEnabled()) {
            LogHelper.log("trafficUpdated, " + stats.f() + "," + stats.d())
        }
        // Formatter.formatFileSize renders byte counts with units such as KB or MB.
        binding.uploadSpeedText.text = getString(R.string.speed, Formatter.formatFileSize(safeContext, stats.f()))
        binding.downloadSpeedText.text = getString(R.string.speed, Formatter.formatFileSize(safeContext, stats.d()))
        StartupFlags.updateTraffic(stats.i() + stats.e())
    }

    /**
     * Reads the service's state once bound. A RemoteException falls back to Idle.
     */
    override fun onServiceConnected(service: IShadowsocksService) {
        val state = try {
            BaseService.State.values()[service.state]
        } catch (e: RemoteException) {
            BaseService.State.Idle
        }
        updateServiceState(state)
    }

    override fun trafficPersisted(profileId: Long) = Unit

    /**
     * Shows Idle without animation before binding, registers listeners, forwards the launching
     * intent's eventName, starts the day timer, handles a pending disconnect or auto-connect, and
     * observes card results.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Applied before the service binds, so the first reported state is compared against Idle.
        updateServiceState(BaseService.State.Idle, animate = false)
        connection.connect(safeContext, this)
        run {
            StartupFlags.changeNotifier.register(this)
            AppProvider.addListener(this)

            val intent = activity?.intent
            if (intent != null) {
                val eventName = intent.getStringExtra("eventName")
                if (eventName != null && eventName.isNotEmpty())
                    com.google.firebase.l.r2(safeContext, eventName)
            }
            // Without saveLastServer, a node selected while connected is marked as best-selected.
            if (StartupFlags.saveLastServer != true && serviceState == BaseService.State.Connected) {
                if (LogHelper.isEnabled()) {
                    LogHelper.log("onCreate ,set selectBest true , saveLastServer is not true")
                }
                StartupFlags.selectedNode?.selectBest = true
            }
        }

        val sharedPreferences = safeContext.getSharedPreferences(safeContext.packageName, Context.MODE_PRIVATE)

        sharedPreferences.edit()
            .putBoolean("guide_viewed", true)
            .apply()

        // Time left until TimeUtils.offsetDays(now, 1), ticking once a minute.
        val initialMillis =
            TimeUtils.offsetDays(System.currentTimeMillis(), 1).time - System.currentTimeMillis()
        val interval = (60 * 1000).toLong()

        countDownTimer?.cancel()
        countDownTimer = object : CountDownTimer(initialMillis, interval) {
            override fun onTick(millisUntilFinished: Long) {
            }

            override fun onFinish() {
            }
        }

        countDownTimer?.start()
        var defaultSite = false

        // getAndSet(false) consumes the pending-disconnect flag once. The service is stopped only
        // if the policy allows it, but the auto-connect below is skipped either way.
        StartupFlags.pendingDisconnect.getAndSet(false).takeIf { it }?.let {
            if (StartupFlags.disconnectPolicy.canDisconnect()) {
                if (LogHelper.isEnabled()) {
                    LogHelper.log("onCreate ,pending disconnect,pendingDisconnect is true and can disconnect ")
                }
                com.github.shadowsocks.Core.stopService()
            }
            defaultSite = true
        }

        // The return auto-connect is cleared and runs 500 ms later, unless a pending disconnect
        // was just handled.
        if (StartupFlags.autoConnectAfterReturn == true && !defaultSite) {
            StartupFlags.autoConnectAfterReturn = false
            TaskScheduler.postDelayed({ autoConnectDelayed() }, 500L)
        }
        // Null results are ignored. Each result hides the card, marks it handled and calls
        // onCardConfirmed when true, then resets to null so it is not handled again.
        nodeSession.cardResult.observe(viewLifecycleOwner) { result ->
            if (result == null) {
                return@observe
            }
            cardView?.let {
                AppProvider.setCardVisible(false)
                it.visibility = View.GONE
            }
            AppProvider.serviceConfig.value?.setCardHandled(true)
            if (result) {
                onCardConfirmed()
            }
            nodeSession.cardResult.setValue(null)
        }
    }

    /**
     * Lets the host pass results in; they go through the same request-code dispatch.
     */
    fun forwardActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        onActivityResult(requestCode, resultCode, data)
    }

    override fun onStart() {
        super.onStart()
        // Set to 500L here and to 0L in onStop.
        connection.bandwidthTimeout = 500L
    }

    /**
     * The bandwidth timeout is set to 0 before super.onStop.
     */
    override fun onStop() {
        if (LogHelper.isEnabled()) {
            LogHelper.log("MainActivity", "V51,,V55,,2023/9/25,onStop")
        }
        connection.bandwidthTimeout = 0L
        super.onStop()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Unregisters listeners, disconnects in a task and removes all handler callbacks, which ends
     * the refreshStatus loop. It then releases the SDK, loads the app-open ad and cancels the day
     * timer.
     */
    override fun onDestroy() {
        super.onDestroy()
        StartupFlags.changeNotifier.unregister(this)
        AppProvider.removeListener(this)
        runTask { connection.disconnect(safeContext) }
        // Removing every callback with a null token also drops pending status ticks.
        handler?.removeCallbacksAndMessages(null)
        handler = null
        SdkManager.getInstance().release()

        loadAppOpenAd()

        countDownTimer?.cancel()
    }

    private val isReady: Boolean
        get() = false

    override fun onDetach() {
        super.onDetach()
    }

    /**
     * A too-fast tap on the VIP item returns true without doing anything. Items other than the VIP
     * one return false, so other handlers can take them.
     */
    override fun onMenuItemClick(item: MenuItem): Boolean = when (item.itemId) {
        R.id.menu_vip -> {
            if (TimeUtils.isClickTooFast()) {
                true
            } else {

                com.google.firebase.l.r2(safeContext, com.google.firebase.l.P0())

                activity?.let {
                    VipPage.open(it, 4)
                }
                true
            }

        }

        else -> false
    }
}
