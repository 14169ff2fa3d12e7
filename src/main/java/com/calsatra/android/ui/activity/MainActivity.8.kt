package com.calsatra.android.ui.activity

import android.app.Activity
import android.app.NotificationManager
import android.content.pm.PackageManager
import android.net.VpnService
import android.os.Build
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.github.shadowsocks.aidl.ShadowsocksConnection
import com.github.shadowsocks.bg.BaseService
import com.google.firebase.l
import com.calsatra.admobad.AdActivity
import com.calsatra.admobad.AdApp
import com.calsatra.admobad.AdEventListener
import com.calsatra.admobad.AdLoadListener
import com.calsatra.admobad.AdPlacement
import com.calsatra.admobad.AdStateHolder
import com.calsatra.android.App
import com.calsatra.android.AppContext
import com.calsatra.android.R
import com.calsatra.android.adconfig.AdConfigState
import com.calsatra.android.adconfig.AdFactory
import com.calsatra.android.adfree.AdFreeChecker
import com.calsatra.android.adshow.AdPresenter
import com.calsatra.android.bean.NodeExtraBean
import com.calsatra.android.bean.ReginBean
import com.calsatra.android.billing.RenewConfig
import com.calsatra.android.compat.ContextColors
import com.calsatra.android.config.AbTestConfig
import com.calsatra.android.consent.ConsentForms
import com.calsatra.android.device.DeviceInfo
import com.calsatra.android.events.MainEvents
import com.calsatra.android.model.FreeTimeInfo
import com.calsatra.android.node.ConnectionListener
import com.calsatra.android.node.NodeManager
import com.calsatra.android.pay.PayCallback
import com.calsatra.android.prefs.PrefsStore
import com.calsatra.android.task.runTask
import com.calsatra.android.thread.MainHandler
import com.calsatra.android.time.DateUtils
import com.calsatra.android.tracking.EventTracker
import com.calsatra.android.ui.BaseActivity
import com.calsatra.android.viewext.children
import com.calsatra.android.viewmodel.MainViewModel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

