package com.calsatra.android.ui.activity

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.RemoteException
import android.text.TextUtils
import android.text.format.Formatter
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.annotation.Keep
import androidx.appcompat.widget.Toolbar
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import com.github.shadowsocks.aidl.IShadowsocksService
import com.github.shadowsocks.aidl.ShadowsocksConnection
import com.github.shadowsocks.aidl.TrafficStats
import com.github.shadowsocks.bg.BaseService
import com.google.firebase.l
import com.calsatra.admobad.AdEventListener
import com.calsatra.admobad.AdLoadListener
import com.calsatra.android.App
import com.calsatra.android.AppContext
import com.calsatra.android.R
import com.calsatra.android.ad.AdStatus
import com.calsatra.android.billing.BillingManager
import com.calsatra.android.billing.PurchaseRestorer
import com.calsatra.android.billing.SkuQuery
import com.calsatra.android.config.ConfigManager
import com.calsatra.android.databinding.ActivityMainBinding
import com.calsatra.android.event.NodeEventBus
import com.calsatra.android.ext.AsyncRunner
import com.calsatra.android.ext.DimenUtil
import com.calsatra.android.model.NodeExtraBean
import com.calsatra.android.node.ConnectionListener
import com.calsatra.android.node.NodeManager
import com.calsatra.android.notice.NoticeHelper
import com.calsatra.android.pay.PayCallback
import com.calsatra.android.selector.NodeSelector
import com.calsatra.android.storage.DnsStore
import com.calsatra.android.storage.PrefsStore
import com.calsatra.android.thread.MainHandler
import com.calsatra.android.time.TimeUtils
import com.calsatra.android.ui.BaseActivity
import com.calsatra.android.utils.AbTestConfig
import com.calsatra.android.utils.ActivityTracker
import com.calsatra.android.utils.AppLog
import com.calsatra.android.utils.NotificationHelper
import com.calsatra.android.utils.PermissionChecker
import com.calsatra.android.version.VersionChecker
import com.calsatra.android.viewmodel.MainViewModel
import com.calsatra.osvip.ui.NewPayActivity
import java.lang.ref.WeakReference

