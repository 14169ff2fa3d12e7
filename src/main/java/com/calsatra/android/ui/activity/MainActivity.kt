package com.calsatra.android.ui.activity

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.app.Application
import android.content.Intent
import android.os.CountDownTimer
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.Keep
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import com.github.shadowsocks.aidl.ShadowsocksConnection
import com.github.shadowsocks.bg.BaseService
import com.calsatra.admobad.AdStateHolder
import com.calsatra.admobad.AdEventListener
import com.calsatra.admobad.AdLoadListener
import com.calsatra.android.App
import com.calsatra.android.AppSettings
import com.calsatra.android.R
import com.calsatra.android.ba.AdCache
import com.calsatra.android.ba.AdPlacementConfig
import com.calsatra.android.ca.AdPresenterFactory
import com.calsatra.android.d9.PayCallback
import com.calsatra.android.e9.ActivityMainBinding
import com.calsatra.android.h9.FreeTimeInfo
import com.calsatra.android.h9.PayEvent
import com.calsatra.android.hb.isFastClick
import com.calsatra.android.j3.EventTracker
import com.calsatra.android.j4.AbTestConfig
import com.calsatra.android.j4.AppLog
import com.calsatra.android.l3.PayReporter
import com.calsatra.android.l3.PriceHelper
import com.calsatra.android.l4.getDrawableByName
import com.calsatra.android.m4.runOnMain
import com.calsatra.android.m4.runOnMainDelayed
import com.calsatra.android.o9.parseVersionCode
import com.calsatra.android.p9.ImageLoader
import com.calsatra.android.p9.openResultPage
import com.calsatra.android.r4.NodeManager
import com.calsatra.android.r4.ConnectionListener
import com.calsatra.android.r9.MainViewModel
import com.calsatra.android.ui.BaseActivity
import com.calsatra.android.y3.PreferenceStore
import com.calsatra.osvip.ui.PopupPayActivity
import java.util.Locale
import java.util.TimerTask
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

