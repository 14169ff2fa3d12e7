package com.calsatra.android.ui.activity

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.res.ColorStateList
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.annotation.Keep
import androidx.appcompat.widget.Toolbar
import com.github.shadowsocks.aidl.ShadowsocksConnection
import com.github.shadowsocks.bg.BaseService
import com.calsatra.admobad.AdEventListener
import com.calsatra.admobad.AdLoadListener
import com.calsatra.android.App
import com.calsatra.android.AppContext
import com.calsatra.android.R
import com.calsatra.android.ad.AdConfigState
import com.calsatra.android.ad.AdFactory
import com.calsatra.android.async.AsyncRunner
import com.calsatra.android.common.AbTestConfig
import com.calsatra.android.common.AppLog
import com.calsatra.android.common.StatReporter
import com.calsatra.android.compat.ContextColors
import com.calsatra.android.connection.ConnectionListener
import com.calsatra.android.connection.NodeManager
import com.calsatra.android.node.NodeSelector
import com.calsatra.android.pay.PayCallback
import com.calsatra.android.ui.BaseActivity
import com.calsatra.android.ui.fragment.LocationAndVipFragment
import com.calsatra.android.util.MainHandler
import com.calsatra.android.viewmodel.MainViewModel
import com.calsatra.osvip.ui.NewPayActivity
import java.util.Locale
import java.util.TimerTask
import kotlin.math.ceil