class MainActivity : BaseActivity(), View.OnClickListener, Toolbar.OnMenuItemClickListener,
    ShadowsocksConnection.Callback, AdEventListener, AdLoadListener, PayCallback,
    ConnectionListener {

    private var isInitialized = false
    private var adShownOnce = false
    private var isDialogShowing = false
    private var headerView: View? = null
    private var titleText: TextView? = null
    private var tipsView: View? = null
    private var isGuideShown = false
    private var handler: Handler? = null
    private var progressAnimator: ObjectAnimator? = null
    lateinit var sourceName: String
    private var isAdLoading = false
    private var isSurveyShown = false
    private var firstTask: HomeTask? = null
    private var secondTask: HomeTask? = null
    @Keep
    private var frame = 0f
    private var foreground = false
    private var countDownTimer2: CountDownTimer? = null
    private lateinit var viewModel: MainViewModel
    lateinit var binding: ActivityMainBinding
    private var lastClickTime = -1L
    private var connectionState = BaseService.State.Idle
    private var browserPackage = "com.android.chrome"
    private var pageIndex = 1
    private val connection: ShadowsocksConnection
    private val lazyHolder: com.calsatra.android.jb.h
    private val frameListener: (NodeExtraBean) -> Unit

    @SuppressLint("CommitPrefEdits")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (AppLog.isEnabled())
            AppLog.debug("MainActivity", "v33,2023/8/14,onCreate,refer:" + intent?.getStringExtra("refer"))

        viewModel = ViewModelProvider(this).get(MainViewModel::class.java)
        val application = AppContext.getApp()
        if (application is App) {
            application.setMainViewModel(WeakReference(viewModel))
        }

        if (l.k1() == intent?.getStringExtra("refer"))
            l.c2(this, l.X())
        instance = this

        // The guide shows only when the A/B flag is on, this is the first launch, the user isn't
        // VIP and the guide hasn't been marked as shown; any one failing leaves normal layout.
        foreground = (AbTestConfig.isProGuideEnabled() && AppContext.isFirstLaunch(this) && !AppContext.isVip()
                && !PrefsStore.getInstance().getBoolean("B_HAS_SHOW_PRO_START_GUIDE", false))

        if (foreground) {
            // These flags let the content draw under the system bars, so the top padding is set
            // again on every global layout below.
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN)
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        }

        binding = DataBindingUtil.setContentView(this, R.layout.activity_main_os)

        com.calsatra.android.n0.v.z0(binding.mainContainer, com.github.shadowsocks.widget.a)

        if (foreground) {
            binding.mainContainer.viewTreeObserver.addOnGlobalLayoutListener {
                updateTopPadding(this)
            }

            showHomeForceGuide()
        }

        findViewById<TextView>(R.id.tv_update).setOnClickListener { openUpgradePage(this, it) }

        val menuItem = arrayOf(
            R.id.account_info,
            R.id.account_info,
            R.id.menu_get_vip,
            R.id.textViewWebFilter,
            R.id.filter,
            R.id.textViewShare,
            R.id.settings,
            R.id.feedback_and_support
        )

        // The bound must match the array's eight entries, or indexing throws or items go unbound.
        for (i in 0 until 8) {
            bindMenuItem(menuItem[i])
        }

        binding.toolbar.setNavigationIcon(R.drawable.icon_navigation_menu2)
        binding.toolbar.setNavigationOnClickListener { openDrawer(this, it) }
        binding.toolbar.title = getString(R.string.app_name)
        binding.toolbar.inflateMenu(R.menu.menu_home_page)
        // Safe calls skip the 1.1x scale if the toolbar has fewer than three children.
        binding.toolbar.getChildAt(2)?.scaleX = 1.1f
        binding.toolbar.getChildAt(2)?.scaleY = 1.1f
        binding.toolbar.setOnMenuItemClickListener(this)

        updateVipMenu()

        binding.fab.I(findViewById(R.id.fabProgress))
        binding.selectNode.setOnClickListener { onFabClicked(this, it) }

        if (AbTestConfig.isWideButtonEnabled()) {
            val layoutParams = binding.selectNode.layoutParams
            if (layoutParams is ViewGroup.MarginLayoutParams) {
                layoutParams.marginStart = DimenUtil.dp2px(35, AppContext.getApp())
                layoutParams.marginEnd = DimenUtil.dp2px(35, AppContext.getApp())
                layoutParams.height = getContext().resources.getDimension(R.dimen.dph_40).toInt()
                binding.selectNode.layoutParams = layoutParams
            }
            val layoutParams2 = binding.bottomCard.layoutParams
            if (layoutParams2 is ViewGroup.MarginLayoutParams) {
                layoutParams2.marginStart = DimenUtil.dp2px(35, AppContext.getApp())
                layoutParams2.marginEnd = DimenUtil.dp2px(35, AppContext.getApp())
                binding.bottomCard.layoutParams = layoutParams2
            }
            val layoutParams3 = binding.connectCard.layoutParams
            if (layoutParams3 is ViewGroup.MarginLayoutParams) {
                layoutParams3.marginStart = DimenUtil.dp2px(35, AppContext.getApp())
                layoutParams3.marginEnd = DimenUtil.dp2px(35, AppContext.getApp())
                binding.connectCard.layoutParams = layoutParams3
            }
            binding.selectNodeArrowDs.visibility = View.VISIBLE
            binding.selectNodeArrow.visibility = View.GONE
        }

        // A null from isUserActive() counts as inactive, so the selector is hidden then too.
        if (AbTestConfig.isHideServerEnabled() && AppContext.isUserActive() != true) {
            binding.selectNode.visibility = View.INVISIBLE
        }
        AsyncRunner.runSafely {
            binding.premiumText.setCompoundDrawablesRelativeWithIntrinsicBounds(
                R.drawable.ic_premium,
                0,
                0,
                0
            )
        }

        updateUpgradeCard()

        binding.premiumButton.setOnClickListener { onPremiumClick(this, it) }
        binding.highSpeedButton.setOnClickListener { onHighSpeedClick(this, it) }

        (this.application as? App)?.getServerViewModel()?.getRefreshEvent()
            ?.observe(this) { onRefresh(this, it) }
        (this.application as? App)?.getFreeTimeViewModel()?.getFreeTimeState()
            ?.observe(this) { onFreeTimeUpdate(this, it) }
        com.zero.support.core.b.f(this.application)

        binding.fab.setOnClickListener { onConnectClick(this, it) }
        com.calsatra.android.n0.v.z0(binding.fab) { view, insets -> applyWindowInsets2(view, insets) }
        // Start from Idle without animation; the real state arrives later through
        // onServiceConnected or stateChanged.
        dispatchChangeState(BaseService.State.Idle, animate = false)
        connection.connect(this, this)
        NodeManager.getListenerRegistry().register(this)
        AppContext.addListener(this)

        NodeSelector.track(
            this,
            l.g1(),
            l.w("main_page_time")
        )

        val eventName: String? = intent.getStringExtra("eventName")
        if (eventName != null && eventName.isNotEmpty()) {
            l.c2(this, eventName)
        }

        // A null from getSaveLastServer() counts as false here.
        if (NodeManager.getSaveLastServer() != true) {
            if (connectionState == BaseService.State.Connected) {
                if (AppLog.isEnabled())
                    AppLog.debug("SETTING-LOG-V8", "onCreate ,set selectBest true , saveLastServer is not true")
                NodeManager.getCurrentNode()?.selectBest = true
            }
        }

        updateNodeCard()

        ActivityTracker.getInstance()?.attach(this)
        viewModel.loadData()

        var didDisconnect = false
        // getAndSet consumes the pending flag once. didDisconnect is set even when the policy
        // refuses, so auto-connect below is still skipped.
        if (NodeManager.getPendingDisconnect().getAndSet(false)) {
            if (NodeManager.getDisconnectPolicy().canDisconnect()) {
                if (AppLog.isEnabled()) AppLog.debug(
                    "SETTING-LOG-V8",
                    "onCreate ,pending disconnect,pendingDisconnect is true and can disconnect "
                )
                com.github.shadowsocks.a.y()
            }
            didDisconnect = true
        }

        // The flag is cleared before posting so the delayed load runs once per request.
        if (NodeManager.getNeedAutoConnect() == true && !didDisconnect) {
            NodeManager.setNeedAutoConnect(false)
            MainHandler.postDelayed({ loadBottomNativeAd(this) }, 500L)
        }

        getSharedPreferences(packageName, MODE_PRIVATE).edit()
            .putBoolean("guide_viewed", true).apply()

        ConfigManager.getInstance().refresh()

        val startTime = TimeUtils.addDays(System.currentTimeMillis(), 1).time
        // countTime is the gap in milliseconds from now to startTime; onDestroy cancels this
        // timer.
        val countTime = startTime - System.currentTimeMillis()
        countDownTimer2?.cancel()
        countDownTimer2 = NotConnectedTimer(countTime, this).apply { start() }

        setupViews()
        setupAds()

        viewModel.getVipState().observe(this) { refreshUi(this, it) }
        AppContext.getSurveyData().observe(this) { showSurvey(this, it) }
        AdStatus.getLoaded()
            .observe(this) { onAdReadyChanged(this, it) }
        BillingManager.getPurchaseState()
            .observe(this) { queryPurchases(this, it) }
        BillingManager.getSubscriptionState()
            .observe(this) { onSubscriptionChanged(this, it) }
        MainViewModel.getEvents().observe(this) { onViewModelEvent(this, it) }

        startPeriodicUpdates()
        handleIncomingIntent(intent)
    }

    override fun onDestroy() {
        super.onDestroy()

        if (AppLog.isEnabled()) AppLog.debug("MainActivity", "V51,,V55,,2023/9/25,onDestroy")

        // Cleared here so getInstance() returns null once the activity is destroyed.
        instance = null
        NodeManager.getListenerRegistry().unregister(this)
        AppContext.removeListener(this)
        // Any failure while unbinding the service is absorbed so teardown continues.
        AsyncRunner.runSafely {
            connection.disconnect(this)
        }
        handler?.removeCallbacksAndMessages(null)
        handler = null
        releaseAppOpenAd()
        countDownTimer2?.cancel()
    }

    override fun onMenuItemClick(item: MenuItem): Boolean {
        var handled = false
        when (item.itemId) {
            R.id.menu_vip -> {
                // A fast repeat click still reports the item as handled, with no action.
                if (TimeUtils.isFastClick()) {
                    return true
                }
                l.c2(this, l.A0())
                fun action() {
                    startActivity(NewPayActivity.createIntent(this).putExtra("extra_s_vip_root", "crown"))
                }
                // Logged-in users open the pay page tagged "crown"; others go through
                // startWithSource with source 4.
                if (AppContext.isLoggedIn()) {
                    action()
                } else {
                    NewPayActivity.startWithSource(this, 4)
                }
                handled = true
            }
        }
        return handled
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent != null) {
            if (AppLog.isEnabled()) AppLog.debug("MainActivity",
                "v33,2023/8/14,onNewIntent,refer:" + intent.getStringExtra("refer")
            )
            if (l.k1() == intent.getStringExtra("refer"))
                l.c2(this, l.X())
            val eventName: String? = intent.getStringExtra("eventName")
            if (eventName != null && eventName.isNotEmpty()) {
                l.c2(this, eventName)
            }
            // The "exit" extra finishes the activity, but the intent is still handled below.
            if (intent.getBooleanExtra("exit", false)) {
                finish()
            }
            handleIncomingIntent(intent)
        }
    }

    private fun isFeatureEnabled(): Boolean {
        return false
    }

    override fun onPause() {
        super.onPause()
        // adShownOnce is true only between onResume and onPause.
        adShownOnce = false
    }

    override fun onResume() {
        super.onResume()
        adShownOnce = true

        if (AppLog.isEnabled()) AppLog.debug("MainActivity", "v26,1,onResume->")

        if (DnsStore.getDnsInfo(this) == null) {
            viewModel.loadDns()
        }
        if (TextUtils.isEmpty(getSavedNodeId())) {
            viewModel.refreshNodes()
        }
        MainHandler.execute {
            loadMainServer()
        }
        NoticeHelper.check(this)
        updateVipMenu()
        refreshMainUi()
        PermissionChecker.check(this)
        NotificationHelper.update(this)
        checkConnectTips()
        VersionChecker.check(this, callback = UpdateCheckCallback)
        updateAdContainer()
        updateMainAd()
        loadAdDelayed()
        scheduleAdLoad()
        PurchaseRestorer().restore(this)
        SkuQuery().query(this)
        BillingManager.refreshPurchases(this)
        showGiftPopup()
        isFreeTimeActive(this)
        NodeEventBus.register(frameListener)

        // The interstitial is shown on resume only if an ad is already loaded; no load is waited
        // for here.
        if (AdStatus.getLoaded().value == true) {
            showInterstitialAd("onResume")
        }

        updateHighSpeedUi()
    }

    override fun onStart() {
        super.onStart()
        // Traffic updates are requested every 500 ms while started. The 0 set in onStop, before
        // super.onStop, stops them while hidden.
        connection.bandwidthTimeout = 500L
    }

    override fun onStop() {
        if (AppLog.isEnabled()) AppLog.debug("MainActivity","V51,,V55,,2023/9/25,onStop,isFinishing:$isFinishing")
        connection.bandwidthTimeout = 0L
        super.onStop()
    }

    override fun onServiceConnected(service: IShadowsocksService) {
        val state = try {
            // The service reports its state as an index into BaseService.State. If the remote call
            // fails, Idle is used.
            BaseService.State.values()[service.state]
        } catch (_: RemoteException) {
            BaseService.State.Idle
        }

        dispatchChangeState(state)
    }

    @Keep
    fun setFrame(value: Float) {
        frame = value
        updateProgressRotation(value)
    }

    override fun stateChanged(state: Int, profileName: String?, msg: String?) {
        // state is an index into BaseService.State, as in onServiceConnected.
        dispatchChangeState(BaseService.State.values()[state], msg)
    }

    override fun trafficUpdated(
        profileId: Long,
        stats: TrafficStats
    ) {
        if (AppLog.isEnabled()) AppLog.info("trafficUpdated, ${stats.q()},${stats.d()}")

        binding.uploadSpeed.text = getString(
            R.string.speed,
            Formatter.formatFileSize(this, stats.q())
        )
        binding.downloadSpeed.text = getString(
            R.string.speed,
            Formatter.formatFileSize(this, stats.d())
        )

        // The stored total is the sum of stats.v() and stats.k(), apart from the rates shown
        // above.
        NodeManager.setTrafficTotal(stats.v() + stats.k())
    }

    override fun getNavigationBarColorRes(): Int {
        return 0
    }

    override fun getStatusBarColorRes(): Int {
        return R.color.color_main_white
    }

    fun getContext(): Context {
        return this
    }

    override fun isLightStatusBar(): Boolean {
        return true
    }

    override fun trafficPersisted(profileId: Long) {
    }

    companion object {
        @SuppressLint("StaticFieldLeak")
        private var instance: MainActivity? = null

        fun getInstance(): MainActivity? {
            return instance
        }

        private fun noop() {
        }

        private fun ignoreModel(m: com.calsatra.android.jb.m) {
        }

        @JvmStatic
        fun applyWindowInsets2(
            view: View,
            f1: com.calsatra.android.n0.f0
        ): com.calsatra.android.n0.f0 {
            // The insets are passed back as received, not replaced by a consumed copy.
            applyWindowInsets(
                view,
                f1
            )

            return f1
        }
    }
}
