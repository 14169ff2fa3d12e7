package com.landerex.ui.fragment

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.app.Application
import android.content.res.ColorStateList
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.text.TextUtils
import android.view.View
import androidx.annotation.Keep
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.github.shadowsocks.aidl.ShadowsocksConnection
import com.github.shadowsocks.bg.BaseService
import com.landerex.App
import com.calsatra.android.AppProvider
import com.calsatra.android.R
import com.calsatra.android.ads.AdManager
import com.calsatra.android.boost.BoostListener
import com.calsatra.android.connection.BackPressListener
import com.calsatra.android.connection.ConnectionState
import com.calsatra.android.connection.ViewCallback
import com.calsatra.android.databinding.MainHeaderBinding
import com.calsatra.android.report.ConnectionReporter
import com.calsatra.android.startup.StartupFlags
import com.calsatra.android.startup.StartupListener
import com.calsatra.android.task.TaskScheduler
import com.calsatra.android.ui.activity.AppMainActivity
import com.calsatra.android.ui.activity.ConnectAction
import com.calsatra.android.util.ActionRecorder
import com.calsatra.android.util.FeatureConfig
import com.calsatra.android.util.LogHelper
import com.calsatra.android.viewmodel.MainViewModel
import com.calsatra.android.vip.VipActivity
import java.util.TimerTask
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.ceil

