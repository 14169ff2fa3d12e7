package com.calsatra.android.ui.activity

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Intent
import android.os.CountDownTimer
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.lifecycle.x
import com.github.shadowsocks.aidl.ShadowsocksConnection
import com.github.shadowsocks.bg.BaseService
import com.calsatra.admobad.AdEventListener
import com.calsatra.admobad.AdLoadListener
import com.calsatra.android.App
import com.calsatra.android.AppContext
import com.calsatra.android.R
import com.calsatra.android.anim.GuideAnimation
import com.calsatra.android.billing.BillingManager
import com.calsatra.android.billing.BillingRepository
import com.calsatra.android.callback.PayCallback
import com.calsatra.android.common.AbTestConfig
import com.calsatra.android.common.AppLog
import com.calsatra.android.common.ScreenUtil
import com.calsatra.android.connection.ConnectionListener
import com.calsatra.android.connection.NodeManager
import com.calsatra.android.databinding.SurveyRewardBinding
import com.calsatra.android.databinding.VideoLoadFailedBinding
import com.calsatra.android.dialog.DialogFactory
import com.calsatra.android.extension.ClickDebouncer
import com.calsatra.android.extension.DimenUtil
import com.calsatra.android.handler.MainHandler
import com.calsatra.android.insets.ViewInsets
import com.calsatra.android.launcher.ActivityLauncher
import com.calsatra.android.model.FreeTimeInfo
import com.calsatra.android.model.FreeTimeState
import com.calsatra.android.model.SpeedInfo
import com.calsatra.android.prefs.PreferenceStore
import com.calsatra.android.report.ReportOpenType
import com.calsatra.android.state.MainViewModel
import com.calsatra.android.ui.BaseActivity
import com.calsatra.osvip.ui.NewPayActivity
import java.util.TimerTask
import java.util.concurrent.atomic.AtomicInteger

