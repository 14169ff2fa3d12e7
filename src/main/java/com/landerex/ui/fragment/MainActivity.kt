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

/**
 * 主页
 */
class MainActivity : Fragment(), Toolbar.OnMenuItemClickListener, ShadowsocksConnection.Callback, BoostListener,
    ViewCallback, BackPressListener, StartupListener {

    companion object

    private var autoConnectPending = false
    private var pendingReport = false
    private var handler: Handler? = null
    private var animator: ObjectAnimator? = null
    lateinit var appPackage: String
    private var lastProfile: String? = null
    private var appInfoChanged = false
    private var clickedDisconnect = false
    private var pendingAction: ConnectAction? = null
    private var connectedAction: ConnectAction? = null
    private var rootView: View? = null
    private var rewardTimer: CountDownTimer? = null
    private var animationEnabled = false
    private var adView: View? = null
    lateinit var adManager: AdManager

    @Keep
    private var frame: Float = 0f
    lateinit var binding: FragmentMainBinding
    private var startPageBinding: DialogStartPageBinding? = null
    private var statusIcon: ImageView? = null
    private var statusText: TextView? = null
    private var hasRewardAd = false
    private var pendingRewardAction = false
    private var freeTimeTimer: CountDownTimer? = null
    private var timerTask: TimerTask? = null
    /**
     * The UI starts idle until the service reports a state.
     */
    private var connectionState = ConnectionState.IDLE
    private val agreedToTerms = AtomicBoolean(false)
    private val pendingRequests = AtomicInteger(0)
    private var lastUpdateTime = -1L
    private val retryCount = AtomicInteger(0)
    private val connectAttempts = AtomicInteger(0)
    private val application = AppProvider.application()
    private var serviceState = BaseService.State.Idle
    private var browserPackage = "com.android.chrome"
    private var mode = 1
    private val layoutId: Int = 60
    private val eventTracker = EventTracker()
    /**
     * Registers for binder death of the service as well as the normal callbacks.
     */
    private val connection = ShadowsocksConnection(listenForDeath = true)

    /**
     * By lazy yields one instance, so every access sees the same observer object.
     */
    private val adPayloadLiveData: Observer<AdPayload> by lazy {
        Observer<AdPayload> { payload ->
            val hasRewardAd = RewardAdManager.getInstance().rewardAvailable().value
            // A reward availability that is not yet set counts as no reward ad.
            updateAdState(hasRewardAd ?: false, payload, binding.adContainer, binding.adText)
        }
    }

    /**
     * 激励广告
     */
    private val rewardAdLiveData: Observer<Boolean> by lazy {
        Observer<Boolean> { hasRewardAd ->
            if (hasRewardAd) {
                // Both observers pass updateAdState the latest value of the other source, so
                // whichever fires first still renders the combined ad state.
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

    private val logListener: (ServiceInfo) -> Unit = { service ->
        ServiceLogger.log(
            safeContext(),
            service
        )
    }

    /**
     * Null when detached or when the host is any other activity type.
     */
    private val appMainActivity: AppMainActivity?
        get() = activity as? AppMainActivity

    private fun restartTracker() {
        val app = AppProvider.application() as? App
        app?.tracker()?.restart(type = 1)
    }

    private fun showSurveyRewardDialog() {
        val activity = activity
        // With no host activity no dialog is shown, and every later step becomes a no-op through
        // the null chain.
        val value2id = activity?.let { DialogManager.showDialog(it, R.layout.dialog_survey_reward) }
        val viewBinding = value2id?.second
        val binding = viewBinding as? DialogSurveyRewardBinding
        val inst = value2id?.first
        inst?.setCancelable(true)
        inst?.setCanceledOnTouchOutside(true)
        // The dialog cancels itself after 2 seconds. A null dialog is ignored.
        TaskScheduler.runDelayed({ cancelDialog(inst) }, 2000L)
        binding?.daysText?.text = getString(
            R.string.you_got_d_days_free_vip,
            *arrayOf<Any>(AppProvider.userInfo().value?.vipDays() ?: 0)
        )
    }

    //头部贴顶时按状态栏高度设置
    private fun adjustHeaderPadding() {
        // Index 1 is the on-screen y of the header. Zero means the header touches the top of the
        // screen, so the status bar height is stored before the padding is applied.
        val location = IntArray(2)
        binding.headerLayout.getLocationOnScreen(location)
        if (location[1] == 0) {
            setStatusBarHeight(ScreenUtils.getStatusBarHeight(safeContext()))
            // A null top padding falls back to 0.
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

    private fun onUpgradeClick(view: View) {
        startActivity(VipActivity.createIntent(safeContext()).putExtra("extra_s_vip_root", "home_upgrade"))
    }

    //播放广告失败,弹出对话框
    private fun showVideoLoadFailedDialog() {
        val activity = activity
        val value2id = activity?.let { DialogManager.showDialog(it, R.layout.dialog_video_load_failed) }
        val inst = value2id?.first
        val viewBinding = value2id?.second
        val binding = viewBinding as? DialogVideoLoadFailedBinding
        l.r2(
            safeContext(),
            l.e2()
        )
        // The listeners capture the dialog so each button can dismiss it before acting.
        binding?.closeButton?.setOnClickListener { view: View -> onVideoFailDismiss(inst, this, view) }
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
            activity.safeContext(),
            l.z0()
        )
    }

    private fun onConnectClick(view: View) {
        // Repeated taps are dropped before the connection is toggled.
        if (view.isFastClick()) {
            return
        }
        toggleConnection()
    }

    private fun onVipUnlimitedClick(inst: Dialog?, activity: MainActivity, view: View) {
        inst?.dismiss()
        l.r2(
            activity.safeContext(),
            l.y0()
        )
        activity.startActivity(VipActivity.createIntent(activity.safeContext()).putExtra("extra_s_vip_root", "unlimited_time"))
    }

    /**
     * Time is in seconds and negative values show as 00:00:00. Hours are not wrapped at 24: 3725
     * gives 01:02:05, 90000 gives 25:00:00.
     */
    private fun formatFreeTime(time: Long): String {
        if (time < 0L) {
            return getString(R.string.free_time_s, "00:00:00")
        }
        val hours = time / 3600
        val minutes = time % 3600 / 60
        val seconds = time % 60
        return getString(R.string.free_time_s, String.format("%02d:%02d:%02d", hours, minutes, seconds))
    }

    private fun onRenewClick(mainActivity: MainActivity, view: View) {
        if (view.isFastClick()) {
            return
        }
        // A VIP user who is not logged in gets no action. Renewal needs a user id.
        if (AppProvider.isVip()) {
            if (AccountManager.isLoggedIn()) {
                l.r2(
                    mainActivity.safeContext(),
                    l.j0()
                )
                val activity: FragmentActivity? = mainActivity.activity
                // Renewal needs the hosting activity, so a detached fragment does nothing.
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
                // Non-VIP users go to the VIP page instead of renewal.
                VipActivity.start(activity, 0)
            }
        }
    }

    /**
     * Returns true only when the report page was started. Automatic connects and a hidden or
     * missing window return false without opening anything.
     */
    private fun shouldOpenReportPage(): Boolean {
        val decorView = activity?.window?.decorView
        // A null decor view counts as invisible, so a detached fragment never opens the report
        // page.
        val activityVisible = decorView != null && decorView.visibility == View.VISIBLE
        val activityInvisible = !activityVisible
        if (LogHelper.isDebug()) {
            LogHelper.d(
                "MainActivity",
                "V55,,1,2023/7/4,startConnectReportPage,toggleType:" + connectedAction + ",activityInvisible:" + activityInvisible
            )
        }
        if (connectedAction == ConnectAction.AUTO) {
            return false
        } else if (activityInvisible) {
            return false
        } else {
            //开始上报页面
            startActivity(
                Intent(safeContext(), PageRouter.reportActivityClass()).putExtra(
                    "key_i_report_open_type",
                    ReportOpenType.ConnectReportPageConnected.ordinal
                )
            )
            return true
        }
    }

    private fun onVipClick(view: View) {
        if (view.isFastClick()) {
            return
        }
        // VIP state is checked before the VIP page opens, whether or not an activity is attached.
        checkVipState()
        val activity: FragmentActivity? = activity
        if (activity != null) {
            VipActivity.start(activity, 0)
        }
    }

    private fun startConnection() {
        // This call runs on the caller's thread before the asynchronous part is launched.
        com.github.shadowsocks.a.n()

        launchAsync {
            com.github.shadowsocks.a.z(
                data,
                browserPackage,
                !isConnected,
                mode == 0
            )
        }
    }
}