class MainActivity : Fragment(), Toolbar.OnMenuItemClickListener, ShadowsocksConnection.Callback,
    BoostListener, ViewCallback, BackPressListener, StartupListener {

    lateinit var from: String
    private var clickedDisconnect = false
    private var animationEnabled = false
    private var animator: ObjectAnimator? = null
    private var extraInfo: String? = null
    private var isPageReady = false
    private var fromBackground = false
    private var pendingAction2: ConnectAction? = null
    private var connectedAction: ConnectAction? = null
    private var cardView: View? = null
    private var binding2: MainHeaderBinding? = null
    private var adTimerTask: TimerTask? = null
    private var connectionState: ConnectionState = ConnectionState.IDLE
    private val taskCounter = AtomicInteger(0)
    private var lastUpdateTime = -1L
    private val pendingRequests = AtomicInteger(0)
    private val retryCount = AtomicInteger(0)
    private val application: Application = AppProvider.getApp()
    private var serviceState = BaseService.State.Idle
    private var browserPackage = "com.android.chrome"
    private val rotationTurns: Int
    private val connection: ShadowsocksConnection

    companion object

    // Applies a new service state to the screen: the connect and disconnect animations,
    // the status labels and the follow-up actions.
    @SuppressLint("SetTextI18n")
    @Keep
    private fun changeState(
        s: BaseService.State,
        msg: String?,
        DNSMODE: Boolean,
        configureHost1: String?,
        token: String?,
        pubKey: String?,
    ) {
        // Receives both the new state and the previous one, which is still in serviceState.
        binding.connectView.updateState(s, serviceState, DNSMODE)

        // Hidden by default on every update. Only the Connecting branch can show it again.
        binding.connectTipView.visibility = View.GONE
        binding2?.stateIcon?.isSelected = false
        when (s) {
            BaseService.State.Connecting -> {
                // No node counts as connected until Connected sets it again.
                StartupFlags.setConnectedNode(null)
                if (LogHelper.isEnabled()) {
                    LogHelper.logWithTag("MainActivity", "flow_2083_4, v15,17,2023/4/27,changeState,connecting")
                }

                // serviceState still holds the previous state here. A repeated Connecting update
                // therefore does not restart the spinner or reset the progress.
                if (serviceState != BaseService.State.Connecting) {
                    if (LogHelper.isEnabled()) {
                        LogHelper.log("State.Connecting")
                    }
                    binding.connectView.isEnabled = false
                    // Start of the attempt. It is handed to the failure report and reset to -1
                    // once the attempt ends either way.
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

                    // The old animator is stopped and detached before it is replaced, so it can no
                    // longer drive the "frame" property alongside the new one.
                    animator?.cancel()
                    animator?.end()
                    animator?.setTarget(null)
                    // Animates a "frame" property on this fragment, so a matching float setter
                    // must exist on it. With rotationTurns = 3 it runs 0 to 1080 over 3000 ms, one
                    // turn per second, and repeats until cancelled.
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
                    // The tip is shown only to non-VIP users when no ad is in the container and
                    // the card is absent or hidden.
                    if (!AppProvider.isVip() && binding.adContainer.childCount == 0 && (cardView == null || cardView!!.visibility != View.VISIBLE)) {
                        binding.connectTipView.visibility = View.VISIBLE
                    } else {
                        binding.connectTipView.visibility = View.GONE
                    }
                }
            }
            BaseService.State.Connected -> {

                nodeSession.onConnected()
                StartupFlags.let { flags ->
                    flags.setConnectedNode(flags.getCurrentNode())

                    val currentBean = flags.getCurrentNode()
                    if (currentBean != null) {
                        if (!currentBean.selectBest) {
                            flags.setLastNodeId(currentBean.id)
                        } else {
                            // "0" is stored instead of an id when the node was picked as the best
                            // one automatically.
                            flags.setLastNodeId("0")
                        }
                    }

                    // If the persisted state was already Connected, this is the same session seen
                    // again. Traffic, connect times and the recorded action are then left
                    // untouched.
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

                    val ringAnimator = ObjectAnimator.ofInt(
                        binding.progressBar,
                        "progress",
                        binding.progressBar.progress, 100
                    ).apply {
                        repeatCount = 0
                        // 1 ms rather than zero animation still ends through onAnimationEnd, so
                        // the connected UI and runPostConnect() run either way.
                        duration = if (animationEnabled) 500L else 1L
                        addUpdateListener { anim -> onProgressUpdate(this@MainActivity, anim) }

                        addListener(object : AnimatorListenerAdapter() {
                            override fun onAnimationEnd(animation: Animator) {
                                // Stops the endless connecting spinner only once the ring has
                                // reached 100.
                                animator?.cancel()

                                binding.connectView.isEnabled = true
                                // The handler is created lazily on the main looper the first time
                                // a connection completes.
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
                                if (isVipAllowed()) {
                                    binding.outerRing.setBackgroundResource(R.drawable.outter_ring_yellow)
                                    binding.progressRing.setBackgroundResource(R.drawable.state_connected_yellow)
                                } else {
                                    binding.outerRing.setBackgroundResource(R.drawable.outter_ring)
                                    binding.progressRing.setBackgroundResource(R.drawable.state_connected)
                                }
                                binding.pointRing.rotation = 0f
                                runPostConnect()
                                binding.progressBar.visibility = View.GONE
                                binding.progressText.visibility = View.GONE
                                binding.hintText.setText(R.string.connection_successful_tap_to_disconnect)
                            }
                        })
                    }

                    ringAnimator.start()
                    // Posted with zero delay, so it runs after this pass. The lambda captures the
                    // action before connectedAction is cleared further down.
                    connectedAction?.let { action ->
                        TaskScheduler.postDelayed({ reportStatus(this@MainActivity, action) }, 0L)
                    }

                    if (!isSameState) {
                        ActionRecorder.record(safeContext, 6)
                    }

                    lastUpdateTime = -1L

                    val mainActivity = activity as? AppMainActivity
                    if (mainActivity?.needsRestart() == true) {
                        (activity as? AppMainActivity)?.setNeedsRestart(false)
                        com.github.shadowsocks.a.A()
                    }

                    flags.getCurrentNode()?.hadTryConnect = true
                    flags.saveNode(flags.getCurrentNode())

                    refreshUi()

                    var shouldOpenReport = false
                    // The previous state was Idle when the fragment first sees a service that is
                    // already connected. That case is not counted as a new connection and shows no
                    // ad.
                    if (serviceState != BaseService.State.Idle) {
                        val currentRequests = pendingRequests.get()

                        flags.setConnectCount(safeContext, flags.getConnectCount(safeContext) + 1)
                        // The report page and the permission request only start with the third
                        // counted connection. The count is incremented first, so the third
                        // connection itself qualifies.
                        shouldOpenReport = flags.getConnectCount(safeContext) > 2 && shouldOpenReportPage()
                        // The permission request needs requests still pending as well as the third
                        // or later connection.
                        if (currentRequests > 0 && flags.getConnectCount(safeContext) > 2) {
                            requestPermissions()
                        }
                        showFingerHint()

                        if (!AppProvider.isVip()) {
                            activity?.let { AdManager.getInstance().showAd(it) { } }
                        }

                        if (FeatureConfig.isFreeTimeEnabled()) {
                            val context = AppProvider.getApp()
                            val app = context as? App
                            val boost = app?.getBoostController()
                            val usage = boost?.getUsageData()
                            val dataUsage = usage?.value

                            if (app != null && boost != null && usage != null && dataUsage != null) {
                                // An end time of 0 means no free time has started yet. It is set
                                // to the current uptime in whole seconds, rounded up, plus the
                                // configured bonus seconds. For example, 12,345,678 ms gives
                                // 12346, and a 600 s bonus gives 12946. A missing config adds 0.
                                if (dataUsage.getEndTime() == 0L) {
                                    val appCtx = AppProvider.getApp() as? App
                                    val boostCtrl = appCtx?.getBoostController()
                                    val liveData = boostCtrl?.getUsageData()
                                    val currentUsage = liveData?.value

                                    if (currentUsage != null) {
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

                    connectedAction = null
                    // afterConnected runs only when the report page is not opened, so the two
                    // never follow one connection together.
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
                // Remote config reloads one second after the stop, outside this update.
                TaskScheduler.postDelayed({

                    initRemoteConfig()

                }, 1000L)

                StartupFlags.setConnectedNode(null)

                if (LogHelper.isEnabled()) {
                    LogHelper.log("State.Stopped")
                }

                // Outstanding requests move into retryCount and the counter starts again from
                // zero.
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

                    ConnectionReporter.reportFailure(
                        safeContext,
                        msg,
                        configureHost1,
                        token,
                        pubKey,
                        animationEnabled,
                        lastUpdateTime
                    )
                    // Cleared after reporting so a later stop does not report the same start time.
                    lastUpdateTime = -1L
                    showFingerHint()
                } else {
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
                    // clickedDisconnect is one-shot. It labels the disconnect report as "click"
                    // instead of "other" and is cleared at once.
                    if (clickedDisconnect) {
                        isAround = "click"
                        clickedDisconnect = false
                        adTimerTask?.cancel()
                    }

                    // Reported only when something was running before, not when the first state
                    // seen is Stopped.
                    if (serviceState != BaseService.State.Idle) {
                        ConnectionReporter.reportDisconnect(safeContext, isAround, msg)
                        updateVipMenu()
                        // A node with no vip value counts as 0. Leaving a VIP node as a non-VIP
                        // user opens the VIP page.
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
                    // -1 marks that no connection is active.
                    StartupFlags.let {
                        it.setConnectTime(-1L)
                        it.setConnectElapsed(-1L)
                    }
                    if (!AppProvider.isVip()) {
                        // No ad is shown when the stop arrived while fromBackground was set.
                        if (!fromBackground) {
                            activity?.let {
                                AdManager.getInstance().showAd(it) { }
                            }
                        }
                    }
                }
                // fromBackground is consumed here. The pending action is replayed once, 100 ms
                // later, and then dropped.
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

        // Any non-empty message becomes a snackbar, except the exact permission-denied text.
        if (!TextUtils.isEmpty(msg) && safeContext.getString(R.string.vpn_permission_denied) != msg) makeSnackbar(getString(R.string.vpn_error, msg)).show()

        // Stored only after every branch has run, because each branch compares against
        // serviceState as the previous state: the Connecting guard, the Idle checks and the "still
        // connecting" failure test.
        this.serviceState = s
        // Idle is never persisted, so getLastState() keeps the last non-Idle state across a
        // restart. Connected uses it to tell a fresh connection from one that was already up.
        if (s != BaseService.State.Idle)
            StartupFlags.setLastState(s)
    }
}