class MainActivity : BaseActivity(), View.OnClickListener,
    Toolbar.OnMenuItemClickListener, ShadowsocksConnection.Callback, AdEventListener, AdLoadListener, PayCallback,
    ConnectionListener {

    companion object {
        @SuppressLint("StaticFieldLeak")
        var instance: MainActivity? = null

        /**
         * A screen Y of 0 means layoutTop is drawn under the status bar, so it is padded by the
         * status bar height; otherwise the padding is 0. The chosen padding is stored in
         * countdownSeconds.
         */
        private fun updateTopPadding(a: MainActivity) {
            val location = IntArray(2)
            a.binding.layoutTop.getLocationOnScreen(location)
            if (location[1] == 0) {
                a.countdownSeconds = ScreenUtil.getStatusBarHeight(a)
                a.binding.layoutTop.setPadding(0, a.countdownSeconds, 0, 0)
            } else {
                a.countdownSeconds = 0
                a.binding.layoutTop.setPadding(0, a.countdownSeconds, 0, 0)
            }
            a.getIconView()
        }
        /**
         * Does nothing if the application is not App or has no state holder yet.
         */
        private fun resetTrafficStats() {
            val app = AppContext.application as? App ?: return
            val stats = app.appStateHolder ?: return
            stats.refresh(mode = 1)
        }

        private fun openUpgradePage(a: MainActivity, view: View) {
            a.startActivity(
                NewPayActivity.createIntent(a)
                    .putExtra("extra_s_vip_root", "home_upgrade")
            )
        }

        private fun openDrawer(a: MainActivity, view: View) {
            a.binding.drawerLayout.H(GravityCompat.START)
        }

        private fun onLocationClick(a: MainActivity, view: View) {
            if (ClickDebouncer.isFastClick(view)) return
            a.openLocationAndVip()
        }

        private fun onHighSpeedClick(a: MainActivity, view: View) {
            if (ClickDebouncer.isFastClick(view)) return
            val isFreeBoost = a.hasFreeTimeRemaining()
            val root = if (isFreeBoost) "keep_high_speed" else "upgrade_high_speed"
            // Direct purchase needs both the A/B flag and a ready billing client; in every other
            // case it falls back to the pay page with the same root.
            val startPurchase = startPurchase@{
                com.google.firebase.l.c2(
                    a,
                    if (a.isHighSpeedOn()) com.google.firebase.l.a_4.S() else com.google.firebase.l.a_4.j0()
                )
                if (AbTestConfig.isDirectPurchaseEnabled()) {
                    if (BillingRepository.isBillingReady()) {
                        BillingManager.purchase(a, BillingRepository.getInstance().premiumSku.value, root)
                        return@startPurchase
                    }
                }
                a.startActivity(
                    NewPayActivity.createIntent(a).putExtra("extra_s_vip_root", root)
                )
            }
            // When the pay guide is enabled, startPurchase is skipped entirely, including its
            // analytics event.
            if (AbTestConfig.isPayGuideEnabled()) {
                NewPayActivity.start(a, 0)
            } else {
                startPurchase()
            }
        }

        private fun onRefresh(a: MainActivity, info: SpeedInfo) {
            a.updateHighSpeedUi()
        }

        private fun onFreeTimeChanged(a: MainActivity, state: FreeTimeState) {
            if (AbTestConfig.isTrafficModeEnabled()) {
                a.updateTrafficText(state)
            } else if (AbTestConfig.isTimerModeEnabled()) {
                a.updateTimerState()
            }
        }

        private fun onPremiumClick(a: MainActivity, view: View) {
            if (ClickDebouncer.isFastClick(view)) return
            val appContext = AppContext
            // A VIP user who cannot renew gets no action and no event from this click.
            if (appContext.isVip()) {
                if (BillingRepository.canRenew()) {
                    com.google.firebase.l.c2(a, com.google.firebase.l.a_4.R())
                    BillingManager.purchase(a, BillingRepository.getInstance().renewSku, "home_renew")
                }
            } else {
                val root = "premium"
                val handleClick = {
                    com.google.firebase.l.c2(a, com.google.firebase.l.a_4.Z())
                    if (BillingRepository.isBillingReady() && !AppContext.isDebugEnabled("点击主页购买按钮,true to start purchase page")) {
                        BillingManager.purchase(a, BillingRepository.getInstance().premiumSku.value, root)
                    } else {
                        a.startActivity(
                            NewPayActivity.createIntent(a).putExtra("extra_s_vip_root", "premium")
                        )
                    }
                }
                // With the pay entry disabled the pay guide opens, and handleClick never runs.
                if (!appContext.isPayEntryEnabled()) {
                    NewPayActivity.start(a, 0)
                } else {
                    handleClick()
                }
            }
        }

        private fun onFabClick(a: MainActivity, view: View) {
            AppContext.setFabClicked(true)
            a.binding.llCountry.visibility = View.VISIBLE
            // The country row and the fab-clicked flag are set before the debounce check, so a
            // rapid repeat click still records them but does not toggle the connection twice.
            if (ClickDebouncer.isFastClick(a.binding.fab)) return
            a.handleConnectClick(toggleType = ConnectSource.CLICK)
        }

        private fun delayedAutoConnect(a: MainActivity) {
            // Auto-connect does nothing if a connection is already active.
            if (!NodeManager.state.isActive()) {
                if (AppLog.isLoggable()) {
                    AppLog.d("SETTING-LOG-V8", "onCreate ,delayed connect,markAutoConnect is true and is not connect ")
                }
                a.handleConnectClick(toggleType = ConnectSource.AUTO)
            }
        }

        /**
         * A null result is ignored, which lets the value be reset to null below without
         * re-triggering this handler. The survey is marked rewarded whether the result is true or
         * false; only true shows the dialog.
         */
        private fun onSurveyResult(a: MainActivity, result: Boolean?) {
            if (result == null) return
            val guideView = a.guideView
            if (guideView != null) {
                AppContext.setGuideViewShown(false)
                guideView.visibility = View.GONE
            }
            val surveyInfo = AppContext.surveyInfo.value
            if (surveyInfo != null) {
                surveyInfo.rewarded = true
            }
            if (result) {
                a.showRewardDialog()
            }
            // Clearing the value stops the same result from being handled again when the observer
            // is re-attached.
            a.viewModel.surveyResult.value = null
        }

        private fun applyWindowInsets(view: View, insets: ViewInsets): ViewInsets {
            // The cast throws if the parent does not supply margin layout params. The insets are
            // returned unchanged.
            val layoutParams = view.layoutParams as ViewGroup.MarginLayoutParams
            view.layoutParams = layoutParams
            return insets
        }

        private fun hideDi3Guide(a: MainActivity) {
            // Runs only while the guide is visible, so calling it repeatedly is harmless.
            if (a.binding.hclDi3.visibility == View.VISIBLE) {
                a.binding.layoutTop.setTag(R.id.tag_highlight, false)
                a.binding.hclDi3.visibility = View.GONE
                a.updateNodeStatusVisibility()
                a.binding.hclDi3.setMaskTopView(false)
                a.binding.layoutDi3Target.setTag(R.id.tag_highlight, false)
            }
        }    }

    private var adShownOnce = false
    private var countDownTimer: CountDownTimer? = null
    private var timerTask: TimerTask? = null
    private var bottomView: View? = null
    private var overlayView: View? = null
    private var adContainer: View? = null
    lateinit var currentCountry: String
    private var configUrl: String? = null
    private var autoConnect = false
    private var guideShown = false
    private var lastToggleType: ConnectSource? = null
    private var connectCallback: ConnectSource? = null
    private var countdownSeconds = 0
    private var fingerGuidePending = false
    private var guideView: View? = null
    private lateinit var viewModel: MainViewModel
    private val adCounter = AtomicInteger(0)
    private var connectStartTime = -1L
    private var serviceState: BaseService.State = BaseService.State.Idle
    private var browserPackage = "com.android.chrome"
    private var connectionMode = 1
    private lateinit var eventTracker: ActivityLauncher
    private lateinit var connection: ShadowsocksConnection
    /**
     * Both LiveData holders are created on first access through their getters, not when the
     * activity is constructed.
     */
    private val serverStateLiveData: Lazy<x<FreeTimeInfo>> = lazy { x<FreeTimeInfo>() }
    private val adHelper: Lazy<x<Boolean>> = lazy { x<Boolean>() }

    private fun showFingerGuide() {
        // Runs at most once per pending flag; the finger then bobs 10dp down and back, 1 s each
        // way, until the view is hidden or the animation is cancelled.
        if (fingerGuidePending) {
            fingerGuidePending = false
            binding.ivFinger.visibility = View.VISIBLE
            com.google.firebase.l.c2(this, com.google.firebase.l.a_4.x1())
            val animator = ObjectAnimator.ofFloat(
                binding.ivFinger,
                "translationY",
                0.0f,
                DimenUtil.dpToPx(10, AppContext.application)
            )
            animator.duration = 1000L
            animator.interpolator = LinearInterpolator()
            animator.repeatCount = ValueAnimator.INFINITE
            animator.repeatMode = ValueAnimator.REVERSE
            animator.start()
        }
    }

    private fun showProStartGuide() {
        binding.layoutTop.setTag(R.id.tag_highlight, true)
        binding.layoutPro.setTag(R.id.tag_highlight, true)
        binding.hclHomeForceGuidePro.visibility = View.VISIBLE
        binding.hclHomeForceGuidePro.setMaskTopView(true)
        // Dismissal is delayed by 300 ms while the location page opens at once. The preference key
        // records that the guide has been shown.
        binding.hclHomeForceGuidePro.setOnClickListener { view ->
            view.postDelayed({
                binding.layoutTop.setTag(R.id.tag_highlight, false)
                binding.hclHomeForceGuidePro.visibility = View.GONE
                binding.ivHomeForceGuide1.clearAnimation()
                PreferenceStore.getInstance().putBoolean("B_HAS_SHOW_PRO_START_GUIDE", true)
            }, 300L)
            openLocationAndVip(true)
        }
        binding.tvProGuideTip.isSelected = true
        GuideAnimation.start(binding.ivHomeForceGuide1)
        com.google.firebase.l.c2(this, com.google.firebase.l.a_4.M1())
    }

    private fun handleIntent(intent: Intent) {
        // Request code 2 is the same code used when LocationAndVipActivity is started below, so
        // its result can arrive through the intent and be handled like a normal activity result.
        if (intent.getIntExtra("requestCode", 0) == 2) {
            handleActivityResult(
                intent.getIntExtra("requestCode", 0),
                intent.getIntExtra("resultCode", 0),
                intent
            )
        }
        val enterLocation = intent.getBooleanExtra("enter_location", false)
        if (enterLocation) {
            startActivityForResult(Intent(this, LocationAndVipActivity::class.java), 2)
        }
        // The reset is told whether the location page is being opened by this same intent.
        if (intent.getBooleanExtra("pay_success", false)) {
            resetConnection(enterLocation)
        }
    }

    private fun showRewardDialog() {
        val infoDialog = DialogFactory.createDialog(this, R.layout.dialog_survey_reward)
        val dimensions = infoDialog.first
        val binding = infoDialog.second
        val rewardBinding = binding as? SurveyRewardBinding
        dimensions?.setCancelable(true)
        dimensions?.setCanceledOnTouchOutside(true)
        // The dialog cancels itself after 2 s unless the user dismisses it first.
        MainHandler.postDelayed({ dimensions?.cancel() }, 2000L)
        rewardBinding?.tvRewardDays?.let { tv ->
            val days = AppContext.surveyInfo.value?.rewardDays ?: 0
            tv.text = getString(R.string.you_got_d_days_free_vip, days)
        }
    }

    private fun startConnectReportPage(): Boolean {
        val decorView = window?.decorView
        val contentVisible = decorView != null &&
                decorView.visibility == View.VISIBLE
        val activityInvisible = !contentVisible
        if (AppLog.isLoggable()) {
            AppLog.d(
                "MainActivity",
                "V55,,1,2023/7/4,startConnectReportPage,toggleType:$connectCallback,activityInvisible:$activityInvisible"
            )
        }
        // Auto-started connections never open the report page; nor does an activity whose decor
        // view is missing or not visible. Returns true only when the page was launched.
        if (connectCallback == ConnectSource.AUTO) {
            return false
        }
        if (activityInvisible) {
            return false
        }
        startActivity(
            Intent(this, ConnectionReportActivity::class.java).apply {
                putExtra(
                    "key_i_report_open_type",
                    ReportOpenType.ConnectReportPageConnected.ordinal
                )
            }
        )
        return true
    }

    private fun flushStats() {
        val app = application as? App
        if (app != null) {
            val repository = app.statsRepository
            if (repository != null) {
                repository.flush()
            }
        }
    }

    private fun showVideoLoadFailed() {
        val dialog = DialogFactory.createDialog(this, R.layout.dialog_video_load_failed)
        val dimensions = dialog.first
        val binding = dialog.second as? VideoLoadFailedBinding

        com.google.firebase.l.c2(this, com.google.firebase.l.a_4.P1())
        binding?.flClose?.setOnClickListener {
            dimensions?.dismiss()
            com.google.firebase.l.c2(this, com.google.firebase.l.a_4.k0())
        }
        binding?.tvUpgradeTip?.setSelected(true)
        binding?.flUpgrade?.setOnClickListener {
            dimensions?.dismiss()
            com.google.firebase.l.c2(this, com.google.firebase.l.a_4.i0())
            startActivity(
                NewPayActivity.createIntent(this).putExtra("extra_s_vip_root", "unlimited_time")
            )
        }
    }

    private fun getServiceState(): x<FreeTimeInfo> {
        return serverStateLiveData.value
    }

    private fun getConnectedState(): x<Boolean> {
        return adHelper.value
    }

    /**
     * A negative value is clamped to "00:00:00". Hours are not wrapped at 24: 3725 gives
     * "01:02:05" and 90000 gives "25:00:00".
     */
    private fun formatFreeTime(seconds: Long): String {
        if (seconds < 0L) {
            return getString(R.string.free_time_s, "00:00:00")
        }
        val hh = seconds / 3600
        val mm = (seconds % 3600) / 60
        val ss = seconds % 60
        return getString(R.string.free_time_s, String.format("%02d:%02d:%02d", hh, mm, ss))
    }

    /**
     * A negative value shows "00m00s" and also calls showHighSpeedUpgrade, so this formatter has a
     * side effect. Example: 125 gives "02m05s". Minutes are not capped, so 6000 gives "100m00s".
     */
    private fun formatDuration(seconds: Long): String {
        if (seconds < 0L) {
            showHighSpeedUpgrade()
            return "00m00s"
        }
        val mm = seconds / 60
        val ss = seconds % 60
        return String.format("%02dm%02ds", mm, ss)
    }
}