class MainActivity : BaseActivity(), View.OnClickListener,
    Toolbar.OnMenuItemClickListener, ShadowsocksConnection.Callback, AdEventListener, AdLoadListener,
    PayCallback, ConnectionListener {

    companion object {
        @SuppressLint("StaticFieldLeak")
        private var instance: MainActivity? = null

        fun getInstance(): MainActivity? = instance
    }

    private var adShowing: Boolean = false
    private var animationsEnabled: Boolean = false
    private var countDownTimer: CountDownTimer? = null
    private var timerTask: TimerTask? = null
    private var hasCheckedUpdate: Boolean = false
    private var guideView: View? = null
    private var menuFooterView: View? = null
    private var menuTitleView: TextView? = null
    private var overlayView: View? = null
    private var isDrawerOpened: Boolean = false
    private var handler: Handler? = null
    private var progressAnimator: ObjectAnimator? = null
    lateinit var configUrl: String
    private var lastNodeId: String? = null
    private var autoConnect = false
    private var isFirstResume = false
    private var lastToggleType: ConnectSource? = null
    private var connectCallback: ConnectSource? = null

    @Keep
    private var frame: Float = 0.0f
    private var timerCount: Int = 0
    private var isCountingDown: Boolean = false

    private var countDownTimer2: CountDownTimer? = null
    private var hasShownRating: Boolean = false
    private var guideMaskView: View? = null
    private lateinit var viewModel: MainViewModel
    lateinit var binding: ActivityMainBinding

    private val guideConfirmed = AtomicBoolean(false)

    private val adCounter = AtomicInteger(0)
    private var connectStartTime: Long = -1L
    private var connectionState = BaseService.State.Idle
    private var browserPackage = "com.android.chrome"
    private var connectionMode = 1
    private val rotationPeriodSeconds = 60
    private val eventTracker = EventTracker()
    private val connection = ShadowsocksConnection(listenForDeath = true)
    /**
     * Pairs new free-time info with the current reward-ad flag, treating a null flag as not
     * loaded.
     */
    private val serverStateLiveData: Observer<FreeTimeInfo> by lazy {
        Observer<FreeTimeInfo> { freeTimeInfo ->
            changeRewardState(
                AdStateHolder.rewardAdLoaded.value ?: false, freeTimeInfo,
                binding.flReward, binding.tvRewardTime
            )
        }
    }
    private val adHelper: Observer<Boolean> by lazy {
        Observer<Boolean> { hasRewardAd ->
            if (hasRewardAd) {
                // A newly loaded reward ad resets the stored load time to 0 before the card is
                // redrawn.
                AdStateHolder.setRewardLoadTime(0L)
            }
            changeRewardState(
                hasRewardAd, MainViewModel.freeTimeInfo.value,
                binding.flReward, binding.tvRewardTime
            )
        }
    }
    private val nodeClickHandler: (PayEvent) -> Unit = { nodeInfo ->
        PayReporter.report(this, nodeInfo)
    }

    /**
     * Waits 700 ms on the main thread, then looks up the home placement in the ad cache. If find
     * returns null, nothing is fetched or shown. Otherwise the fetched result goes to a presenter
     * built for that same placement.
     */
    private fun showCachedAdDelayed() {
        runOnMainDelayed({
            AdCache.find(AdPlacementConfig.homePlacement())?.fetch(this) { result ->
                val placementConfig = AdPlacementConfig
                AdPresenterFactory.create(placementConfig.homePlacement())
                    .present(result, this, placementConfig.homePlacement())
            }
        }, 700L)
    }

    private fun updateNodeStatusVisibility() {
        val tvNodeStatus = binding.tvNodeStatus
        val remainingTime = NodeManager.selectedNode?.vip ?: 0
        tvNodeStatus.visibility =
            if (remainingTime == 0 && AbTestConfig.isNodeStatusEnabled()) {
                View.VISIBLE
            } else {
                View.GONE
            }
    }

    private fun setMenuItemIconAndTitle(
        imageView: ImageView?,
        drawableRes: Int,
        textView: TextView?,
        stringRes: Int
    ) {
        imageView?.setImageResource(drawableRes)
        textView?.setText(stringRes)
    }

    private fun refreshHomeViews() {
        updateFreeTimeViews()
        updatePremiumCard()
        updateNodeCard()
        updateVipMenu2()
    }

    private fun updateNodeCard() {
        val nodeInfo = NodeManager.selectedNode
        val tvSubTitle = findViewById<TextView>(R.id.tv_sub_name)
        if (nodeInfo == null) {
            binding.cardNode.cardElevation = 0f
            binding.cardNode.setCardBackgroundColor(resources.getColor(R.color.transparent))
            binding.ivFlag.setImageResource(R.drawable.flag_default)
            binding.tvNodeName.apply {
                visibility = View.VISIBLE
                setText(
                    if (AbTestConfig.isAutoSelectLabel()) {
                        R.string.auto_select
                    } else {
                        R.string.best_server
                    }
                )
            }
            tvSubTitle.visibility = View.GONE
            if (connectionState == BaseService.State.Connected) {
                com.github.shadowsocks.a.y()
            }
        } else {
            // A best-choice node that has never been tried (hadTryConnect false or null) is drawn
            // like having no node, unless the AB flag forces its flag to show: transparent card,
            // default flag, generic label and no subtitle.
            val isUnknownNode = nodeInfo.selectBest &&
                    nodeInfo.hadTryConnect != true &&
                    !AbTestConfig.isShowBestNodeFlag()
            if (isUnknownNode) {
                binding.cardNode.cardElevation = 0f
                binding.cardNode.setCardBackgroundColor(resources.getColor(R.color.transparent))
            } else {
                binding.cardNode.cardElevation = 3f
                binding.cardNode.setCardBackgroundColor(resources.getColor(R.color.color_main_white))
            }
            tvSubTitle.visibility = View.VISIBLE
            if (isUnknownNode) {
                binding.ivFlag.setImageDrawable(getDrawable(R.drawable.flag_default))
            } else {
                // Nodes with vip 2 load nodeInfo.icon, using the default drawable as both
                // placeholder and error image. Other nodes use bundled flags: " US " becomes
                // "_us", and if that lookup returns null, flag_default is used.
                if (nodeInfo.vip != 2) {
                    // Flag drawables are named "_" followed by the lowercase country code
                    binding.ivFlag.setImageDrawable(
                        getDrawableByName(
                            this,
                            "_" + nodeInfo.country_abbr?.trim { it <= ' ' }?.lowercase(Locale.getDefault()),
                        ) ?: getDrawableByName(
                            this,
                            "flag_default",
                        )
                    )
                } else {
                    val defaultAvatar = nodeInfo.getDefaultDrawable(this)
                    ImageLoader.load(
                        this, nodeInfo.icon,
                        defaultAvatar,
                        defaultAvatar,
                        binding.ivFlag,
                    )
                }
            }
            binding.tvNodeName.text = if (isUnknownNode) {
                getString(
                    if (AbTestConfig.isAutoSelectLabel()) {
                        R.string.auto_select
                    } else {
                        R.string.best_server
                    }
                )
            } else {
                nodeInfo.getTitle(this)
            }
            tvSubTitle.text = nodeInfo.getSubTitle(this)
            tvSubTitle.visibility = if (isUnknownNode) View.GONE else View.VISIBLE
        }
        // The status label appears only after the tips flag is exactly true, the node's vip is 0
        // (or no node is selected) and the AB flag is on. This is stricter than
        // updateNodeStatusVisibility, which ignores the tips flag.
        val shouldShowNodeStatus = NodeManager.hasShowedTips != true
        val tvNodeStatus = binding.tvNodeStatus
        val remainingTime = nodeInfo?.vip ?: 0
        tvNodeStatus.visibility =
            if (remainingTime == 0 && AbTestConfig.isNodeStatusEnabled() && !shouldShowNodeStatus) {
                View.VISIBLE
            } else {
                View.GONE
            }
        // Every refresh re-enables the node selector and clears the server-hint selection.
        binding.llSelectNode.isEnabled = true
        binding.viewServerHint.isSelected = false
    }

    private fun shouldShowVipUpgrade(): Boolean {
        // True only in simple mode for a user whose type is 0.
        return AbTestConfig.isSimpleMode() && AppSettings.getUserType(this) == 0
    }

    private fun updateProgressText(mainActivity: MainActivity, valueAnimator: ValueAnimator) {
        // The label reads the progress bar's current value, not the animator's: progress 42 gives
        // "42%".
        mainActivity.binding.tvProgress.text = mainActivity.binding.progressConnect.progress.toString() + "%"
    }

    private fun updateRewardSection() {
        val remoteConfig = AbTestConfig
        // The two observers are single lazy instances, so running this again with the same owner
        // does not register them twice.
        if (remoteConfig.isRewardEnabled()) {
            binding.llRewardEd.visibility = View.VISIBLE
            binding.llRewardAction.visibility = View.INVISIBLE
            binding.cardUpgradeToPremium.visibility = View.GONE
            if (remoteConfig.isShowRemainTime()) {
                binding.tvRemainTime.text =
                    formatFreeTime(viewModel.remainTime)
            }
            binding.tvRewardTime.text = getString(
                R.string.get_free_time_smins,
                (MainViewModel.freeTimeInfo.value?.freeSeconds ?: 0L) / 60
            )
            MainViewModel.freeTimeInfo.observe(this, serverStateLiveData)
            AdStateHolder.rewardAdLoaded.observe(this, adHelper)
            binding.flReward.setOnClickListener {
                onRewardCardClicked(this, it)
            }
        } else {
            binding.llRewardEd.visibility = View.GONE
            updatePremiumCard()
            updateFreeTimeViews()
        }
    }

    private fun openRewardPage(mainActivity: MainActivity, source: ConnectSource) {
        openResultPage(
            mainActivity,
            mainActivity.connectStartTime,
            source.type
        )
    }

    private fun onRewardCardClicked(mainActivity: MainActivity, view: View) {
        // Rapid repeat taps are ignored. The event records whether a reward ad was loaded at tap
        // time. A loaded ad is played; otherwise a new one is requested.
        if (!view.isFastClick()) {
            val firebaseAnalytics = com.google.firebase.l.O()
            val pairArr =
                arrayOf("loaded" to if (AdStateHolder.rewardAdLoaded.value == true) "yes" else "no")
            com.google.firebase.l.b2(mainActivity, firebaseAnalytics, mapOf(*pairArr))
            if (AdStateHolder.rewardAdLoaded.value == true) {
                mainActivity.playRewardAd()
            } else {
                mainActivity.newRequestAd()
            }
        }
    }

    private fun initAppMonitoring(mainActivity: MainActivity) {
        // Each scheduler starts only when the application is an App, each with its own interval
        // and delay settings. Otherwise nothing starts.
        val reportApplication: Application = mainActivity.application
        (reportApplication as? App)?.reportScheduler?.start(
            AppSettings.reportInterval, AppSettings.reportDelay
        )
        val syncApplication: Application = mainActivity.application
        (syncApplication as? App)?.syncScheduler?.start(
            AppSettings.syncInterval, AppSettings.syncDelay
        )
    }

    private fun showGiftEntry() {
        // Any existing gift entry is cleared before a new one is attached. Tapping it opens
        // PopupPayActivity with extra_b_is_auto set to false.
        clearGiftEntry()
        PriceHelper.attachGift(this, R.id.fl_gift_container) {
            startActivity(
                Intent(
                    this@MainActivity,
                    PopupPayActivity::class.java
                ).putExtra("extra_b_is_auto", false)
            )
        }
    }

    private fun showRewardAd(mainActivity: MainActivity, source: ConnectSource) {
        mainActivity.startConnect(source = source)
    }

    private fun checkNodeAndLoad() {
        // Without a selected node nothing is refreshed. Otherwise the refresh is posted through
        // runOnMain.
        if (NodeManager.selectedNode == null) {
            return
        }
        if (NodeManager.selectedNode != null) {
            runOnMain {
                refreshNodeConfig(this)
            }
        }
    }

    private fun bindMenuItem(menuItemId: Int) {
        // Drawer children are taken by position and cached: 1 is the title (null if it is not a
        // TextView), 2 holds the menu items, 3 is the footer. With fewer than 4 children
        // overlayView stays null, no item is bound, and the lookup is retried on the next call.
        if (overlayView == null) {
            val drawerContentView = getDrawerContentView()
            if (drawerContentView is ViewGroup && drawerContentView.childCount >= 4) {
                overlayView = drawerContentView.getChildAt(2)
                if (menuFooterView == null) {
                    menuFooterView = drawerContentView.getChildAt(3)
                }
                if (menuTitleView == null) {
                    menuTitleView = drawerContentView.getChildAt(1) as? TextView
                }
            }
        }
        // With no overlay, menuItemView is null and every later step on the item is skipped
        // through safe calls.
        val menuItemView = overlayView?.findViewById<View>(menuItemId)?.also {
            it.setOnClickListener(this)
        }
        val iconView = menuItemView?.findViewById<ImageView>(R.id.iv_icon)
        val titleView = menuItemView?.findViewById<TextView>(R.id.tv_title)
        when (menuItemId) {
            R.id.account_info -> setMenuItemIconAndTitle(
                iconView,
                R.drawable.account_info,
                titleView,
                R.string.account_info
            )

            R.id.menu_get_vip -> {
                setMenuItemIconAndTitle(
                    iconView,
                    R.drawable.ic_setting_vip,
                    titleView,
                    R.string.get_vip
                )
                titleView?.paintFlags = 32
                titleView?.setTextColor(com.calsatra.android.c0.a.d(this, R.color.color_vip))
                // Keeps the first get-VIP item view bound, even if this runs again.
                if (guideView == null) {
                    guideView = menuItemView
                }
                updateVipMenu2()
            }

            R.id.filter -> setMenuItemIconAndTitle(
                iconView,
                R.drawable.ic_setting_bypass,
                titleView,
                R.string.apps_using_vpn
            )

            R.id.settings -> setMenuItemIconAndTitle(
                iconView,
                R.drawable.ic_setting,
                titleView,
                R.string.settings_title
            )

            R.id.textViewWebFilter -> setMenuItemIconAndTitle(
                iconView,
                R.drawable.ic_website_filter,
                titleView,
                R.string.website_filter
            )

            R.id.textViewShare -> setMenuItemIconAndTitle(
                iconView,
                R.drawable.ic_setting_share,
                titleView,
                R.string.settings_share
            )

            R.id.feedback_and_support -> {
                // The feedback item is hidden when that config flag is set, but it still receives
                // its icon and title.
                if (AppSettings.getBooleanConfig("true to 暂时隐藏意见反馈") && menuItemView != null) {
                    menuItemView.visibility = View.GONE
                }
                setMenuItemIconAndTitle(
                    iconView,
                    R.drawable.ic_feedback_and_support,
                    titleView,
                    R.string.feedback_and_support
                )
            }
        }
    }

    private fun checkConnectTips() {
        if (AppLog.isLoggable()) {
            AppLog.d("MainActivity", "checkConnectTips->")
        }
        // When no first-use version is stored, the current version is the default, so a fresh
        // install never counts as an upgrade. Example: stored 10, current 12 means an upgrade
        // user, and the tips are skipped.
        val newUserLatch = PreferenceStore.getInstance(this, packageName)
        val firstUseVersion = newUserLatch.getInt(
            "i_new_user_version", parseVersionCode(AppSettings.appVersion)
        )
        if (parseVersionCode(AppSettings.appVersion) > firstUseVersion) {
            if (AppLog.isLoggable()) {
                AppLog.d("MainActivity", "checkConnectTips ,return ,is upgrade user,firstUseVersion:$firstUseVersion")
            }
            return
        }
        // The masks are turned off before any early return below, so every exit path except the
        // last leaves them off.
        binding.hclDi3.setMaskTopView(false)
        binding.hclDi2.setMaskTopView(false)
        // The server hint shows unless the AB test hides it, and showServerHint set to true shows
        // it regardless.
        if (!AbTestConfig.isHideServerHint() || AppSettings.showServerHint == true) {
            binding.viewServerHint.visibility = View.VISIBLE
        }
        val shouldShowTips = NodeManager.hasShowedTips
        if (shouldShowTips == true) {
            if (AppLog.isLoggable()) {
                AppLog.d("MainActivity", "checkConnectTips ,return ,has showed tips")
            }
            return
        }
        // In simple mode or with tips disabled, the tips are marked as shown, so later calls
        // return early and updateNodeCard may show the status label.
        val skipTipsAndVPN =
            AbTestConfig.isSimpleMode() || AbTestConfig.isTipsDisabled()
        if (skipTipsAndVPN) {
            NodeManager.hasShowedTips = true
            return
        }
        // Highlight tags go on both the node row and the mask. The overlay is dismissed only by
        // tapping the mask.
        binding.llNodeHighlight.setTag(R.id.tag_highlight, true)
        binding.viewGuideMask.setTag(R.id.tag_highlight, true)
        binding.hclDi3.visibility = View.VISIBLE
        binding.tvNodeStatus.visibility = View.GONE
        binding.hclDi3.setMaskTopView(true)
        binding.viewGuideMask.setOnClickListener {
            dismissGuideOverlay(this, it)
        }
    }
}