class MainActivity : BaseActivity(),
    View.OnClickListener,
    Toolbar.OnMenuItemClickListener,
    ShadowsocksConnection.Callback, AdEventListener,
    AdLoadListener, PayCallback, ConnectionListener {

    companion object {
        fun getInstance(): MainActivity {
            return instance
        }

        private fun onRefreshObserved(
            thisOwner: MainActivity,
            it: Boolean?
        ) {
            // A null or false value does nothing. An interstitial also needs adShownOnce to be
            // set.
            if (true == it && thisOwner.adShownOnce) {
                thisOwner.showInterstitialAd("observe")
            }
        }
    }

    private var adShownOnce = false
    private var countDownTimer: CountDownTimer? = null
    private var timerTask: TimerTask? = null
    private var adShowing: Boolean = false
    private var menuTitleView: TextView? = null
    private var overlayView: View? = null
    private var animationsEnabled = false
    var handler: Handler? = null
    private var progressAnimator: ObjectAnimator? = null
    lateinit var currentCountry: String
    private var guideShown: Boolean = false
    private var lastToggleType: ConnectSource? = null
    private var connectCallback: ConnectSource? = null
    private var foreground = false
    private var adContainer: View? = null
    private lateinit var viewModel: MainViewModel
    /**
     * -1 means no connect attempt is being timed. It is set when Connecting is first entered and
     * reset after Connected or after a failure is reported.
     */
    private var connectStartTime: Long = -1
    private var currentState: BaseService.State = BaseService.State.Idle
    private var browserPackage: String = "com.android.chrome"
    private val rotationPeriodSeconds: Int
    private val connection: ShadowsocksConnection
    private val adHelper: Lazy<*>

    private fun hideUpgradeCard() {
        binding.cardUpgradeToPremium.setVisibility(View.GONE)
    }

    @SuppressLint("SetTextI18n")
    @Keep
    private fun changeState(
        state: BaseService.State,
        msg: String?,
        fromBinder: Boolean,
        profileName: String?,
        subscriptionName: String?,
        subscriptionGroupName: String?,
    ) {
        binding.connectButton.changeState(state, currentState, fromBinder)
        binding.adLoadingView.visibility = View.GONE
        // The background is re-selected only when the Connected fill animation ends.
        binding.stateBackground.isSelected = false // reset background
        when (state) {
            BaseService.State.Connected -> {
                viewModel.startTimer()
                val wasAlreadyConnected = shouldShowVipUpgrade()
                NodeManager.setConnectedNode(NodeManager.getSelectedNode())
                val prevState = NodeManager.getLastState()
                // If the stored state was already Connected, this is a repeated Connected
                // callback. Session usage and connect timestamps are kept so the running timer is
                // not reset.
                val reconnected = (prevState == BaseService.State.Connected)
                if (!reconnected) {
                    NodeManager.setSessionUsage(0f)
                    NodeManager.setConnectElapsedTime(SystemClock.elapsedRealtime())
                    NodeManager.setConnectTime(System.currentTimeMillis())
                }
                if (AppLog.isEnabled()) {
                    AppLog.log("State.Connected")
                }
                val animator = ObjectAnimator.ofInt(
                    binding.connectProgress,
                    "progress",
                    binding.connectProgress.progress,
                    100
                )
                animator.repeatCount = 0
                // With animations off, the 1 ms run still reaches onAnimationEnd, so the final
                // Connected UI is applied either way.
                animator.duration = if (animationsEnabled) {
                    500
                } else {
                    1
                }
                animator.addUpdateListener {
                    updateProgressText(this@MainActivity, it)
                }
                animator.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        // Once the fill reaches 100, the rotation animator started in Connecting
                        // is stopped.
                        progressAnimator?.cancel()

                        binding.connectButton.isEnabled = true
                        // The handler is created on first Connected completion and is bound to the
                        // main looper.
                        if (handler == null) {
                            handler = Handler(Looper.getMainLooper())
                        }
                        binding.stateText.setText(R.string.connected)
                        binding.stateText.visibility = View.GONE
                        binding.powerIcon.visibility = View.VISIBLE
                        binding.powerIcon.setImageResource(R.drawable.ic_power_on)
                        binding.stateBackground.isSelected = true
                        binding.pointRing.setImageResource(R.drawable.bg_point_ring_connected)

                        binding.rotatingRing.rotation = 0f
                        if (isFreeTimeExhausted()) {
                            binding.outerRing.setBackgroundResource(R.drawable.outter_ring_yellow)
                            binding.rotatingRing.setBackgroundResource(R.drawable.state_connected_yellow)
                        } else {
                            binding.outerRing.setBackgroundResource(R.drawable.outter_ring)
                            binding.rotatingRing.setBackgroundResource(R.drawable.state_connected)
                        }
                        binding.pointRing.rotation = 0f
                        updateSpeedBadgeVisibility()
                        binding.connectProgress.visibility = View.GONE
                        binding.progressText.visibility = View.GONE
                        binding.hintText.text =
                            this@MainActivity.getString(R.string.connection_successful_tap_to_disconnect)
                    }
                })
                animator.start()

                // connectCallback is read here and cleared further down, so the reward ad is
                // posted at most once per connect. A 0 ms post runs after this method returns.
                connectCallback?.let { MainHandler.postDelayed({ showRewardAd(this, it) }, 0L) }
                // This is read before setLastState at the end of the method, so it compares
                // against the previous stored state. Only a real transition is reported.
                if (NodeManager.getLastState() != state) {
                    StatReporter.report(this, 6)
                }

                connectStartTime = -1L

                if (restartPending) {
                    restartPending = false
                    com.github.shadowsocks.a.y()
                }
                NodeManager.getSelectedNode()?.setHadTryConnect(true)
                NodeManager.saveNode(NodeManager.getSelectedNode())
                updateNodeCard()

                var consumedAdGate = false
                // If the first state this activity sees is Connected (previous state Idle), the
                // service was already up. Counting, ads and the free-time start are skipped.
                if (currentState != BaseService.State.Idle) {
                    val clickCount = AdConfigState.getClickCount().get()
                    AppContext.setConnectCount(this, AppContext.getConnectCount(this) + 1)
                    // The count is incremented first, so the report page starts with the third
                    // connect (count 3 > 2). Its result suppresses the free-time check at the end
                    // of this branch.
                    consumedAdGate = if (AppContext.getConnectCount(this) > 2) {
                        startConnectReportPage()
                    } else {
                        false
                    }
                    if (clickCount > 0 && AppContext.getConnectCount(this) > 2) {
                        showClickRewardAd()
                    }

                    showFingerAnimation()
                    if (AbTestConfig.isConnectAdEnabled()) {
                        AdFactory.showAd(this, listener = { })
                    }

                    if (AbTestConfig.isFreeTimeEnabled()) {
                        // An end time of 0 means no free window has started. The new end time is
                        // in whole seconds of elapsed realtime, rounded up, plus the free seconds.
                        // For example, 12 345 678 ms gives 12 346 s, and with 600 free seconds the
                        // end is 12 946. Missing free seconds count as 0.
                        if ((AppContext.getApplication() as? App)?.getStateHolder()?.getFreeTimeState()?.value?.getEndTime() == 0L) {
                            (AppContext.getApplication() as? App)?.getStateHolder()?.getFreeTimeState()?.value?.setEndTime(
                                ceil(SystemClock.elapsedRealtime() / 1000.0).toLong()
                                        + (MainViewModel.getFreeTimeInfo().value?.getFreeSeconds()?.toLong()
                                        ?: 0L)
                            )
                            (AppContext.getApplication() as? App)?.getStateHolder()?.syncFreeTime(0L, 0L, 3)
                        }
                    }
                }

                // Cleared after the ad gate so the next Connected event does not reuse this
                // callback.
                connectCallback = null

                if (wasAlreadyConnected) {
                    supportFragmentManager.findFragmentById(R.id.content).let {
                        if (it is LocationAndVipFragment) {
                            AsyncRunner.run {
                                this.supportFragmentManager.j().apply {
                                    it.let { it1 -> p(it1) }
                                }.h()
                                Unit
                            }
                        }
                    }
                    updateUpgradeCard()
                }

                // When the report page has taken over, the free-time check and node refresh are
                // skipped for this connect.
                if (!consumedAdGate) {
                    MainViewModel.checkFreeTime(this) {
                        this.refreshNodeInfo()
                    }
                }
            }
            BaseService.State.Connecting -> {
                NodeManager.setConnectedNode(null)

                if (AppLog.isEnabled()) {
                    AppLog.logWithTag("MainActivity", "v15,17,2023/4/27,changeState,connecting")
                }
                // Repeated Connecting callbacks must not restart the rotation or reset progress,
                // so setup runs only on entry.
                if (currentState != BaseService.State.Connecting) {
                    if (AppLog.isEnabled()) {
                        AppLog.log("State.Connecting")
                    }
                    binding.connectButton.isEnabled = false
                    connectStartTime = System.currentTimeMillis()
                    if (isFreeTimeExhausted()) {
                        binding.rotatingRing.setBackgroundResource(R.drawable.bg_progress_yellow)
                        binding.outerRing.setBackgroundResource(R.drawable.outter_ring_yellow)
                        binding.pointRing.setImageResource(R.drawable.bg_point_ring_connecting_yellow)
                    } else {
                        binding.rotatingRing.setBackgroundResource(R.drawable.bg_progress)
                        binding.outerRing.setBackgroundResource(R.drawable.outter_ring)
                        binding.pointRing.setImageResource(R.drawable.bg_point_ring_connecting)
                    }
                    binding.connectProgress.visibility = View.VISIBLE
                    binding.progressText.visibility = View.VISIBLE
                    // The old animator is stopped and detached from this activity before it is
                    // replaced, so two animators never drive "frame" at once.
                    progressAnimator?.cancel()
                    progressAnimator?.end()
                    progressAnimator?.target = null
                    // The span is 360° per second of duration. For example, with 3 s the value
                    // runs 0 to 1080 over 3000 ms. The speed stays 360°/s whatever the period, and
                    // a repeat count of -1 repeats it indefinitely.
                    progressAnimator =
                        ObjectAnimator.ofFloat(
                            this,
                            "frame",
                            0f,
                            360f * rotationPeriodSeconds
                        ).also {
                            it.repeatCount = -1
                            it.duration =
                                rotationPeriodSeconds * 1000L
                        }
                    binding.connectProgress.progress = 0
                    if (isFreeTimeExhausted()) {
                        binding.connectProgress.progressTintList = ColorStateList.valueOf(
                            ContextColors.getColor(this, R.color.color_FF974A)
                        )
                        binding.connectProgress.progressBackgroundTintList = ColorStateList.valueOf(
                            ContextColors.getColor(this, R.color.color_FF974A)
                        )
                        binding.stateText.setTextColor(ContextColors.getColor(this, R.color.color_FF974A))
                    } else {
                        binding.stateText.setTextColor(ContextColors.getColor(this, R.color.color_15CEA9))
                        binding.connectProgress.progressTintList =
                            ColorStateList.valueOf(
                                ContextColors.getColor(
                                    this,
                                    R.color.color_15CEA9
                                )
                            )
                        binding.connectProgress.progressBackgroundTintList =
                            ColorStateList.valueOf(
                                ContextColors.getColor(
                                    this,
                                    R.color.color_15CEA9
                                )
                            )
                    }
                    binding.progressText.text = ("0%")
                    progressAnimator?.start()
                    if (AppLog.isEnabled()) {
                        AppLog.logWithTag(
                            "MainActivity",
                            "v15,17,2023/4/27,changeState,rotation start"
                        )
                    }
                    binding.stateText.setText(R.string.connecting_up)
                    binding.stateText.visibility = View.VISIBLE
                    binding.powerIcon.visibility = View.GONE
                    binding.hintText.text = ("")

                    // The loading placeholder is hidden for VIP users or when a native ad is
                    // already attached. It is shown only while the ad container is missing or not
                    // visible.
                    if (AppContext.isVip() || binding.nativeAdContainer.childCount != 0) {
                        binding.adLoadingView.visibility = View.GONE
                    } else if (null == adContainer || adContainer?.visibility != View.VISIBLE) {
                        binding.adLoadingView.visibility = View.VISIBLE
                    } else if (adContainer?.visibility == View.VISIBLE) {
                        binding.adLoadingView.visibility = View.GONE
                    }
                }
            }
            BaseService.State.Stopped -> {
                if (AppLog.isEnabled()) {
                    AppLog.log("State.Stopped")
                }
                MainHandler.postDelayed({ initAppMonitoring(this) }, 1000)

                NodeManager.setConnectedNode(null)
                if (AppLog.isEnabled()) {
                    AppLog.log("State.Stopped")
                }
                // The click count is saved as the last count before being cleared for the next
                // session.
                AdConfigState.getLastClickCount().set(AdConfigState.getClickCount().get())
                AdConfigState.getClickCount().set(0)
                binding.connectButton.isEnabled = true

                progressAnimator?.cancel()

                binding.rotatingRing.setBackgroundResource(R.drawable.progress_idle)
                binding.outerRing.setBackgroundResource(R.drawable.outter_ring_gray)
                binding.pointRing.setImageResource(R.drawable.bg_point_ring_idle)

                var isFullStatus = false
                // A stop that arrives while still connecting, or with a "failed to" message, is
                // shown as a failure instead of a normal disconnect.
                if (currentState == BaseService.State.Connecting){
                    isFullStatus = true
                }else{
                    // Locale.ROOT keeps the lowercasing independent of the device language, so the
                    // substring match does not depend on locale rules.
                    if ( msg != null && msg.lowercase(Locale.ROOT).contains("failed to")){
                        isFullStatus = true
                    }
                }
                if (isFullStatus) {
                    NodeManager.getSelectedNode()?.setHadTryConnect(true)
                    NodeManager.saveNode(NodeManager.getSelectedNode())

                    binding.stateText.setText(R.string.retry)
                    binding.stateText.visibility = View.GONE
                    binding.powerIcon.visibility = View.VISIBLE
                    binding.powerIcon.setImageResource(R.drawable.ic_power_off)
                    binding.rotatingRing.setBackgroundResource(R.drawable.progress_idle)
                    binding.outerRing.setBackgroundResource(R.drawable.outter_ring_gray)
                    binding.pointRing.setImageResource(R.drawable.bg_point_ring_idle)
                    updateSpeedBadgeVisibility()
                    binding.connectProgress.visibility = View.GONE
                    binding.progressText.visibility = View.GONE
                    binding.hintText.text =
                        getString(R.string.connection_failed_please_try_again)

                    NodeSelector.reportConnectFailed(
                        this,
                        msg,
                        profileName,
                        subscriptionName,
                        subscriptionGroupName,
                        animationsEnabled,
                        connectStartTime
                    )
                    // The start time is cleared after reporting so a later failure cannot reuse
                    // it.
                    connectStartTime = -1L

                    showFingerAnimation()

                } else {

                    viewModel.stopTimer()
                    binding.stateText.setText(R.string.connect)
                    binding.stateText.visibility = View.GONE
                    binding.rotatingRing.setBackgroundResource(R.drawable.progress_idle)
                    binding.outerRing.setBackgroundResource(R.drawable.outter_ring_gray)
                    binding.pointRing.setImageResource(R.drawable.bg_point_ring_idle)
                    binding.powerIcon.visibility = View.VISIBLE
                    binding.powerIcon.setImageResource(R.drawable.ic_power_off)
                    binding.connectProgress.visibility = View.GONE
                    binding.progressText.visibility = View.GONE

                    updateSpeedBadgeVisibility()
                    binding.hintText.text = getString(R.string.tap_to_connect_v16)

                    // The disconnect origin is "click" only when adShowing was set. The pending
                    // timer task is cancelled along with the flag.
                    var origin = "other"
                    if (adShowing) {
                        adShowing = false
                        origin = "click"
                        timerTask?.cancel()
                    }

                    // Moving from Idle to Stopped was not a real disconnect, so nothing is
                    // reported and no pay page opens.
                    if (currentState != BaseService.State.Idle) {
                        NodeSelector.reportDisconnect(this, origin, msg)
                        updateVipMenu()

                        // auto open pay for not vip user.
                        val bean = NodeManager.getSelectedNode()
                        // A node with no vip value counts as 0, so only nodes with vip > 0 open
                        // the pay page for non-VIP users.
                        val needVip = bean?.getVip() ?: 0
                        if (needVip > 0 && !AppContext.isVip()) {
                            startActivity(
                                NewPayActivity.newIntent(this).putExtra(
                                    "extra_s_vip_root", "home_disconnect"
                                )
                            )
                        }

                    }

                    // -1 marks "not connected" for both timestamps, matching the -1 convention of
                    // connectStartTime.
                    NodeManager.setConnectTime(-1L)
                    NodeManager.setConnectElapsedTime(-1L)

                    if (AbTestConfig.isConnectAdEnabled()) {
                        if (!guideShown) {
                            AdFactory.showAd(
                                this,
                                listener = { }
                            )
                        }
                    }
                }

                // guideShown is consumed once. The reward page opens 100 ms later with the toggle
                // type saved at that time, and the type is then cleared.
                if (guideShown) {
                    guideShown = false
                    lastToggleType?.let {
                        MainHandler.postDelayed({ openRewardPage(this, it) }, 100)
                    }
                    lastToggleType = null
                }
            }
            else -> {
                NodeManager.setConnectedNode(null)
                binding.connectButton.isEnabled = true
            }
        }
        // Any non-empty message produces a snackbar, whatever the new state, including a failure
        // already shown above.
        if (!TextUtils.isEmpty(msg)) makeSnackbar(getString(R.string.vpn_error, msg))
            .P()

        // currentState holds the previous state until this point. Every branch above compares
        // against it to detect transitions, so this assignment must stay last.
        currentState = state
        // Idle is never written to NodeManager, so getLastState() keeps the last real state across
        // a return to Idle.
        if (state != BaseService.State.Idle) {
            NodeManager.setLastState(state)
        }
    }

    private fun hideIndicator() {
        binding.indicator.visibility = View.INVISIBLE
    }

}