class MainActivity : BaseActivity(), View.OnClickListener, Toolbar.f,
    ShadowsocksConnection.a, AdEventListener, AdLoadListener, PayCallback, ConnectionListener {
    private var isClicked = false
    private var isStarted = false
    private var countDownTimer: CountDownTimer? = null
    private var guideView: View? = null
    private var bottomView: View? = null
    private var menuTitleView: TextView? = null
    private var handler: Handler? = null
    lateinit var currentCountry: String
    private lateinit var configUrl: String
    private var connectCallback: ConnectSource? = null
    private var adContainer: View? = null
    private lateinit var viewModel: MainViewModel
    private var connectStartTime: Long =
        -1L
    private var serviceState: BaseService.State = BaseService.State.Idle
    private var browserPackage: String = "com.android.chrome"
    private val eventTracker: EventTracker
    private val adHelper: Lazy<*>

    private fun updateConnectingProgress(rotation: Float) {
        binding.ivConnectOuter.rotation = rotation
        binding.ivConnectInner.rotation = rotation
        // The divisor grows as the bar fills, so the same spin advances progress more slowly near
        // the end. At progress 20 a rotation of 900 gives 900/30 = 30, and at progress 70 a
        // rotation of 4050 gives 4050/45 = 90.
        val progress = (rotation / (if (binding.pbConnect.progress < 30) 30f
        else if (binding.pbConnect.progress < 60) binding.pbConnect.progress / 1.5f
        else if (binding.pbConnect.progress < 90) 45f
        else if (binding.pbConnect.progress < 95) 150f else 300f)).toInt()
        // Progress only ever rises, so a smaller ratio after a divisor change never moves the bar
        // back.
        if (progress > binding.pbConnect.progress) {
            binding.pbConnect.progress = progress
            binding.tvProgress.text = "$progress%"
        }
    }

    private fun updateAdButtons(
        rewarded: Boolean,
        freeTime: FreeTimeInfo?,
        layout: FrameLayout?,
        view: TextView?,
        skipPreload: Boolean = false,
        showMinutes: Boolean = false
    ) {
        // 奖励广告就绪后先倒计时 10 秒再允许点击
        if (freeTime != null && !rewarded && isStarted) {
            // The 10-second deadline is only armed once per countdown, while the value is still 0.
            if (AdStateHolder.lastShownTime == 0L) {
                AdStateHolder.lastShownTime = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(10L)
            }
        }
        // A granted reward clears the countdown, so the enabled branch is taken right away.
        if (rewarded) {
            AdStateHolder.lastShownTime = 0L
        }
        // lastShownTime is a deadline in ms, 0 means no countdown started, and -1 means the
        // countdown is over. Adding 500 rounds to the nearest second, so a deadline 9,600 ms ahead
        // shows (9600+500)/1000 = 10.
        val seconds = ((AdStateHolder.lastShownTime - System.currentTimeMillis() + 500) / 1000).toInt()
        // Once the deadline has passed it is marked as finished (-1). That makes seconds hugely
        // negative on later calls, so the button stays enabled.
        if (AdStateHolder.lastShownTime != 0L && seconds < 0) {
            AdStateHolder.lastShownTime = -1L
        }
        if (freeTime == null) {
            layout?.isEnabled = false
            layout?.children?.forEach { it.isEnabled = false }
            view?.isEnabled = false
            view?.text = getString(R.string.click_later)
            if (!skipPreload) {
                AdFactory.getAd(AdPlacement.AD_R_BOOST_SPEED).load()
            }
        } else if (!rewarded && seconds >= 0 && seconds <= 10) {
            layout?.isEnabled = false
            layout?.children?.forEach { it.isEnabled = false }
            view?.isEnabled = false
            view?.text = getString(R.string.click_later) + " " + seconds + " S"
            // Seconds equals 10 only on the first tick of a countdown, so the reward ad is
            // requested about once rather than every second.
            if (seconds == 10 && !skipPreload) {
                AdFactory.getAd(AdPlacement.AD_R_BOOST_SPEED).load()
            }
            if (seconds == 0) {
                // The finished mark is set 300 ms after the zero tick, so "0 S" stays visible for
                // that tick before the next refresh enables the button.
                MainHandler.postDelayed({ AdStateHolder.lastShownTime = -1L }, 300L)
            }
        } else {
            layout?.isEnabled = true
            layout?.children?.forEach { it.isEnabled = true }
            view?.isEnabled = true
            // The reward is shown in whole minutes, so 1800 seconds becomes 30 and 90 seconds
            // becomes 1.
            view?.text = getString(
                if (showMinutes) R.string.s_mins else R.string.get_free_time_smins,
                freeTime.getRewardSeconds() / 60
            )
            if (!rewarded && !skipPreload) {
                AdFactory.getAd(AdPlacement.AD_R_BOOST_SPEED).load()
            }
        }
    }

    private fun requestConsent(source: String) {
        val application = AppContext.getApplication()
        val app = application as? AdApp
        // A null application also passes this check, so preloading happens unless an ad activity
        // is on top.
        if (app?.getTopActivity() !is AdActivity) {
            AdFactory.preload(AppContext.getApplication()) {}
        }
        MainEvents.getPendingEvent().value = null
        // The consent status is stored and ads are reloaded only when the form finishes without an
        // error. On an error, nothing further is done.
        ConsentForms.showIfRequired(this) { error ->
            if (error == null) {
                AdStateHolder.setConsentStatus(ConsentForms.getConsentInfo(AppContext.getApplication()).getStatus())
                AdFactory.preload(AppContext.getApplication()) {}
                updateAdContainer()
                maybeShowBoostAd()
                refreshAds()
                loadBottomFilterAd()
            }
        }
    }

    /**
     * When high speed is enabled, this is the exact opposite of isFreeTimeActive.
     */
    private fun isFreeTimeExhausted(): Boolean {
        // 高速模式开启且剩余时间已用完
        return AbTestConfig.isHighSpeedEnabled() && MainViewModel.getHighSpeedSeconds() <= 0
    }

    private fun showTimerVisibility() {
        binding.llTimer.visibility =
            if (serviceState == BaseService.State.Connected && !isHighSpeedActive() && !AppContext.isAddTimeDisabled() && !AbTestConfig.isBoostEnabled()) View.VISIBLE
            else View.INVISIBLE
    }

    private fun isHighSpeedActive(): Boolean {
        return isFreeTimeActive()
    }

    private fun isFreeTimeActive(): Boolean {
        return AbTestConfig.isHighSpeedEnabled() && MainViewModel.getHighSpeedSeconds() > 0
    }

    private fun setConfigUrl(extra: NodeExtraBean?): Boolean {
        val selectedExtra = NodeManager.getSelectedNode()
        if (selectedExtra != null) {
            NodeManager.saveExtraNode(selectedExtra)
        }
        val reginBean: ReginBean = viewModel.getReginBean()
        // Node extras are applied only when they carry a download or a login entry.
        if (extra != null && (extra.download != null || extra.login != null)) {
            viewModel.applyNodeExtra(extra, reginBean)
        }
        val accNodeBean = NodeManager.getSelectedNode()
        if (accNodeBean != null) {
            val app = accNodeBean.app
            if (app != null) {
                val pkg = app.pkg
                // If the selected node has no package, the previous browserPackage is kept,
                // starting from the default.
                if (pkg != null) browserPackage = pkg
            }
        }
        reginBean.pkgName = browserPackage
        // "-" stands for a node with no app package.
        reginBean.appName = NodeManager.getSelectedNode()?.app?.pkg ?: "-"
        configUrl = reginBean.outInfo
        setSelectedNode(configUrl)
        // This always reports success.
        return true
    }

    private fun prepareHomeTabView(): View {
        val view = binding.navigation.getTabView(0)
        val image = view.findViewById<View>(R.id.iv_img)
        if (image != null) {
            runTask {
                if (isFullScreen) {
                    (image.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin =
                        statusBarHeight + resources.getDimension(R.dimen.navigation_origin_margin_top).toInt()
                }
            }
        }
        return view
    }

    private fun loadBottomFilterAd() {
        MainHandler.post { AdPresenter.show(this, AdPlacement.AD_B_FILTER_BOTTOM) }
    }

    private fun getCachedDomain(): String? {
        return PrefsStore.get(this, "sp_node_cache")
            .getString("sp_node_cache_domain_$packageName", null)
    }

    private fun updateVipMenu() {
        guideView?.visibility =
            if (AppContext.isVip() && (!RenewConfig.isRenewEnabled() || AppContext.shouldHide("true to hide renew menu"))) View.GONE
            else View.VISIBLE
        val titleView = guideView?.findViewById<TextView>(R.id.tv_title)
        titleView?.setText(
            if (AppContext.isVip() && AppContext.getAutoRenewing() == false) R.string.renew_you_vip
            else R.string.get_vip
        )
        bottomView?.visibility = if (AppContext.isVip()) View.VISIBLE else View.GONE
        menuTitleView?.setTextColor(
            ContextColors.getColor(this, if (AppContext.isVip()) R.color.color_vip else R.color.color_333333)
        )
    }

    private fun requestVpnPermission() {
        // prepare returns null when VPN consent is already granted, and in that case the
        // connection starts without asking.
        val intent = VpnService.prepare(this)
        if (intent != null) {
            val activities = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
            // Launching the consent intent with no activity to handle it would throw. Instead, the
            // failure is reported as a Stopped state with the component name.
            if (activities.isNotEmpty()) {
                isClicked = true
                l.c2(this, l.y1())
                startActivityForResult(intent, 1)
            } else {
                // 系统没有可处理 VPN 授权的页面
                Handler(Looper.getMainLooper()).post {
                    changeState(
                        BaseService.State.Stopped,
                        "Unable to find component:" + intent.component?.toShortString(),
                        true,
                        DeviceInfo.getNetworkType(),
                        "",
                        ""
                    )
                }
            }
        } else {
            startConnect()
        }
    }

    private fun updateTimerDisplay() {
        // 计算当前时间与连接开始时间的差值
        val timeConsumption = System.currentTimeMillis() - NodeManager.getConnectTime()

        // 检查时间是否在合理范围内（0 ~ 360 天）
        if (timeConsumption > 0L && timeConsumption < 31104000000L) {
            // 根据时间跨度动态调整日期格式
            val simpleDateFormat = SimpleDateFormat(
                if (timeConsumption < 3600000L) "mm:ss"
                else if (timeConsumption <= 86400000L) "HH:mm:ss"
                else if (timeConsumption < 2592000000L) "dd HH:mm:ss"
                else "MM-dd HH:mm:ss",
                Locale.US
            )
            // The elapsed duration is formatted as a Date. GMT keeps the local offset out of the
            // hours, so 3,725,000 ms shows as "01:02:05".
            simpleDateFormat.timeZone = TimeZone.getTimeZone("GMT")
            binding.tvConnectTime.text = simpleDateFormat.format(Date(timeConsumption))

            // 高速模式剩余时间
            if (AbTestConfig.isHighSpeedEnabled()) {
                if (binding.llHighSpeedMode.visibility == View.VISIBLE) {
                    binding.tvHighSpeedTime.text =
                        formatDuration(MainViewModel.getHighSpeedSeconds() - timeConsumption / 1000)
                }
            }

            // 免费时长循环：显示剩余免费时间
            if (AbTestConfig.isFreeTimeLoopEnabled()) {
                // 这里时间逻辑要注意，减去连接时长
                binding.tvFreeTime.text = formatFreeTime(viewModel.getFreeTimeSeconds() - timeConsumption / 1000)
            }
        } else if (timeConsumption <= 0L) {
            // 时间差为负或为零时显示零时
            binding.tvConnectTime.text = "00:00:00"
        } else {
            // 超出范围时显示固定时间
            binding.tvConnectTime.text = "12-31 23:59:59"
        }
    }

    private fun updateAdContainer() {
        val adFree = AdFreeChecker.isAdFree(this)
        val surveyInfo = AppContext.getSurveyInfo().value
        // 有其他内容占用底部位置时不加载原生广告
        val occupied = (surveyInfo != null && !surveyInfo.isClosed()
                && !TextUtils.isEmpty(AppContext.getSurveyInfo().value?.getContent()))
                || adContainer?.visibility == View.VISIBLE
        // The native ad is shown 600 ms later, and only when the user is not ad-free and no survey
        // or other container holds the bottom slot.
        if (!adFree && !occupied) {
            MainHandler.postDelayed({
                AdFactory.getNativeAd(AdConfigState.getBottomNativePlacement())
                    ?.show(this, binding.flAd) { result -> showPendingDialog(result) }
            }, 600L)
        } else {
            binding.flAd.removeAllViews()
            binding.flAd.visibility = View.GONE
        }
    }

    private fun updateTimerState2() {
        if (AppContext.shouldHide("")) {
            return
        }
        val repository = (AppContext.getApplication() as? App)?.getFreeTimeRepository()
        if (MainViewModel.getFreeTimeInfo().value == null) {
            repository?.loadFreeTime(true)
        }
        if (AbTestConfig.isHighSpeedEnabled()) {
            if (repository?.getSession()?.value == null) {
                repository?.loadSession(true)
            }
        }
        if (AbTestConfig.isFreeTimeEnabled()) {
            // A start time of 0 is treated as a session not yet started. While disconnected, the
            // full remaining allowance is shown instead of a countdown.
            val notStarted = repository?.getSession()?.value?.getStartTime() == 0L
            if (notStarted && serviceState != BaseService.State.Connected) {
                binding.tvFreeTime.text =
                    formatFreeTime(MainViewModel.getFreeTimeInfo().value?.getRemainingSeconds() ?: 0L)
            } else {
                val endTime = repository?.getSession()?.value?.getEndTime() ?: 0L
                binding.tvFreeTime.text =
                    formatFreeTime(endTime - Math.ceil(SystemClock.elapsedRealtime() / 1000.0).toLong())
            }
        }
    }

    private fun checkNotificationPermission(activity: Activity) {
        // Notification permission is requested only at API 33 and above, where posting
        // notifications needs a runtime grant.
        if (Build.VERSION.SDK_INT >= 33) {
            val manager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            // 安装 3 天后仍未开启通知时再提示
            if (!manager.areNotificationsEnabled()
                && System.currentTimeMillis() > DateUtils.addDays(AppContext.getInstallDate(), 3).time
            ) {
                MainHandler.postDelayed({ requestNotificationPermission(activity) }, 1000L)
            }
        }
    }

    private fun startPeriodicUpdates() {
        if (handler == null) {
            // The handler is created only once, so every tick is posted to the same main-thread
            // Handler.
            handler = Handler(Looper.getMainLooper()) // 创建主线程Handler
        }
        // 1 秒后执行下一次刷新
        handler?.postDelayed({ onTimerTick() }, 1000L)

        // 更新定时器显示
        updateTimerDisplay()

        // 更新免费时间显示
        updateTimerState2()

        if (AbTestConfig.isBoostEnabled() && AdStateHolder.getBoostRewarded().value != true) {
            maybeShowBoostAd(true)
        }

        // 根据广告状态更新加速按钮的状态
        if (AbTestConfig.isBoostEnabled()) {
            // The buttons are refreshed while a countdown is pending or the button is still
            // disabled. Preloading is skipped because this runs every second.
            if (AdStateHolder.lastShownTime != -1L || !binding.flBoostSpeed.isEnabled) {
                updateAdButtons(
                    AdStateHolder.getBoostRewarded().value == true,
                    MainViewModel.getFreeTimeInfo().value,
                    binding.flBoostSpeed,
                    binding.tvBoostSpeed,
                    true
                )
                AdStateHolder.getBoostState().postValue(true)
            }
        }
    }

    companion object {
        var instance: MainActivity? = null
            private set
    }
}
