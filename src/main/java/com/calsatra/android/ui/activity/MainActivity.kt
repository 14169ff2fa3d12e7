/*
 * Runs the home screen of a proxy client: it binds to the Shadowsocks service through
 * ShadowsocksConnection, passes each reported state to dispatchChangeState, and changeState
 * redraws the connect button, rings and progress and triggers the reports, ads and pay pages tied
 * to each transition. Connect requests enter handleConnectClick, which may confirm or show a
 * free-connection dialog first, while checkLocation picks a node by country, ping or chance.
 * Fields such as connectCallback, connectStartTime, guideShown and currentState carry data between
 * state changes, so arrival order matters. AbTestConfig flags gate ads, guides and purchase
 * entries.
 */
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
import com.calsatra.android.pay.PayCallback
import com.calsatra.android.databinding.ActivityMainBinding
import com.calsatra.android.model.FreeTimeInfo
import com.calsatra.android.h9.PayEvent
import com.calsatra.android.hb.isFastClick
import com.calsatra.android.tracking.EventTracker
import com.calsatra.android.config.AbTestConfig
import com.calsatra.android.config.AppLog
import com.calsatra.android.l3.PayReporter
import com.calsatra.android.l3.PriceHelper
import com.calsatra.android.l4.getDrawableByName
import com.calsatra.android.m4.runOnMain
import com.calsatra.android.m4.runOnMainDelayed
import com.calsatra.android.o9.parseVersionCode
import com.calsatra.android.p9.ImageLoader
import com.calsatra.android.p9.openResultPage
import com.calsatra.android.node.NodeManager
import com.calsatra.android.node.ConnectionListener
import com.calsatra.android.viewmodel.MainViewModel
import com.calsatra.android.ui3.BaseActivity
import com.calsatra.android.prefs.PreferenceStore
import com.calsatra.osvip.ui.PopupPayActivity
import java.util.Locale
import java.util.TimerTask
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import android.app.Dialog
import android.content.Context
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.view.ViewStub
import androidx.fragment.app.FragmentContainerView
import com.calsatra.android.AppContext
import com.calsatra.android.anim.GuideAnimation
import com.calsatra.android.bean.NodeExtraBean
import com.calsatra.android.compat.ContextColors
import com.calsatra.android.config.ColdLaunchConfig
import com.calsatra.android.extra.NodeExtraLoader
import com.calsatra.android.proxy.ProxyInfo
import com.calsatra.android.route.RouteListManager
import com.calsatra.android.extension.ClickThrottle as ClickDebouncer
import com.calsatra.android.utils.DimenUtil
import org.json.JSONObject
import com.google.firebase.l
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.calsatra.android.ads3.AdPosition
import com.calsatra.android.adconfig.AdConfigState
import com.calsatra.android.adconfig.AdFactory
import com.calsatra.android.adflow.AdResult
import com.calsatra.android.adflow.AdResultHandler
import com.calsatra.android.api.NodeCacheSwitch
import com.landerex.bean.AccNodeBean
import com.calsatra.android.data.NodeRepository
import com.calsatra.android.exception.ApiException
import com.calsatra.android.handler.MainHandler
import com.calsatra.android.helper.NoAdReward
import com.calsatra.android.helper.NodeCacheKey
import com.calsatra.android.ping.PingTarget
import com.calsatra.android.ping.Pinger
import com.calsatra.android.task.runTask
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.ArrayList
import android.view.animation.LinearInterpolator
import androidx.core.view.GravityCompat
import com.calsatra.android.billing2.BillingManager
import com.calsatra.android.billing.BillingRepository
import com.calsatra.android.common.ScreenUtil
import com.calsatra.android.databinding.SurveyRewardBinding
import com.calsatra.android.databinding.VideoLoadFailedBinding
import com.calsatra.android.dialog.DialogFactory
import com.calsatra.android.insets.ViewInsets
import com.calsatra.android.launcher.ActivityLauncher
import com.calsatra.android.model.FreeTimeState
import com.calsatra.android.model.SpeedInfo
import com.calsatra.android.report.ReportOpenType
import com.calsatra.osvip.ui.NewPayActivity
import com.calsatra.admobad.AdPlacement
import com.calsatra.android.aa.AdHandle
import com.calsatra.android.ca.ReportPage
import com.calsatra.android.ca.ReportTracker
import com.calsatra.android.databinding.FreeConnectionDialogBinding
import com.calsatra.android.h9.SurveyInfo
import com.calsatra.android.async.AsyncRunner
import com.calsatra.android.k4.UrlEncoder
import com.calsatra.android.n9.DialogHelper
import com.calsatra.android.node.NodeSelector
import com.calsatra.android.ui3.CommonWebActivity
import com.calsatra.android.wc.ClickGuard
import java.util.Timer
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.res.ColorStateList
import android.os.SystemClock
import com.calsatra.android.common.StatReporter
import com.calsatra.android.ui.fragment.LocationAndVipFragment
import kotlin.math.ceil
import com.calsatra.admobad.AdLoaderFactory
import com.calsatra.android.databinding.DialogNoLeftTimeBinding
import com.calsatra.android.j3.VipManager
import com.calsatra.android.ads5.ToastUtils
import com.calsatra.android.wc.DateHelper
import android.app.Activity
import android.app.NotificationManager
import android.content.pm.PackageManager
import android.net.VpnService
import android.os.Build
import android.widget.FrameLayout
import com.calsatra.admobad.AdActivity
import com.calsatra.admobad.AdApp
import com.calsatra.android.adfree.AdFreeChecker
import com.calsatra.android.adshow.AdPresenter
import com.calsatra.android.bean.ReginBean
import com.calsatra.android.billing.RenewConfig
import com.calsatra.android.consent.ConsentForms
import com.calsatra.android.device.DeviceInfo
import com.calsatra.android.events.MainEvents
import com.calsatra.android.prefs.PrefsStore
import com.calsatra.android.time.DateUtils
import com.calsatra.android.viewext.children
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import android.view.MotionEvent
import androidx.core.app.ActivityCompat
import androidx.core.view.isVisible
import androidx.databinding.ViewDataBinding
import com.google.android.material.snackbar.Snackbar
import com.calsatra.admobad.AdType
import com.calsatra.android.ca.DialogAdRegistry
import com.calsatra.android.d3.CrashLogger
import com.calsatra.android.databinding.DialogVpnDialogTipsBinding
import com.calsatra.android.h9.UserStatus
import com.calsatra.android.p9.ConfigKeys
import com.calsatra.android.r4.TouchState
import android.os.Bundle
import android.os.RemoteException
import android.text.format.Formatter
import android.view.MenuItem
import android.view.WindowManager
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import com.github.shadowsocks.aidl.IShadowsocksService
import com.github.shadowsocks.aidl.TrafficStats
import com.calsatra.android.ad.AdStatus
import com.calsatra.android.billing.PurchaseRestorer
import com.calsatra.android.billing.SkuQuery
import com.calsatra.android.config.ConfigManager
import com.calsatra.android.event.NodeEventBus
import com.calsatra.android.notice.NoticeHelper
import com.calsatra.android.storage.DnsStore
import com.calsatra.android.time.TimeUtils
import com.calsatra.android.utils.ActivityTracker
import com.calsatra.android.utils.NotificationHelper
import com.calsatra.android.utils.PermissionChecker
import com.calsatra.android.version.VersionChecker
import java.lang.ref.WeakReference

class MainActivity : BaseActivity(), View.OnClickListener,
    Toolbar.OnMenuItemClickListener, ShadowsocksConnection.Callback, AdEventListener, AdLoadListener,
    PayCallback, ConnectionListener {

    companion object {
        /**
         * Holds the activity created last; onCreate sets it and onDestroy clears it, so
         * getInstance returns null before the first onCreate and after destruction. Keeping an
         * Activity in a static field is what the suppressed lint check is about, and the clear in
         * onDestroy keeps a destroyed activity from being held.
         */
        @SuppressLint("StaticFieldLeak")
        private var instance: MainActivity? = null

        fun getInstance(): MainActivity? = instance

        /**
         * Rebuilds routing state for the current node. It makes sure the config store has data,
         * reads the cached domain JSON, feeds its bypass_list, dl_list and si_list arrays to
         * RouteListManager, and loads node extras when the current node names an app package. It
         * then applies those extras and posts startAdCountdown. checkNodeAndLoad runs it on the
         * main thread.
         */
        private fun refreshNodeConfig(activity: MainActivity) {
            var extra: NodeExtraBean? = null
            var domainsJson: String? = null
            try {
                val app = activity.application as? App
                // The config is requested only when the store's LiveData has no value yet; a
                // present value is reused as is.
                if (app?.getConfigStore()?.getConfigData()?.value == null) {
                    (activity.application as? App)?.getConfigStore()
                        ?.loadConfig(AppContext.getConfigId(), AppContext.getConfigVersion())
                }
                // A ProxyInfo thrown by any step in this block skips the rest of the block, but
                // the route update below still runs with whatever domainsJson holds by then.
                domainsJson = activity.getCachedDomain()
                activity.viewModel.onDomainConfigReady()
            } catch (e: ProxyInfo) {
                if (AppLog.isDebug()) e.printStackTrace()
            }
            // With no cached domain string json is null, so all three lists reach updateLists as
            // null. Parsing sits outside the try block, so a malformed string raises JSONException
            // to the caller.
            val json = domainsJson?.let { JSONObject(it) }
            RouteListManager.getInstance().updateLists(
                json?.optJSONArray("bypass_list"),
                json?.optJSONArray("dl_list"),
                json?.optJSONArray("si_list"),
                activity
            )
            // extra stays null when the node has no app package or loading fails, and
            // applyNodeExtra then receives null.
            val pkg = NodeManager.getCurrentNode()?.app?.pkg
            if (!TextUtils.isEmpty(pkg)) {
                try {
                    extra =
                        NodeExtraLoader.load(activity)
                    activity.viewModel.onNodeExtraReady()
                } catch (e: ProxyInfo) {
                    if (AppLog.isDebug()) Log.e(
                        "MainActivity",
                        e.message ?: ""
                    )
                }
            }
            activity.applyNodeExtra(extra)
            // Posting instead of calling directly lets the current main-looper message finish
            // before the countdown starts.
            Handler(Looper.getMainLooper()).post {
                activity.startAdCountdown()
            }
        }

        /**
         * Tears down the hclDi3 guide overlay: it hides the overlay, lets
         * updateNodeStatusVisibility restore the node status line that checkConnectTips hid, and
         * clears the highlight tags. The overlay is removed even for a debounced fast click; only
         * performGuideAction is skipped then.
         */
        private fun dismissGuideOverlay(activity: MainActivity, view: View) {
            activity.binding.hclDi3.visibility = View.GONE
            activity.updateNodeStatusVisibility()
            activity.binding.hclDi3.setMaskTopView(false)
            activity.binding.highlightIcon.setTag(R.id.tag_highlight, false)
            activity.binding.highlightLayout.setTag(R.id.tag_highlight, false)

            if (ClickDebouncer.isFastClick(view)) return
            activity.performGuideAction()
        }

        /**
         * Marks the guide as confirmed before asking for VPN permission. After a denial,
         * onActivityResult reads this flag with getAndSet(false): a confirmed guide leads to a
         * plain snackbar instead of the tips dialog, and the flag is cleared for the next attempt.
         */
        private fun onGuideConfirmClick(
            dialog: Dialog?,
            activity: MainActivity,
            view: View
        ) {
            dialog?.dismiss()
            activity.guideConfirmed.set(true)
            com.google.firebase.l.c2(
                activity,
                com.google.firebase.l.a_4.a0()
            )
            activity.prepareVpn()
        }

        /**
         * Extra key passed to LocationAndVipActivity; onActivityResult reads the same text as a
         * literal, so both must change together.
         */
        private const val PARAM_B_SHOW_GUIDE = "extra_b_show_guide"

        /**
         * Pads layoutTop by the status bar height when its on-screen top is 0, as happens when
         * content is laid out under the status bar, which the FLAG_LAYOUT_NO_LIMITS set in
         * onCreate allows. Otherwise the padding is 0. It runs on every global layout in that
         * mode, and the padding value is kept in countdownSeconds.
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
         * Returns quietly when the application is not an App or has no appStateHolder.
         * onBoostSpeedClick calls it 300 ms after re-adding reward time, so the holder is
         * refreshed with mode 1.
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

        /**
         * Chooses the pay root from hasFreeTimeRemaining: "keep_high_speed" while free time
         * remains and "upgrade_high_speed" otherwise. With the pay-guide flag on,
         * NewPayActivity.start(a, 0) opens instead, and startPurchase and its root are not used.
         */
        private fun onHighSpeedClick(a: MainActivity, view: View) {
            if (ClickDebouncer.isFastClick(view)) return
            val isFreeBoost = a.hasFreeTimeRemaining()
            val root = if (isFreeBoost) "keep_high_speed" else "upgrade_high_speed"
            val startPurchase = startPurchase@{
                com.google.firebase.l.c2(
                    a,
                    if (a.isHighSpeedOn()) com.google.firebase.l.a_4.S() else com.google.firebase.l.a_4.j0()
                )
                // The premium SKU is bought directly only when the A/B flag is on and billing is
                // ready. If either fails, the pay page opens with the same root.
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
            if (AbTestConfig.isPayGuideEnabled()) {
                NewPayActivity.start(a, 0)
            } else {
                startPurchase()
            }
        }

        private fun onRefresh(a: MainActivity, info: SpeedInfo) {
            a.updateHighSpeedUi()
        }

        /**
         * Traffic mode wins when both flags are on; with neither on, the state change has no
         * visible effect.
         */
        private fun onFreeTimeChanged(a: MainActivity, state: FreeTimeState) {
            if (AbTestConfig.isTrafficModeEnabled()) {
                a.updateTrafficText(state)
            } else if (AbTestConfig.isTimerModeEnabled()) {
                a.updateTimerState()
            }
        }

        /**
         * For VIP users the click acts only when a renewal is possible, buying renewSku with root
         * "home_renew"; otherwise nothing happens. Non-VIP users get NewPayActivity.start(a, 0)
         * when the pay entry is disabled. Otherwise handleClick buys the premium SKU directly when
         * billing is ready and the debug switch is off, and opens the pay page with root "premium"
         * in any other case.
         */
        private fun onPremiumClick(a: MainActivity, view: View) {
            if (ClickDebouncer.isFastClick(view)) return
            val appContext = AppContext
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
                if (!appContext.isPayEntryEnabled()) {
                    NewPayActivity.start(a, 0)
                } else {
                    handleClick()
                }
            }
        }

        /**
         * The fab-clicked flag and the country row are set before the debounce check, so a fast
         * repeat click still updates them but does not start a second connect.
         */
        private fun onFabClick(a: MainActivity, view: View) {
            AppContext.setFabClicked(true)
            a.binding.llCountry.visibility = View.VISIBLE
            if (ClickDebouncer.isFastClick(a.binding.fab)) return
            a.handleConnectClick(false, ConnectSource.CLICK, null)
        }

        /**
         * Posted 500 ms after onCreate; if the service became active in the meantime nothing is
         * started, otherwise an AUTO connect goes through handleConnectClick.
         */
        private fun delayedAutoConnect(a: MainActivity) {
            if (!NodeManager.state.isActive()) {
                if (AppLog.isLoggable()) {
                    AppLog.d("SETTING-LOG-V8", "onCreate ,delayed connect,markAutoConnect is true and is not connect ")
                }
                a.handleConnectClick(false, ConnectSource.AUTO, null)
            }
        }

        /**
         * Consumes a survey result. A null value is ignored. Otherwise the VIP menu guide view is
         * hidden, the survey is marked rewarded, a true result shows the reward dialog, and the
         * LiveData is reset to null. The reset matters because LiveData replays its last value to
         * new observers, which would otherwise handle the same result again, for example after
         * recreation.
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
            a.viewModel.surveyResult.value = null
        }

        private fun applyWindowInsets(view: View, insets: ViewInsets): ViewInsets {
            val layoutParams = view.layoutParams as ViewGroup.MarginLayoutParams
            view.layoutParams = layoutParams
            return insets
        }

        /**
         * Acts only while the hclDi3 overlay is visible, so a second call does nothing.
         */
        private fun hideDi3Guide(a: MainActivity) {
            if (a.binding.hclDi3.visibility == View.VISIBLE) {
                a.binding.layoutTop.setTag(R.id.tag_highlight, false)
                a.binding.hclDi3.visibility = View.GONE
                a.updateNodeStatusVisibility()
                a.binding.hclDi3.setMaskTopView(false)
                a.binding.layoutDi3Target.setTag(R.id.tag_highlight, false)
            }
        }

        /**
         * Shows the survey banner to non-VIP users outside the simple-mode upgrade flow. The
         * survey must be unfinished, have a URL, and the current time must be before its start
         * time plus its day count; for example, a survey with days = 3 stops showing three days
         * after surveyStartTime. A ViewStub leaves the hierarchy once inflated, so the parent
         * check makes the banner inflate at most once.
         */
        private fun showSurvey(activity: MainActivity, surveyInfo: SurveyInfo?) {
            val showUpgrade = activity.shouldShowVipUpgrade()
            if (AppContext.isVip()) return
            if (showUpgrade) return
            if (surveyInfo == null || surveyInfo.isFinished || TextUtils.isEmpty(surveyInfo.url)) return
            val timeInMillis = System.currentTimeMillis()
            val startTime = AppContext.surveyStartTime(surveyInfo.id.toString())
            if (timeInMillis >= ClickGuard.addDays(startTime, surveyInfo.days).time) return
            val viewStub = activity.findViewById(R.id.view_stub_survey) as ViewStub?
            if (viewStub != null) {
                val viewParent = viewStub.getParent()
                if (viewParent != null) {
                    l.b2(activity, l.O1(), l.v(surveyInfo))
                    // The inflated survey view becomes adContainer. updateAdContainer then sees it
                    // visible and clears the bottom native ad, and changeState's Connecting branch
                    // hides adLoadingView because of it.
                    activity.adContainer = viewStub.inflate().findViewById(R.id.survey)
                    val localRef = activity.adContainer
                    if (localRef != null) {
                        AppContext.setSurveyShown(true)
                        localRef.visibility = View.VISIBLE
                    }
                    val url = surveyInfo.url
                    val localRef2 = activity.adContainer
                    val surveyTextView: TextView? = localRef2?.findViewById(R.id.tv_survey) as TextView?
                    surveyTextView?.text = activity.getString(R.string.s_day_free_vip_will_be_given_, surveyInfo.days)
                    localRef2?.setOnClickListener { openSurveyPage(activity, surveyInfo, url, it) }
                    activity.updateAdContainer()
                }
            }
        }

        /**
         * 获取断开的任务
         */
        fun getDisconnectTimerTask(activity: MainActivity): TimerTask? {
            return activity.timerTask
        }

        /**
         * Builds the survey URL. Trailing slashes are stripped from url, then aid (the URL-encoded
         * android ID), country, qid and fixed channel parameters are appended, so a url ending in
         * "/survey/" becomes ".../survey?aid=...". Request code 4 routes the return to the
         * requestCode == 4 branch of onActivityResult.
         */
        private fun openSurveyPage(
            activity: MainActivity,
            surveyInfo: SurveyInfo,
            url: String?,
            view: View
        ) {
            if (ClickDebouncer.isFastClick(view)) return
            l.b2(activity, l.h0(), l.v(surveyInfo))
            var builder = StringBuilder()
            builder.append(url?.trimEnd('/'))
            builder.append("?aid=")
            val urlBuilder = builder.append(UrlEncoder.encode(AppContext.androidId()))
                .append("&country=").append(AppContext.countryCode())
                .append("&qid=").append(surveyInfo.id)
                .append("&chid=2010022&subchid=1")

            val intent = Intent(activity, CommonWebActivity::class.java)
                .putExtra("url", urlBuilder.toString())
                .putExtra("src", 101)
                .putExtra("request_code", 4)

            activity.startActivityForResult(intent, 4)
            l.b2(activity, l.F0(), l.v(surveyInfo))
        }

        /**
         * adShownOnce is true between onResume and onPause, so a true value arriving while paused
         * is dropped instead of showing an interstitial.
         */
        private fun onRefreshObserved(
            thisOwner: MainActivity,
            it: Boolean?
        ) {
            if (true == it && thisOwner.adShownOnce) {
                thisOwner.showInterstitialAd("observe")
            }
        }

        fun get(): MainActivity {
            return currentInstance()
        }

        private fun noop() {
        }

        private fun ignoreModel(m: com.calsatra.android.jb.m) {
        }

        /**
         * JvmStatic entry usable as a WindowInsets listener; it forwards to applyWindowInsets and
         * returns f1 unchanged, so no insets are consumed here.
         */
        @JvmStatic
        fun applyWindowInsets2(
            view: View,
            f1: androidx.core.view.WindowInsetsCompat
        ): androidx.core.view.WindowInsetsCompat {
            applyWindowInsets(
                view,
                f1
            )

            return f1
        }
    }

    /**
     * When true at a Stopped transition, the disconnect is reported with origin "click", and the
     * flag and timerTask are cleared there.
     */
    private var adShowing: Boolean = false
    /**
     * handleConnectClick sets this to true when forced or when no node is selected. changeState
     * uses it to choose a 500 ms or 1 ms progress animation on connect, and it is passed to
     * NodeSelector reports.
     */
    private var animationsEnabled: Boolean = false
    //倒计时
    private var countDownTimer: CountDownTimer? = null
    /**
     * Cancelled by the Stopped branch of changeState when adShowing is set; getDisconnectTimerTask
     * exposes it to handleConnectClick.
     */
    private var timerTask: TimerTask? = null
    private var hasCheckedUpdate: Boolean = false
    private var guideView: View? = null
    private var menuFooterView: View? = null
    private var menuTitleView: TextView? = null
    private var overlayView: View? = null
    private var isDrawerOpened: Boolean = false
    private var handler: Handler? = null
    private var progressAnimator: ObjectAnimator? = null
    /**
     * Assigned by setConfigUrl from the region bean; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var configUrl: String
    private var lastNodeId: String? = null
    private var autoConnect = false
    private var isFirstResume = false
    /**
     * Source handed to openRewardPage after the next Stopped state when guideShown is set; that
     * branch clears it.
     */
    private var lastToggleType: ConnectSource? = null
    /**
     * Manual connect source recorded by handleConnectClick. The Connected branch of changeState
     * posts it to showRewardAd and then sets it to null, so each recorded source is delivered
     * once.
     */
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

    /**
     * Atomic flag set by onGuideConfirmClick and read and cleared with getAndSet(false) in
     * onActivityResult after a denied VPN permission.
     */
    private val guideConfirmed = AtomicBoolean(false)

    /**
     * onAdClosed and onAdFailed reset this counter to 0.
     */
    private val adCounter = AtomicInteger(0)
    /**
     * Start of the current connect attempt in wall-clock milliseconds, or -1 when none. It is set
     * on entering Connecting, and reset to -1 on success and after a failure has been reported.
     */
    private var connectStartTime: Long = -1L
    /**
     * Read by the canStop checks before stopping the service and by several visibility decisions.
     */
    private var connectionState = BaseService.State.Idle
    /**
     * Package handed to Core.startService. setConfigUrl replaces it with the selected node's app
     * package when one exists and otherwise keeps the last value.
     */
    private var browserPackage = "com.android.chrome"
    private var connectionMode = 1
    /**
     * The Connecting animator runs frame from 0 to 360 × 60 = 21600 over 60 × 1000 ms, which is
     * 360 units per second, and repeats indefinitely.
     */
    private val rotationPeriodSeconds = 60
    private val eventTracker = EventTracker()
    /**
     * listenForDeath = true makes the connection report binder death through onBinderDied, which
     * reconnects.
     */
    private val connection = ShadowsocksConnection(listenForDeath = true)
    /**
     * Lazy so that one Observer instance exists. updateRewardSection may run repeatedly, and
     * LiveData ignores re-adding the same observer for the same owner, so callbacks do not pile
     * up. A null rewardAdLoaded counts as not loaded.
     */
    private val serverStateLiveData: Observer<FreeTimeInfo> by lazy {
        Observer<FreeTimeInfo> { freeTimeInfo ->
            changeRewardState(
                AdStateHolder.rewardAdLoaded.value ?: false, freeTimeInfo,
                binding.flReward, binding.tvRewardTime
            )
        }
    }
    /**
     * When a reward ad becomes available, the stored load time is reset to 0 before the reward
     * card is redrawn with the current free-time info.
     */
    private val adHelper: Observer<Boolean> by lazy {
        Observer<Boolean> { hasRewardAd ->
            if (hasRewardAd) {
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
     * Waits 700 ms, then fetches the cached home placement ad if one exists and presents it with
     * the presenter for that placement; with no cache entry nothing happens.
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

    /**
     * Shows the node status line only for free nodes when the A/B flag is on; no selected node
     * counts as vip 0. Unlike the end of updateNodeCard, it does not check hasShowedTips.
     */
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

    /**
     * Either view may be null, in which case that part is skipped.
     */
    private fun setMenuItemIconAndTitle(
        imageView: ImageView?,
        drawableRes: Int,
        textView: TextView?,
        stringRes: Int
    ) {
        imageView?.setImageResource(drawableRes)
        textView?.setText(stringRes)
    }

    /**
     * Order: free-time texts, premium card, node card, then the VIP menu row.
     */
    private fun refreshHomeViews() {
        updateFreeTimeViews()
        updatePremiumCard()
        updateNodeCard()
        updateVipMenu2()
    }

    /**
     * Redraws the server card from NodeManager.selectedNode. With no node, the card goes flat and
     * transparent, shows the default flag and the auto/best label, and a connected service is
     * stopped. A selectBest node that has not been tried and has no best-node flag counts as
     * unknown; it gets the same flat look and the same label, without a subtitle.
     */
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
                // Stopping here means a card refresh with no selected node ends a live connection.
                com.github.shadowsocks.Core.stopService()
            }
        } else {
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
                // Nodes with vip != 2 use a bundled flag named after their country, while vip == 2
                // nodes load their own icon remotely, with the node's default drawable as
                // placeholder and error image. For country " DE " the name is "_de". A null
                // country gives "_null", which falls back to flag_default if getDrawableByName
                // returns null for it.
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
        // The status line shows only after the guide tips were recorded, for a free node, with the
        // flag on; checkConnectTips hides it while the tips overlay is up.
        val shouldShowNodeStatus = NodeManager.hasShowedTips != true
        val tvNodeStatus = binding.tvNodeStatus
        val remainingTime = nodeInfo?.vip ?: 0
        tvNodeStatus.visibility =
            if (remainingTime == 0 && AbTestConfig.isNodeStatusEnabled() && !shouldShowNodeStatus) {
                View.VISIBLE
            } else {
                View.GONE
            }
        // Leaves node selection clickable and the server hint unselected after every redraw.
        binding.llSelectNode.isEnabled = true
        binding.viewServerHint.isSelected = false
    }

    /**
     * True in simple mode for user type 0. It gates the nodes stub, the survey, the upgrade card
     * and the fragment removal after connecting.
     */
    private fun shouldShowVipUpgrade(): Boolean {
        return AbTestConfig.isSimpleMode() && AppSettings.getUserType(this) == 0
    }

    /**
     * Formats progressConnect's integer progress as a percentage, for example 42 becomes "42%";
     * the animator argument is not read.
     */
    private fun updateProgressText(mainActivity: MainActivity, valueAnimator: ValueAnimator) {
        mainActivity.binding.tvProgress.text = mainActivity.binding.progressConnect.progress.toString() + "%"
    }

    /**
     * With rewards enabled, shows the reward block and hides the upgrade card. It sets the reward
     * label from freeSeconds / 60 (1800 s gives 30 mins) and wires the two lazy observers and the
     * card click. Otherwise it hides the block and refreshes the premium and free-time views
     * instead.
     */
    private fun updateRewardSection() {
        val remoteConfig = AbTestConfig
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

    /**
     * Opens the result page with connectStartTime and the source's type; changeState calls it 100
     * ms after a Stopped state when guideShown was set.
     */
    private fun openRewardPage(mainActivity: MainActivity, source: ConnectSource) {
        openResultPage(
            mainActivity,
            mainActivity.connectStartTime,
            source.type
        )
    }

    /**
     * Debounced; passes a loaded yes/no map to l.b2, then plays the reward ad if it is loaded and
     * requests a new one if not.
     */
    private fun onRewardCardClicked(mainActivity: MainActivity, view: View) {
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

    /**
     * Starts the report and sync schedulers with their configured interval and delay; nothing
     * happens when the application is not an App. changeState posts it 1 s after every Stopped
     * state.
     */
    private fun initAppMonitoring(mainActivity: MainActivity) {
        val reportApplication: Application = mainActivity.application
        (reportApplication as? App)?.reportScheduler?.start(
            AppSettings.reportInterval, AppSettings.reportDelay
        )
        val syncApplication: Application = mainActivity.application
        (syncApplication as? App)?.syncScheduler?.start(
            AppSettings.syncInterval, AppSettings.syncDelay
        )
    }

    /**
     * Clears any existing gift view first, so repeated calls leave a single gift entry; tapping it
     * opens PopupPayActivity with extra_b_is_auto = false.
     */
    private fun showGiftEntry() {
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

    /**
     * Delegates to startConnect with the given source; changeState posts it with the recorded
     * connectCallback after reaching Connected.
     */
    private fun showRewardAd(mainActivity: MainActivity, source: ConnectSource) {
        mainActivity.startConnect(source = source)
    }

    /**
     * Does nothing without a selected node; otherwise runs refreshNodeConfig on the main thread.
     */
    private fun checkNodeAndLoad() {
        if (NodeManager.selectedNode == null) {
            return
        }
        if (NodeManager.selectedNode != null) {
            runOnMain {
                refreshNodeConfig(this)
            }
        }
    }

    /**
     * Caches drawer children 1, 2 and 3 as title, item container and footer when the drawer
     * content has at least 4 children. It then finds the menu item inside the container, sets this
     * activity as its click listener (see onClick), and sets its icon and title. With fewer
     * children the cache stays null, every lookup yields null, and nothing is bound; the next call
     * tries the cache again.
     */
    private fun bindMenuItem(menuItemId: Int) {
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

            // The get-VIP row is bolded and tinted and, the first time, stored as guideView, which
            // updateVipMenu2 then shows, hides and retitles.
            R.id.menu_get_vip -> {
                setMenuItemIconAndTitle(
                    iconView,
                    R.drawable.ic_setting_vip,
                    titleView,
                    R.string.get_vip
                )
                titleView?.let { it.paintFlags = it.paintFlags or android.graphics.Paint.FAKE_BOLD_TEXT_FLAG }
                titleView?.setTextColor(androidx.core.content.ContextCompat.getColor(this, R.color.color_vip))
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

            // The feedback row is hidden when that boolean config is set; its icon and title are
            // still applied.
            R.id.feedback_and_support -> {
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

    /**
     * Runs on every resume. Upgrade users are skipped: i_new_user_version holds the first version
     * used and defaults to the current one. With 120 stored and 125 current it returns early,
     * while a missing key compares 125 with 125 and continues. The hclDi3 guide appears only while
     * tips have not been shown and neither simple mode nor the tips-disabled flag applies; in
     * those modes tips are marked shown without display.
     */
    private fun checkConnectTips() {
        if (AppLog.isLoggable()) {
            AppLog.d("MainActivity", "checkConnectTips->")
        }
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
        binding.hclDi3.setMaskTopView(false)
        binding.hclDi2.setMaskTopView(false)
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
        val skipTipsAndVPN =
            AbTestConfig.isSimpleMode() || AbTestConfig.isTipsDisabled()
        if (skipTipsAndVPN) {
            NodeManager.hasShowedTips = true
            return
        }
        binding.llNodeHighlight.setTag(R.id.tag_highlight, true)
        binding.viewGuideMask.setTag(R.id.tag_highlight, true)
        binding.hclDi3.visibility = View.VISIBLE
        binding.tvNodeStatus.visibility = View.GONE
        binding.hclDi3.setMaskTopView(true)
        // Tapping the mask calls dismissGuideOverlay, which restores the node status line hidden
        // above.
        binding.viewGuideMask.setOnClickListener {
            dismissGuideOverlay(this, it)
        }
    }
    /**
     * Last state applied by changeState; handleConnectClick, showTimerVisibility and
     * updateTimerState2 compare it with Connected.
     */
    private var serviceState = BaseService.State.Idle
    private var bottomView: View? = null
    /**
     * True between onResume and onPause; onRefreshObserved shows an interstitial only while it is
     * set.
     */
    private var adShownOnce = false
    /**
     * Set by setPendingConnect, or by onActivityResult before stopping for a reselect. The next
     * Stopped state then skips the disconnect ad and opens openRewardPage with lastToggleType.
     */
    private var guideShown = false

    /**
     * Applies only in the simple-mode upgrade flow. The stub has no parent after its first
     * inflate, so the node list is inflated once and later calls do nothing.
     */
    private fun inflateNodesStub() {
        if (shouldShowVipUpgrade()) {
            findViewById<ViewStub>(R.id.view_stub_nodes)?.let { stub ->
                if (stub.parent != null) {
                    val inflatedView = stub.inflate()

                    val contentView =
                        inflatedView.findViewById<FragmentContainerView>(R.id.content)
                    contentView.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Hides the crown item for VIP users, refreshes the drawer VIP row, sets the crown icon, and
     * writes guide_viewed to the package's preferences on every call. It expects menu_vip to exist
     * in the toolbar menu, so it must run after inflateMenu, as it does in onCreate.
     */
    @SuppressLint("CommitPrefEdits")
    private fun updateVipMenu() {
        binding.toolbar.menu?.findItem(R.id.menu_vip)?.isVisible = !AppContext.isVip()
        updateVipMenu2()
        binding.toolbar.menu.findItem(R.id.menu_vip)
            .setIcon(ContextColors.getDrawable(this, R.drawable.ic_no_ad))
        getSharedPreferences(packageName, Context.MODE_PRIVATE)
            .edit()
            .putBoolean("guide_viewed", true)
            .apply()
    }

    /**
     * Shows the VIP prompt once per pending flag. It requires a non-VIP user, the cold-launch
     * config on, a pending prompt, and no earlier prompt time. The flag is cleared before showing,
     * so a repeated call does not show the prompt again.
     */
    private fun showUpgradeIfNeeded() {
        if (!AppContext.isVip() && ColdLaunchConfig.isEnabled(this) && AppContext.getPendingVipPrompt() == true && AppContext.getLastPromptTime(
                this
            ) == 0L
        ) {
            AppContext.setPendingVipPrompt(false)
            AppContext.showVipPrompt(this)
        }
    }

    /**
     * Mask padding is a tenth of dph_50; if that dimension resolves to 150 px, the highlight grows
     * by 15 px on each side. The 1000 dp corner radius exceeds half of any side, so the corners
     * are fully round.
     */
    private fun showForceGuide() {
        if (!AbTestConfig.isForceGuideEnabled()) return
        binding.highlightLayout.setTag(R.id.tag_highlight, true)
        binding.hclHomeForceGuide2Pro.visibility = View.VISIBLE
        binding.hclHomeForceGuide2Pro.setMaskTopView(true)
        binding.forceGuideHighlight.setTag(R.id.tag_highlight, true)
        val radius: Float = resources.getDimension(R.dimen.dph_50)
        // 调整高光间距
        val tune = radius / 10

        binding.highlightLayout.maskPaddingLeft = tune
        binding.highlightLayout.maskPaddingRight = tune
        binding.highlightLayout.maskPaddingTop = tune
        binding.highlightLayout.maskPaddingBottom = tune
        binding.highlightLayout.setMaskCornerRadius(DimenUtil.dp2px(1000, this))
        binding.hclHomeForceGuide2Pro.setOnClickListener { view ->
            dismissForceGuide(view)
        }
        binding.forceGuideItem.isSelected = true
        GuideAnimation.start(binding.ivHomeForceGuide2)
        com.google.firebase.l.c2(
            this,
            com.google.firebase.l.a_4.z1()
        )
    }

    private var guideShowing = false
    private var retryCount = 0
    /**
     * Compared with Connecting in checkLocation, so a second call does not dispatch Connecting
     * again.
     */
    private var state = BaseService.State.Idle

    /**
     * Returns true only when a valid current node exists and the caller can connect right away.
     * Otherwise it returns false after dispatching Connecting, and unless trySelectCountry takes
     * over, it starts background work that ends in connectNode, startConnect or a Stopped state.
     * While free time remains, it returns false before changing any state.
     */
    private fun checkLocation(uuid: String?): Boolean {
        if (isFeatureEnabled()) {
            return false
        }
        if (hasFreeTimeRemaining()) {
            return false
        }
        if (state != BaseService.State.Connecting) {
            dispatchChangeState(
                BaseService.State.Connecting,
                "",
                true
            )
        } else {
            if (AppLog.isLoggable()) {
                AppLog.info("warning,is connecting!")
            }
        }
        val countrySelect = this.trySelectCountry(uuid)
        if (countrySelect) {
            return false
        }
        // A current node that is non-null and not marked invalid is usable. onFreeTimeExpired
        // marks VIP nodes invalid, which sends such a node through a refetch instead.
        if (NodeManager.currentNode() != null && NodeManager.currentNode()?.isInvalid() != true) {
            return true
        }
        val job = NodeRepository.fetchJob()
        // A fresh fetch starts here only when no fetch job is running and the current node is not
        // invalid. Otherwise the code further down waits for the running job or starts a new
        // fetch.
        if (job?.isActive != true && NodeManager.currentNode()?.isInvalid() != true) {
            // 拉取节点列表，优先按国家选择，否则测速选择延迟最低的节点
            CoroutineScope(Dispatchers.IO).launch {
                val nodes = try {
                    val result: Pair<List<AccNodeBean>?, ApiException?> =
                        if (NodeCacheSwitch.enabled().value == true) {
                            val suffix = NodeCacheKey.suffix(0)
                            val json = AppContext.readCache(AppContext.app(), "api_accnode_tab$suffix")
                            Pair(
                                Gson().fromJson<List<AccNodeBean>>(
                                    json,
                                    object : TypeToken<List<AccNodeBean>>() {}.type
                                ), null
                            )
                        } else {
                            nodeApi.fetchNodes(0, type = 0)
                        }
                    val list = result.first
                    val error = result.second
                    val filtered = NodeRepository.filter(list, true)
                    val isVip = AppContext.isVip()
                    // Non-VIP users keep only vip == 0 nodes; VIP users keep the whole filtered
                    // list.
                    val available = filtered?.filter { isVip || it.vip == 0 }
                    // The error is checked after filtering and rethrown as ApiException, so one
                    // catch serves both sources; the catch posts a Stopped state with the error's
                    // code, message and detail.
                    if (error != null) {
                        throw ApiException(ApiException.nodeErrorCode(), error.message, error.detail)
                    }
                    available
                } catch (e: ApiException) {
                    if (AppLog.isLoggable()) {
                        AppLog.error(e.message)
                    }
                    Handler(Looper.getMainLooper()).post {
                        dispatchChangeState(
                            BaseService.State.Stopped,
                            getString(R.string.connection_failed_please_try_again),
                            true,
                            e.code,
                            e.message,
                            e.detail
                        )
                    }
                    return@launch
                }
                // A null or empty list after filtering posts a Stopped state with the default node
                // error instead of connecting.
                if (nodes.isNullOrEmpty()) {
                    Handler(Looper.getMainLooper()).post {
                        dispatchChangeState(
                            BaseService.State.Stopped,
                            getString(R.string.connection_failed_please_try_again),
                            true,
                            ApiException.nodeErrorCode(),
                            ApiException.defaultMessage(),
                            ApiException.defaultMessage()
                        )
                    }
                    return@launch
                }
                // Copy kept for the random fallback below.
                val nodesCopy = ArrayList<AccNodeBean>()
                nodesCopy.addAll(nodes)
                // Set when the ping picks a node; getAndSet(true) below lets the random fallback
                // run only if nothing was picked.
                val selected = AtomicBoolean(false)
                // A non-empty uuid is matched against country_abbr; any match wins over ping, with
                // a random node among the matches.
                if (!TextUtils.isEmpty(uuid)) {
                    val matched = nodes.filter { it.country_abbr == uuid }
                    if (matched.isNotEmpty()) {
                        connectNode(matched[AppContext.randomIndex(matched.size)], nodes)
                        return@launch
                    }
                }
                // Nodes without an ip are left out; if none has one, the ping step is skipped and
                // a random node is used.
                val targets = LinkedHashSet<PingTarget>()
                for (node in nodes) {
                    val ip = node.ip
                    if (ip != null) {
                        targets.add(PingTarget(ip, 4444))
                    }
                }
                if (targets.size > 0) {
                    val pinger = Pinger(targets.toTypedArray())
                    pinger.setCallback { }
                    // start().join() blocks this IO coroutine until pinging ends, so the results
                    // are complete when read.
                    pinger.start().join()
                    // Only the first result and its first latency are read, and a missing value
                    // counts as 1000, which is treated as a timeout. For example, a 230 ms latency
                    // selects the node whose ip equals the pinged host, while 1000 or more falls
                    // through to a random node.
                    val best = pinger.results()?.getOrNull(0)
                    val latency = best?.latencies()?.getOrNull(0) ?: 1000
                    if (latency < 1000) {
                        val bestNode = nodes.filter { it.ip == best?.target()?.host() }.getOrNull(0)
                        // If no node's ip equals the pinged host, selected stays false and the
                        // random fallback below runs.
                        if (bestNode != null) {
                            selected.set(true)
                            connectNode(bestNode, nodes)
                        }
                    } else {
                        if (AppLog.isLoggable()) {
                            AppLog.debug(
                                "MainActivity",
                                "V59,2023/10/10,fetchNodeData,all node ping timeout"
                            )
                        }
                    }
                }
                if (!selected.getAndSet(true)) {
                    runTask {
                        connectNode(nodesCopy[AppContext.randomIndex(nodesCopy.size)], nodes)
                    }
                }
            }
            return false
        }
        if (AppLog.isLoggable()) {
            AppLog.debug(
                "MainActivity",
                "V57,2023/10/10,checkLocation,job is active join"
            )
        }
        // 等待节点拉取任务结束后再选择节点
        CoroutineScope(Dispatchers.IO).launch {
            if (NodeRepository.fetchJob()?.isActive == true) {
                NodeRepository.fetchJob()?.join()
            } else {
                NodeRepository.fetch(this@MainActivity, false)?.join()
            }
            // After the wait, a country match ends the work. Otherwise the current node id is
            // reset to "0" and a FIND_BEST connect starts on the main thread.
            if (trySelectCountry(uuid)) {
                return@launch
            }
            Handler(Looper.getMainLooper()).post {
                NodeManager.setCurrentNodeId("0")
                startConnect(true, ConnectSource.FIND_BEST)
            }
        }
        return false
    }

    /**
     * Hides the second force-guide overlay and clears its highlight tag; the view argument is not
     * read.
     */
    private fun dismissForceGuide(it: View) {
        binding.vHomeHighlight.setTag(R.id.tag_highlight, false)
        binding.hclHomeForceGuide2Pro.visibility = View.GONE
        binding.vTopHighlightMask.clearAnimation()
    }

    /**
     * Drops the app-open ad and its callback from AdStateHolder and releases the result handler
     * for that position; onDestroy calls it.
     */
    private fun releaseAppOpenAd() {
        AdStateHolder.setCurrentAd(null)
        AdStateHolder.setCurrentCallback(null)
        AdResultHandler.forPosition(AdPosition.AD_I_APP_OPEN).release()
    }

    /**
     * Request code 2 makes onActivityResult handle the disconnect, connect and show-guide extras
     * returned by LocationAndVipActivity.
     */
    private fun openLocationAndVip(showGuide: Boolean = false) {
        l.c2(this, l.H())
        startActivityForResult(
            Intent(
                this,
                LocationAndVipActivity::class.java
            ).putExtra(PARAM_B_SHOW_GUIDE, showGuide), 2
        )

    }

    //显示激励广告
    private fun showRewardAd() {
        // When the forced connect-node ad closes, the callback calls onForceRewardAdClosed.
        val AD_R_CONNECT_NODE = AdConfigState.connectNodeAd()
        AdFactory.forcedAd(AD_R_CONNECT_NODE).showForced(
            this,
            false
        ) { onForceRewardAdClosed() }
    }

    //加速点击
    private fun onBoostSpeedClick() {
        // Handles the boost reward result in order. A dismissal flagged "true" ends handling.
        // Among load failures, only AD_NOT_ENABLE grants the no-ad reward, and handling then still
        // continues to the generic handler. A reward adds time and ends handling. Anything else
        // reaches AdResultHandler.
        AdFactory.rewardedAd(AdPosition.AD_R_BOOST_SPEED).showRewarded(this) { result ->
            if (result?.first == AdResult.AD_DISMISSED && result.second == "true") {
                return@showRewarded
            }
            if (result?.first == AdResult.AD_LOAD_FAILED || result?.first == AdResult.NO_CACHE || result?.first == AdResult.ACTIVITY_NOT_LEGAL || result?.first == AdResult.AD_NOT_ENABLE) {//加载失败，没有广告，不合法
                if (AppLog.isLoggable()) {
                    AppLog.debug(
                        "MainActivity",
                        "v33,2023/7/29,onBoostSpeedClick,补充后台提前下发无广告奖励时长"
                    )
                }
                if (result?.first == AdResult.AD_NOT_ENABLE) {
                    NoAdReward.grant(this)
                }
            }
            if (result?.first == AdResult.AD_REWARDED) {
                // With reset enabled and no remaining reward time, time is added with type 3 and
                // the stats holder is refreshed 300 ms later, instead of the normal type 1 grant.
                if (AbTestConfig.isRewardResetEnabled()) {
                    if ((AppContext.app() as? App)?.rewardTimeHolder()?.rewardTime()?.value?.remaining() == 0L) {
                        (AppContext.app() as? App)?.rewardTimeHolder()?.addRewardTime(
                            0L,
                            0L,
                            3
                        )
                        MainHandler.postDelayed({
                            resetTrafficStats()
                        }, 300L)
                        return@showRewarded
                    }
                }
                (AppContext.app() as? App)?.rewardTimeHolder()?.addRewardTime(type = 1)
                return@showRewarded
            }
            AdResultHandler.forPosition(AdPosition.AD_R_BOOST_SPEED)
                .handle(result, this@MainActivity, AdPosition.AD_R_BOOST_SPEED) { }
        }
    }

    private var adContainer: View? = null
    lateinit var currentCountry: String
    /**
     * Holds the top padding in pixels that updateTopPadding applies to layoutTop.
     */
    private var countdownSeconds = 0
    /**
     * One-shot flag: showFingerGuide clears it before animating, so each set yields one animation.
     */
    private var fingerGuidePending = false

    /**
     * Bounces the finger icon 10 dp down and back once per second with a linear, reversing,
     * endless animator; dispatchTouchEvent hides the icon on the next touch.
     */
    private fun showFingerGuide() {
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

    /**
     * Highlights the top bar and Pro area. A tap opens the location page with showGuide = true at
     * once, and 300 ms later hides the overlay and stores B_HAS_SHOW_PRO_START_GUIDE. onCreate
     * reads that key, so the guide is not shown on later launches.
     */
    private fun showProStartGuide() {
        binding.layoutTop.setTag(R.id.tag_highlight, true)
        binding.layoutPro.setTag(R.id.tag_highlight, true)
        binding.hclHomeForceGuidePro.visibility = View.VISIBLE
        binding.hclHomeForceGuidePro.setMaskTopView(true)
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

    /**
     * Replays a stored result when the intent carries requestCode 2, and opens the location page
     * when enter_location is set. After pay_success it resets the connection, passing whether the
     * location page was opened.
     */
    private fun handleIntent(intent: Intent) {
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
        if (intent.getBooleanExtra("pay_success", false)) {
            resetConnection(enterLocation)
        }
    }

    /**
     * The dialog cancels itself after 2 s; the days text falls back to 0 when no survey info is
     * present.
     */
    private fun showRewardDialog() {
        val infoDialog = DialogFactory.createDialog(this, R.layout.dialog_survey_reward)
        val dimensions = infoDialog.first
        val binding = infoDialog.second
        val rewardBinding = binding as? SurveyRewardBinding
        dimensions?.setCancelable(true)
        dimensions?.setCanceledOnTouchOutside(true)
        MainHandler.postDelayed({ dimensions?.cancel() }, 2000L)
        rewardBinding?.tvRewardDays?.let { tv ->
            val days = AppContext.surveyInfo.value?.rewardDays ?: 0
            tv.text = getString(R.string.you_got_d_days_free_vip, days)
        }
    }

    /**
     * Returns true only when it starts ConnectionReportActivity; an AUTO callback or a decor view
     * that is not visible yields false. changeState treats true as the report page having opened
     * and then skips checkFreeTime.
     */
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

    /**
     * Flushes the stats repository when the application is an App that has one.
     */
    private fun flushStats() {
        val app = application as? App
        if (app != null) {
            val repository = app.statsRepository
            if (repository != null) {
                repository.flush()
            }
        }
    }

    /**
     * The close button dismisses the dialog; the upgrade button dismisses it and opens the pay
     * page with root "unlimited_time".
     */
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

    private fun getServiceState(): Observer<FreeTimeInfo> {
        return serverStateLiveData
    }

    private fun getConnectedState(): Observer<Boolean> {
        return adHelper
    }

    /**
     * Splits seconds into hours, minutes and seconds, so 3725 gives "01:02:05". Hours are not
     * capped, so 360000 gives "100:00:00". Negative input shows zeros.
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
     * Minutes are not folded into hours, so 125 gives "02m05s" and 3600 gives "60m00s". A negative
     * value also switches the UI to the high-speed upgrade state as a side effect.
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
    private var isStarted = false
    /**
     * Set once, by the first connect request ever, when that request is a CLICK and the lock flag
     * is on.
     */
    private var isLocked = false

    /**
     * prepare runs on the calling thread. startService runs through AsyncRunner with the config
     * data, the browser package, the inverse of isVpnActive, and whether the connection mode is 0.
     */
    private fun startVpnService() {
        com.github.shadowsocks.Core.prepare()
        AsyncRunner.execute {
            com.github.shadowsocks.Core.startService(getData(), getBrowserPackage(this@MainActivity), !isVpnActive(), getConnectionMode(this@MainActivity) == 0)
        }
    }

    /**
     * Connect toggle. When connected, a CLICK asks for confirmation and other sources stop at
     * once. When not connected, a CLICK or NAVIGATION on a VIP node sends non-VIP users to the pay
     * page, and manual sources may see the free-connection dialog. Every other path runs
     * connectAdListener, which calls refreshState if isAllowed permits.
     */
    private fun handleConnectClick(z: Boolean, connectSource: ConnectSource, str: String?) {
        // firstConnectDone latches on the first request from any source; isLocked is set only if
        // that first request was a CLICK with the lock flag on.
        if (AppContext.firstConnectDone != true) {
            AppContext.firstConnectDone = true
            if (AbTestConfig.isLockEnabled() && connectSource === ConnectSource.CLICK) {
                isLocked = true
            }
        }
        if (connectSource.isManual()) connectCallback = connectSource
        val connectAdListener = Runnable {
            if (isAllowed(this, str)) {
                refreshState(this)
            }
        }
        if (serviceState == BaseService.State.Connected) {
            if (connectSource === ConnectSource.CLICK) {
                // Confirmed disconnect: sets the ad flag, replaces the pending reset task with one
                // that clears the flag 2 s later on the Timer's own background thread, and stops
                // the service. If the window is visible, it also shows the disconnect report and
                // ad.
                val runnable = Runnable {
                    setAdFlag(this@MainActivity, true)
                    getDisconnectTimerTask(this@MainActivity)?.cancel()
                    val activity = this@MainActivity
                    val timer = Timer()
                    val task = object : TimerTask() {
                        override fun run() {
                            setAdFlag(activity, false)
                        }
                    }
                    timer.schedule(task, 2000L)
                    setPollTask(activity, task)
                    com.github.shadowsocks.Core.stopService()
                    val bean = NodeManager.getSelectedNode()
                    NodeSelector.onDisconnect(this, !(bean != null && !bean.selectBest))
                    val decorView = window?.decorView
                    // Visibility 0 is View.VISIBLE.
                    val toggle = (decorView != null && decorView.visibility == 0)
                    if (AppLog.isEnabled()) AppLog.d("MainActivity", "V55,,1,2023/7/4,toggle,activityVisible:$toggle")
                    if (toggle) {
                        ReportTracker.of(ReportPage.ConnectReportPageDisconnect).show(this, true, true)
                        val adHandle = AdFactory.getAd(AdPlacement.AD_DISCONNECT_VPN)
                        val activity2 = this@MainActivity
                        adHandle.show(activity2) {}
                    }
                }
                val string = getString(R.string.hint)
                val string2 = getString(R.string.account_are_you_sure_to_disconnect_v17)
                val string3 = getString(R.string.cancel_os)
                val string4 = getString(R.string.yes_os)
                DialogHelper.showConfirmDialog(this, string, string2, runnable, string3, string4, false, null, true, true)
            } else {
                com.github.shadowsocks.Core.stopService()
            }
        } else {
            // Cleared for every connect request and set to 1 only after a CLICK or NAVIGATION
            // passes the VIP check.
            AdConfigState.connectFlag().set(0)
            val booleanValue = true
            if (connectSource === ConnectSource.CLICK || connectSource === ConnectSource.NAVIGATION) {
                val node = NodeManager.getSelectedNode()
                val vip = node?.vip ?: 0
                if (vip > 0 && !AppContext.isVip()) {
                    val intent = NewPayActivity.newIntent(activityContext()).putExtra("extra_s_vip_root", "home_click_connect")
                    startActivity(intent)
                    return
                }
                AdConfigState.connectFlag().set(1)
                val node1 = NodeManager.getSelectedNode()
                NodeSelector.onConnectClick(this, !(node1 != null && !node1.selectBest))
            }
            if (connectSource.isManual()) {
                // onConnect receives animationsEnabled as the previous request left it, since the
                // next line reassigns it.
                NodeSelector.onConnect(this, animationsEnabled, NodeManager.getSelectedNode()?.selectBest ?: false, connectSource.tag())
            }
            animationsEnabled = if (z || NodeManager.getSelectedNode() == null) booleanValue else false
            if (connectSource.isManual()) {
                val node2 = NodeManager.getSelectedNode()
                val vip2 = node2?.vip
                // A node with any nonzero vip connects without the free dialog.
                if ((vip2 ?: 0) != 0) {
                    connectAdListener.run()
                    return
                }
                // With the always flag on, the dialog shows every time. With it off and the repeat
                // flag off, there is no dialog. With repeat on, the first manual connect only
                // records freeConnectionSeen and connects, and later ones show the dialog.
                if (!AbTestConfig.isFreeDialogAlways()) {
                    if (!AbTestConfig.isFreeDialogRepeat()) {
                        connectAdListener.run()
                        return
                    }
                    val booleanValue2 = AppContext.freeConnectionSeen == true
                    AppContext.freeConnectionSeen = true
                    if (!booleanValue2) {
                        connectAdListener.run()
                        return
                    }
                }
                val pair = DialogHelper.createDialog(this, R.layout.dialog_free_connection)
                val binding = pair.second as? FreeConnectionDialogBinding
                val dialog = pair.first
                // Not cancellable, so the user must pick continue, which connects, or upgrade,
                // which goes to onUpgradeClick without connecting.
                dialog?.setCancelable(false)
                dialog?.setCanceledOnTouchOutside(false)
                binding?.btnContinue?.setOnClickListener { view ->
                    dismissAndRun(dialog, connectAdListener)
                }
                binding?.btnUpgrade?.setOnClickListener { view ->
                    onUpgradeClick(dialog)
                }
                return
            }
            // Non-manual sources skip the dialog.
            connectAdListener.run()
        }
    }
    private var foreground = false
    private var currentState: BaseService.State = BaseService.State.Idle

    private fun hideUpgradeCard() {
        binding.cardUpgradeToPremium.setVisibility(View.GONE)
    }

    /**
     * Applies one service state to the home UI. The connect button receives both the new and the
     * previous state, then the branch for the new state runs, and a non-empty msg is shown in a
     * snackbar. currentState, serviceState and NodeManager's last state are updated last, so every
     * branch compares against the state before this call.
     */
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
        binding.stateBackground.isSelected = false // reset background
        when (state) {
            BaseService.State.Connected -> {
                viewModel.startTimer()
                // Value of shouldShowVipUpgrade at connect time; when true, the
                // LocationAndVipFragment is removed and the upgrade card is refreshed below.
                val wasAlreadyConnected = shouldShowVipUpgrade()
                NodeManager.setConnectedNode(NodeManager.getSelectedNode())
                val prevState = NodeManager.getLastState()
                // A repeated Connected, for example after the service rebinds, keeps the original
                // connect time and session usage; only a fresh transition resets them.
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
                // With animationsEnabled, progress fills to 100 over 500 ms; otherwise over 1 ms,
                // which is effectively a jump.
                animator.duration = if (animationsEnabled) {
                    500
                } else {
                    1
                }
                animator.addUpdateListener {
                    updateProgressText(this@MainActivity, it)
                }
                animator.addListener(object : AnimatorListenerAdapter() {
                    // Runs once progress reaches 100: it stops the spinning animator, re-enables
                    // the button and draws the connected look, using yellow rings when high-speed
                    // time is used up.
                    override fun onAnimationEnd(animation: Animator) {
                        progressAnimator?.cancel()

                        binding.connectButton.isEnabled = true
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

                // Posted with zero delay, so it runs after changeState returns, using the source
                // captured now, because connectCallback is cleared below.
                connectCallback?.let { MainHandler.postDelayed({ showRewardAd(this, it) }, 0L) }
                // getLastState still holds the previous state here, so the report fires once per
                // transition into Connected.
                if (NodeManager.getLastState() != state) {
                    StatReporter.report(this, 6)
                }

                connectStartTime = -1L

                if (restartPending) {
                    restartPending = false
                    com.github.shadowsocks.Core.stopService()
                }
                NodeManager.getSelectedNode()?.setHadTryConnect(true)
                NodeManager.saveNode(NodeManager.getSelectedNode())
                updateNodeCard()

                // Skipped when the previous state was Idle, so a Connected that follows straight
                // after Idle, such as one found on binding, is not counted as a new connect.
                // Otherwise the connect counter rises. From the third connect on, the report page
                // may open, and pending clicks show the click reward ad.
                var consumedAdGate = false
                if (currentState != BaseService.State.Idle) {
                    val clickCount = AdConfigState.getClickCount().get()
                    AppContext.setConnectCount(this, AppContext.getConnectCount(this) + 1)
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
                        // Starts the free-time window at the first counted connect: endTime =
                        // ceil(elapsedRealtime / 1000) + freeSeconds. For example, 100400 ms and
                        // 1800 s give 101 + 1800 = 1901 s of elapsed time. A nonzero endTime is
                        // left alone.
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

                connectCallback = null

                if (wasAlreadyConnected) {
                    supportFragmentManager.findFragmentById(R.id.content).let {
                        if (it is LocationAndVipFragment) {
                            AsyncRunner.run {
                                this.supportFragmentManager.beginTransaction().apply {
                                    it.let { it1 -> remove(it1) }
                                }.commit()
                                Unit
                            }
                        }
                    }
                    updateUpgradeCard()
                }

                // checkFreeTime runs only when the report page did not open.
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
                // This setup runs on entering Connecting, not on repeated Connecting reports, so
                // the start time and the animator are not reset during an attempt.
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
                    // The old animator is cancelled, ended and detached from this activity before
                    // a new one is created, so it stops calling setFrame.
                    progressAnimator?.cancel()
                    progressAnimator?.end()
                    progressAnimator?.target = null
                    progressAnimator =
                        ObjectAnimator.ofFloat(
                            this,
                            "frame",
                            0f,
                            360f * rotationPeriodSeconds
                        ).also {
                            // -1 is ValueAnimator.INFINITE.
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

                    // adLoadingView shows only for non-VIP users with no native ad and no visible
                    // survey container.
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
                // Monitoring restarts 1 s after each stop, whatever its cause.
                MainHandler.postDelayed({ initAppMonitoring(this) }, 1000)

                NodeManager.setConnectedNode(null)
                if (AppLog.isEnabled()) {
                    AppLog.log("State.Stopped")
                }
                // The session's click count is kept as the last count and reset for the next
                // session.
                AdConfigState.getLastClickCount().set(AdConfigState.getClickCount().get())
                AdConfigState.getClickCount().set(0)
                binding.connectButton.isEnabled = true

                progressAnimator?.cancel()

                binding.rotatingRing.setBackgroundResource(R.drawable.progress_idle)
                binding.outerRing.setBackgroundResource(R.drawable.outter_ring_gray)
                binding.pointRing.setImageResource(R.drawable.bg_point_ring_idle)

                var isFullStatus = false
                // A stop straight from Connecting, or a message containing "failed to" in any
                // letter case (for example "Failed to connect"), counts as a failed attempt.
                if (currentState == BaseService.State.Connecting){
                    isFullStatus = true
                }else{
                    if ( msg != null && msg.lowercase(Locale.ROOT).contains("failed to")){
                        isFullStatus = true
                    }
                }
                if (isFullStatus) {
                    // Failure path: marks the node as tried, shows the retry look, reports the
                    // failure with connectStartTime and then resets it.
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
                    connectStartTime = -1L

                    showFingerAnimation()

                } else {

                    // Normal stop: stops the timer and shows the idle look. The disconnect is
                    // reported, and the pay page may open, only when the previous state was not
                    // Idle.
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

                    var origin = "other"
                    // adShowing marks a user-confirmed disconnect, which is reported with origin
                    // "click".
                    if (adShowing) {
                        adShowing = false
                        origin = "click"
                        timerTask?.cancel()
                    }

                    if (currentState != BaseService.State.Idle) {
                        NodeSelector.reportDisconnect(this, origin, msg)
                        updateVipMenu()

                        // auto open pay for not vip user.
                        val bean = NodeManager.getSelectedNode()
                        val needVip = bean?.getVip() ?: 0
                        // After a stop from a VIP node, a non-VIP user is sent to the pay page
                        // with root "home_disconnect".
                        if (needVip > 0 && !AppContext.isVip()) {
                            startActivity(
                                NewPayActivity.newIntent(this).putExtra(
                                    "extra_s_vip_root", "home_disconnect"
                                )
                            )
                        }

                    }

                    NodeManager.setConnectTime(-1L)
                    NodeManager.setConnectElapsedTime(-1L)

                    if (AbTestConfig.isConnectAdEnabled()) {
                        // The disconnect ad is skipped when guideShown is set, as openRewardPage
                        // follows below.
                        if (!guideShown) {
                            AdFactory.showAd(
                                this,
                                listener = { }
                            )
                        }
                    }
                }

                // Consumes the pending reselect: openRewardPage runs 100 ms later with the stored
                // source, and both fields are cleared so it happens once.
                if (guideShown) {
                    guideShown = false
                    lastToggleType?.let {
                        MainHandler.postDelayed({ openRewardPage(this, it) }, 100)
                    }
                    lastToggleType = null
                }
            }
            else -> {
                // Other states such as Idle and Stopping clear the connected node and re-enable
                // the button without further UI changes.
                NodeManager.setConnectedNode(null)
                binding.connectButton.isEnabled = true
            }
        }
        if (!TextUtils.isEmpty(msg)) makeSnackbar(getString(R.string.vpn_error, msg))
            .show()

        currentState = state
        serviceState = state
        // Idle is not recorded, so the Idle dispatched on binding and on service disconnect does
        // not overwrite the last real state that the Connected branch checks.
        if (state != BaseService.State.Idle) {
            NodeManager.setLastState(state)
        }
    }

    private fun hideIndicator() {
        binding.indicator.visibility = View.INVISIBLE
    }

    private var adTimer: CountDownTimer? = null
    private var adDialogShown = false
    lateinit var statusText: String
    private var nodeAutoJump = false
    private var toggleSource: ConnectSource? = null
    /**
     * Set to 1 when showConnectInterstitial starts its timed wait.
     */
    private val count = AtomicInteger(0)

    /**
     * Handles a free-time expiry event once, because the flag is posted back to false. Marking the
     * node invalid makes checkLocation refetch. The node list is then refreshed, and with the flag
     * on, the pay page opens.
     */
    private fun onFreeTimeExpired(expired: Boolean?) {
        if (expired == true) {
            VipManager.freeTimeExpired.postValue(false)
            // A non-VIP user may not stay on a VIP node once the free time is over
            if (NodeManager.selectedNode?.isVipNode() == true) {
                if (!AppContext.isVip()) {
                    if (connectionState.canStop) {
                        ToastUtils.show(AppContext.app, R.string.free_one_expired1)
                        com.github.shadowsocks.Core.stopService()
                    }
                    NodeManager.selectedNode?.invalid = true
                }
            }
            NodeRepository.refreshNodes(this, false)
            if (AbTestConfig.showPayOnFreeExpired()) {
                NewPayActivity.start(this)
            }
        }
    }

    /**
     * Dismisses first, so the dialog is gone before the runnable starts the connect.
     */
    private fun dismissAndRun(dialog: Dialog?, runnable: Runnable) {
        dialog?.dismiss()
        runnable.run()
    }

    /** Picks a random usable node of the given country and connects to it. */
    private fun switchToCountry(countryAbbr: String?): Boolean {
        // Returns true when it handled the request: either a random usable node of that country is
        // connected, or, if none exists, a Stopped state is posted and the selection is cleared.
        // It returns false for an empty code, no selected node, the same country, or a missing
        // node list.
        if (!TextUtils.isEmpty(countryAbbr)) {
            if (NodeManager.selectedNode != null) {
                val current = NodeManager.selectedNode
                if (current?.country_abbr != countryAbbr) {
                    val isVip = AppContext.isVip()
                    val nodes = NodeRepository.nodeList
                    if (nodes != null) {
                        val candidates = nodes.filter { (isVip || it.vip == 0) && it.country_abbr == countryAbbr }
                        if (candidates.isNotEmpty()) {
                            val bean = candidates[AppContext.randomInt(candidates.size)]
                            connectBestNode(bean, NodeRepository.nodeList!!)
                            return true
                        }
                        Handler(Looper.getMainLooper()).post {
                            changeState(
                                BaseService.State.Stopped,
                                getString(R.string.connection_failed_please_try_again),
                                true,
                                ProxyInfo.nodeName,
                                ProxyInfo.nodeIp,
                                ProxyInfo.nodeIp
                            )
                        }
                        NodeManager.selectedNode = null
                        return true
                    }
                }
            }
        }
        return false
    }

    /**
     * On a true signal, queries purchases and refreshes the VIP state when the query answers.
     */
    private fun onCheckPurchases(check: Boolean?) {
        if (check == true) {
            BillingManager.getInstance().queryPurchases({ _, _ ->
                VipManager.refreshVip(this, true)
            }, null, false)
        }
    }

    /**
     * Buys the product directly when billing is connected, otherwise opens the pay page; both use
     * root "dl_click".
     */
    private fun onUpgradeClick(dialog: Dialog?) {
        dialog?.dismiss()
        com.google.firebase.l.b2(this, com.google.firebase.l.l0())
        if (BillingRepository.isConnected()) {
            BillingManager.launchBilling(this, BillingRepository.getInstance().productLiveData.value, "dl_click")
        } else {
            startActivity(NewPayActivity.newIntent(this).putExtra("extra_s_vip_root", "dl_click"))
        }
    }

    /**
     * Reports the node with its index in list (-1 if absent), marks it selectBest and selects it.
     * On the main thread it then sets select type "0" before a FIND_BEST connect.
     */
    private fun connectBestNode(bean: AccNodeBean, list: List<AccNodeBean>) {
        NodeSelector.onNodeSelected(bean, 0, list.indexOf(bean))
        bean.selectBest = true
        NodeManager.selectedNode = bean
        Handler(Looper.getMainLooper()).post {
            NodeManager.setSelectType("0")
            connectVpn(true, ConnectSource.FIND_BEST)
        }
    }

    /** Shows the "no time left" dialog when the free time is used up; returns whether it was shown. */
    @SuppressLint("SetTextI18n")
    private fun showNoLeftTimeDialog(): Boolean {
        // In count-limit mode with zero free connects, the dialog shows at once. Otherwise
        // time-limit mode is required, a tickInterval of 0 or less blocks the dialog, and it shows
        // only once elapsedRealtime exceeds limit seconds; for limit 3600 that means after
        // 3,600,000 ms since boot.
        if (!AbTestConfig.isCountLimitMode() || viewModel.freeCount != 0) {
            if (!AbTestConfig.isTimeLimitMode()) {
                return false
            }
            val tickInterval = (AppContext.app as? App)?.stateHolder?.freeTimeState?.value?.tickInterval ?: 1L
            if (tickInterval <= 0L) {
                return false
            }
            val elapsedRealtime = SystemClock.elapsedRealtime()
            val limit = (AppContext.app as? App)?.stateHolder?.freeTimeState?.value?.limit ?: 0L
            if (elapsedRealtime <= limit * 1000) {
                return false
            }
        }
        val result = DialogHelper.showBindingDialog(this, R.layout.dialog_has_no_left_time)
        val dialog = result.first
        com.google.firebase.l.b2(this, com.google.firebase.l.B1())
        val dialogBinding = result.second as? DialogNoLeftTimeBinding
        dialogBinding?.ivClose?.setOnClickListener {
            dialog?.dismiss()
        }
        dialogBinding?.flWatchVideo?.setOnClickListener {
            dialog?.dismiss()
            val eventName = com.google.firebase.l.Y()
            val loaded = if (AdStateHolder.rewardLoaded.value == true) "yes" else "no"
            com.google.firebase.l.b2(this, eventName, mapOf("loaded" to loaded))
            if (AdStateHolder.rewardLoaded.value == true) {
                showRewardAd()
            } else {
                loadRewardAd()
            }
        }
        val tipView = dialogBinding?.tvFreeTimeTip
        if (tipView != null) {
            // Minutes are rewardSeconds / 60, truncated, so 150 s shows 2.
            val minutes = (MainViewModel.freeTimeInfo.value?.rewardSeconds ?: 0L) / 60
            tipView.text = getString(R.string.watch_a_video_to_earn_smins_free_time, minutes)
        }
        dialogBinding?.flBuyVip?.setOnClickListener {
            dialog?.dismiss()
            com.google.firebase.l.b2(this, com.google.firebase.l.J())
            startActivity(NewPayActivity.newIntent(this).putExtra("extra_s_vip_root", "free_time_popup"))
        }
        val rewardStateObserver: (Boolean?) -> Unit = { updateRewardAdViews(dialogBinding) }
        val loadingObserver = Observer<Boolean?> { rewardStateObserver(it) }
        val loadedObserver = Observer<Boolean?> { rewardStateObserver(it) }
        // Both observers are removed when the dialog is dismissed, so repeated dialogs do not
        // leave observers updating stale views.
        AdStateHolder.rewardLoading.observe(this, loadingObserver)
        AdStateHolder.rewardLoaded.observe(this, loadedObserver)
        dialog?.setOnDismissListener {
            AdStateHolder.rewardLoaded.removeObserver(loadedObserver)
            AdStateHolder.rewardLoading.removeObserver(loadingObserver)
        }
        return true
    }

    private fun onFreeTimeInfoChanged(info: FreeTimeInfo?) {
        if (info != null) {
            updateFreeTimeUi()
        }
    }

    /**
     * Hides the crown for VIP users and refreshes the free-time, VIP and ad views. It then hides
     * the home native ad for VIP users or shows it 500 ms later for others, and finally redraws
     * the high-speed section.
     */
    private fun onVipStateChanged() {
        val item = binding.toolbar.menu?.findItem(R.id.menu_vip)
        item?.isVisible = !AppContext.isVip()
        updateFreeTimeUi()
        updateVipUi()
        updateAdVisibility()
        if (AppContext.isVip()) {
            MainHandler.post {
                AdFactory.getNativeAd(AdConfigState.homeNativeKey)?.hide(binding.flHomeNativeBottomAd)
            }
        } else {
            MainHandler.postDelayed({
                AdFactory.getNativeAd(AdConfigState.homeNativeKey)
                    ?.show(this, binding.flHomeNativeBottomAd) { onHomeNativeAdLoaded(it) }
            }, 500L)
        }
        updateHighSpeedUi()
    }

    /** Shows the connect interstitial if one is configured, otherwise connects right away. */
    private fun showConnectInterstitial() {
        // A configured interstitial with a positive load timeout starts a countdown of that
        // length, whose finish calls doConnect, and shows the ad; a 5000 ms timeout connects 5 s
        // later. Otherwise doConnect runs at once.
        val loadInfo = AdLoaderFactory.findLoadInfo(AdConfigState.interstitialKey)
        val timeout = loadInfo?.loadTimeout ?: 0L
        if (AdConfigState.showCount.get() > 0 && timeout > 0L) {
            count.set(1)
            val timer = object : CountDownTimer(timeout, 1000L) {
                override fun onTick(millisUntilFinished: Long) = Unit

                override fun onFinish() {
                    doConnect()
                }
            }
            adTimer = timer
            timer.start()
            AdFactory.getInterstitialAd(AdConfigState.interstitialKey).show(this, true)
        } else {
            doConnect()
        }
    }

    /**
     * Shown only with high speed enabled. The orange tint and the base-mode label mark the free
     * speed, and the yellow rings apply only while connected.
     */
    private fun showUpgradeHighSpeed() {
        if (!AbTestConfig.isHighSpeedEnabled()) {
            return
        }
        resetSpeedViews()
        binding.tvHighSpeed.text = getString(R.string.upgrade_to_high_speed_mode)
        binding.tvHighSpeed.isSelected = true
        binding.cardHighSpeedButton.visibility = View.VISIBLE
        binding.llHighSpeedMode.visibility = View.GONE
        binding.llSpeed.backgroundTintList =
            ColorStateList.valueOf(ContextColors.getColor(this, R.color.color_FF974A))
        binding.tvSpeedBaseMode.visibility = View.VISIBLE
        if (connectionState == BaseService.State.Connected) {
            binding.llSpeed.visibility = View.VISIBLE
            binding.ivOuterRing.setBackgroundResource(R.drawable.outter_ring_yellow)
            binding.ivState.setBackgroundResource(R.drawable.state_connected_yellow)
        }
    }

    /**
     * Shows the remaining high-speed time and the keep label.
     */
    private fun showKeepHighSpeed() {
        refreshRemainingTime()
        resetSpeedViews()
        binding.tvHighSpeedTime.text = formatDuration(MainViewModel.remainingTime)
        binding.tvHighSpeed.text = getString(R.string.keep_high_speed_mode)
        binding.tvHighSpeed.isSelected = true
        val currentTimeMillis = System.currentTimeMillis()
        // The high speed entry stays visible for one day after it was started
        if (currentTimeMillis < DateHelper.addDays(AppContext.highSpeedStartTime ?: 0L, 1).time) {
            binding.llHighSpeedMode.visibility = View.VISIBLE
            binding.cardHighSpeedButton.visibility = View.VISIBLE
        } else {
            binding.llHighSpeedMode.visibility = View.GONE
            binding.cardHighSpeedButton.visibility = View.GONE
        }
    }

    /**
     * Returns to the green tint and hides all high-speed entries.
     */
    private fun hideHighSpeed() {
        restoreSpeedUi()
        binding.cardHighSpeedButton.visibility = View.GONE
        binding.llHighSpeedMode.visibility = View.GONE
        binding.llSpeed.backgroundTintList =
            ColorStateList.valueOf(ContextColors.getColor(this, R.color.color_15CEA9))
        binding.tvSpeedBaseMode.visibility = View.GONE
    }

    /**
     * Preloads ads, then sets up home ads, the connect UI, nodes and listeners in that order.
     */
    private fun onAdConfigReady() {
        AdFactory.preload(AppContext.app) { }
        setupHomeAds()
        updateConnectUi()
        setupNodes()
        setupListeners()
    }

    /**
     * Non-VIP users with high speed enabled see the keep or upgrade view, depending on
     * isHighSpeedMode; VIP users or a disabled flag hide the section.
     */
    private fun updateHighSpeedUi() {
        if (!AppContext.isVip() && AbTestConfig.isHighSpeedEnabled()) {
            binding.tvHighSpeedFreeTryTag.visibility =
                if (ColdLaunchConfig.showFreeTryTag()) View.VISIBLE else View.GONE
            if (isHighSpeedMode()) {
                showKeepHighSpeed()
            } else {
                showUpgradeHighSpeed()
            }
        } else {
            hideHighSpeed()
        }
    }

    /**
     * Stops a running connection only for a free node (vip < 1, or no node), then clears the
     * selection; the node list reload is skipped when keepNodes is true.
     */
    private fun clearSelectedNode(keepNodes: Boolean) {
        if (connectionState.canStop) {
            val vip = NodeManager.selectedNode?.vip ?: 0
            if (vip < 1) {
                com.github.shadowsocks.Core.stopService()
            }
        }
        NodeManager.selectedNode = null
        if (!keepNodes) {
            viewModel.reloadNodes()
        }
    }
    private var isClicked = false

    /**
     * Turns ring rotation into a percentage, using a divisor that grows as progress rises so the
     * bar slows down. At progress 20 the divisor is 30, so rotation 900 gives 30. At 50 it is
     * 33.3, so 2000 gives 60. At 92 it is 150, so 14400 gives 96. Lower results are ignored, so
     * this method does not lower the bar.
     */
    private fun updateConnectingProgress(rotation: Float) {
        binding.ivConnectOuter.rotation = rotation
        binding.ivConnectInner.rotation = rotation
        val progress = (rotation / (if (binding.pbConnect.progress < 30) 30f
        else if (binding.pbConnect.progress < 60) binding.pbConnect.progress / 1.5f
        else if (binding.pbConnect.progress < 90) 45f
        else if (binding.pbConnect.progress < 95) 150f else 300f)).toInt()
        if (progress > binding.pbConnect.progress) {
            binding.pbConnect.progress = progress
            binding.tvProgress.text = "$progress%"
        }
    }

    /**
     * lastShownTime has three meanings: 0 for no countdown, -1 for a finished countdown, and any
     * other value for the deadline in ms. The button is disabled without free-time info, disabled
     * with a seconds label during the countdown, and enabled with the reward minutes otherwise.
     */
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
            if (AdStateHolder.lastShownTime == 0L) {
                AdStateHolder.lastShownTime = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(10L)
            }
        }
        if (rewarded) {
            AdStateHolder.lastShownTime = 0L
        }
        // Rounds to the nearest second. A deadline 3400 ms away gives 3900 / 1000 = 3; a deadline
        // 2000 ms past gives -1500 / 1000 = -1, which marks the countdown finished.
        val seconds = ((AdStateHolder.lastShownTime - System.currentTimeMillis() + 500) / 1000).toInt()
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
            // The boost ad is loaded when the countdown first shows 10, unless skipPreload is set.
            if (seconds == 10 && !skipPreload) {
                AdFactory.getAd(AdPlacement.AD_R_BOOST_SPEED).load()
            }
            // At 0 s the finished marker is set 300 ms later, so the next refresh enables the
            // button.
            if (seconds == 0) {
                MainHandler.postDelayed({ AdStateHolder.lastShownTime = -1L }, 300L)
            }
        } else {
            layout?.isEnabled = true
            layout?.children?.forEach { it.isEnabled = true }
            view?.isEnabled = true
            view?.text = getString(
                if (showMinutes) R.string.s_mins else R.string.get_free_time_smins,
                freeTime.getRewardSeconds() / 60
            )
            if (!rewarded && !skipPreload) {
                AdFactory.getAd(AdPlacement.AD_R_BOOST_SPEED).load()
            }
        }
    }

    /**
     * Preloads ads unless an AdActivity is on top, clears the pending event, and shows the consent
     * form if needed. After a successful form, the consent status is stored and the bottom, boost
     * and filter ads reload.
     */
    private fun requestConsent(source: String) {
        val application = AppContext.getApplication()
        val app = application as? AdApp
        if (app?.getTopActivity() !is AdActivity) {
            AdFactory.preload(AppContext.getApplication()) {}
        }
        MainEvents.getPendingEvent().value = null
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
     * With high speed enabled, this is the complement of isFreeTimeActive; with it disabled, both
     * are false.
     */
    private fun isFreeTimeExhausted(): Boolean {
        // 高速模式开启且剩余时间已用完
        return AbTestConfig.isHighSpeedEnabled() && MainViewModel.getHighSpeedSeconds() <= 0
    }

    /**
     * INVISIBLE keeps the timer's space in the layout while it is hidden.
     */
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

    /**
     * Saves the selected node and merges node extras into the region bean when they carry download
     * or login data. It sets the bean's package and app name ("-" when none), stores outInfo as
     * configUrl, and passes it to setSelectedNode. It returns true on every path.
     */
    private fun setConfigUrl(extra: NodeExtraBean?): Boolean {
        val selectedExtra = NodeManager.getSelectedNode()
        if (selectedExtra != null) {
            NodeManager.saveExtraNode(selectedExtra)
        }
        val reginBean: ReginBean = viewModel.getReginBean()
        if (extra != null && (extra.download != null || extra.login != null)) {
            viewModel.applyNodeExtra(extra, reginBean)
        }
        val accNodeBean = NodeManager.getSelectedNode()
        if (accNodeBean != null) {
            val app = accNodeBean.app
            if (app != null) {
                val pkg = app.pkg
                if (pkg != null) browserPackage = pkg
            }
        }
        reginBean.pkgName = browserPackage
        reginBean.appName = NodeManager.getSelectedNode()?.app?.pkg ?: "-"
        configUrl = reginBean.outInfo
        setSelectedNode(configUrl)
        return true
    }

    /**
     * When full screen, sets the first tab image's top margin to the status bar height plus
     * navigation_origin_margin_top through runTask.
     */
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

    /**
     * Per-package key in the sp_node_cache store; the result is null when nothing is cached.
     */
    private fun getCachedDomain(): String? {
        return PrefsStore.get(this, "sp_node_cache")
            .getString("sp_node_cache_domain_$packageName", null)
    }

    /**
     * The drawer's get-VIP row hides for VIP users when renewal is off or hidden by config. Its
     * title reads renew only when autoRenewing is explicitly false. The bottom view and the title
     * colour follow the VIP state.
     */
    private fun updateVipMenu2() {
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

    /**
     * VpnService.prepare returns null when permission is already granted, so the connect starts at
     * once. Otherwise the system dialog opens with request code 1, which onActivityResult handles.
     * If no activity can handle the intent, a Stopped state naming the component is posted.
     */
    private fun requestVpnPermission() {
        val intent = VpnService.prepare(this)
        if (intent != null) {
            val activities = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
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

    /**
     * Examples: 125000 ms shows "02:05", and 2 days 3 hours shows "02 03:00:00", with the day
     * count inserted as a quoted literal. The GMT zone makes Date(duration) format as a duration
     * instead of a local clock time.
     */
    private fun updateTimerDisplay() {
        // 计算当前时间与连接开始时间的差值
        val timeConsumption = System.currentTimeMillis() - NodeManager.getConnectTime()

        // 检查时间是否在合理范围内（0 ~ 360 天）
        if (timeConsumption > 0L && timeConsumption < 31104000000L) {
            // 根据时间跨度动态调整日期格式
            val simpleDateFormat = SimpleDateFormat(
                if (timeConsumption < 3600000L) "mm:ss"
                else if (timeConsumption <= 86400000L) "HH:mm:ss"
                else if (timeConsumption < 2592000000L) "'" + String.format(Locale.US, "%02d", timeConsumption / 86400000L) + "' HH:mm:ss"
                else "MM-dd HH:mm:ss",
                Locale.US
            )
            simpleDateFormat.timeZone = TimeZone.getTimeZone("GMT")
            binding.tvConnectTime.text = simpleDateFormat.format(Date(timeConsumption))

            // 高速模式剩余时间
            if (AbTestConfig.isHighSpeedEnabled()) {
                // High-speed remaining time is highSpeedSeconds minus elapsed seconds, so 600 −
                // 125 = 475 shows "07m55s"; below zero, formatDuration also switches to the
                // upgrade view.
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

    /**
     * The bottom native ad is shown 600 ms later only for users who are not ad-free and when no
     * survey content or survey container occupies the slot; otherwise the slot is emptied and
     * hidden.
     */
    private fun updateAdContainer() {
        val adFree = AdFreeChecker.isAdFree(this)
        val surveyInfo = AppContext.getSurveyInfo().value
        // 有其他内容占用底部位置时不加载原生广告
        val occupied = (surveyInfo != null && !surveyInfo.isClosed()
                && !TextUtils.isEmpty(AppContext.getSurveyInfo().value?.getContent()))
                || adContainer?.visibility == View.VISIBLE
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

    /**
     * Loads the free-time info, and with high speed the session, when missing. Before the session
     * starts, and while not connected, the text shows remainingSeconds. Afterwards it shows
     * endTime minus the current ceiling of elapsed seconds, so 1901 − 1001 = 900 gives "00:15:00".
     */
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

    /**
     * From API 33 notifications need a runtime permission. The request is posted 1 s later, only
     * if notifications are off and more than 3 days have passed since install.
     */
    private fun checkNotificationPermission(activity: Activity) {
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

    /**
     * Each call posts onTimerTick 1 s later and refreshes the timer and free-time texts at once.
     * onDestroy removes the handler's callbacks, which stops pending ticks. The boost button is
     * redrawn, with skipPreload true, only while a countdown is pending or the button is disabled.
     */
    private fun startPeriodicUpdates() {
        if (handler == null) {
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
    private var triggeredPermissionPage = false
    private var resumed = false
    lateinit var data: String

    private fun displayAdResult(model: Pair<Dialog?, ViewDataBinding?>) {
        DialogAdRegistry.get(AdConfigState.placement()).show(model, this, AdConfigState.placement())
    }

    /**
     * Requests POST_NOTIFICATIONS only while resumed, and records the request time. Permission
     * results arrive in onRequestPermissionsResult, so code 4 here does not meet the survey's code
     * 4 in onActivityResult.
     */
    private fun requestNotificationPermission(activity: Activity) {
        if (this.resumed) {
            if (AppLog.isEnabled()) {
                AppLog.log("MainActivity", "v33,2023/8/23,onResume,mResumed:" + this.resumed)
            }
            AppContext.setNotificationRequestTime(System.currentTimeMillis())
            ActivityCompat.requestPermissions(activity, arrayOf("android.permission.POST_NOTIFICATIONS"), 4)
        }
    }

    private fun runHomeUiRefresh() {
        refreshHomeUi()
    }

    // Forced requests are throttled: 5 s apart while resumed, 60 s otherwise.
    private fun maybeShowBoostAd(forceShow: Boolean = false) {
        // Example: while resumed, a forced call 3 s after the last one returns early; while not
        // resumed, the gap must reach 60 s. Non-forced calls neither check nor update the time.
        if (forceShow && System.currentTimeMillis() - AdStateHolder.getLastBoostAdTime() < if (resumed) TimeUnit.SECONDS.toMillis(5) else TimeUnit.SECONDS.toMillis(60)) {
            return
        }
        if (forceShow) {
            AdStateHolder.setLastBoostAdTime(System.currentTimeMillis())
        }
        if (AbTestConfig.isBoostEnabled()) {
            AdFactory.get(AdType.AD_R_BOOST_SPEED).preload()
        }
    }

    /**
     * Any non-null state rewrites the free-time text from remainingTime() as minutes and seconds.
     */
    private fun updateTrafficText(defaultValue: FreeTimeState?) {
        if (defaultValue != null) {
            binding.tvFreeTime.text = formatDuration(viewModel.remainingTime())
        }
    }

    /**
     * The card hides in three cases: the VIP is expired and billing is not ready or the hide
     * switch is set, the simple-mode upgrade flow is active, or boost is enabled. Its label is
     * renew for an expired VIP, upgrade after a used trial, and free trial otherwise.
     */
    private fun updateUpgradeCard() {
        val isVipUser = AppContext.isVipExpired() && (!BillingRepository.isReady() || AppContext.isEnabled("true to hide home renew vip button")) || shouldShowVipUpgrade() || AbTestConfig.isBoostEnabled()
        binding.cardUpgradeToPremium.isVisible = !isVipUser
        binding.tvUpgrade.setText(when {
            AppContext.isVipExpired() -> R.string.renew_you_vip
            AppContext.isTrialUsed() -> R.string.upgrade_to_vip
            else -> R.string.try_vip_free
        })
    }

    fun setHandler(handler: Handler?) {
        this.handler = handler
    }
    /**
     * Together with setPendingPage, this arms the Stopped branch of changeState to open
     * openRewardPage once.
     */
    fun setPendingConnect(mResumed: Boolean) {
        this.guideShown = mResumed
    }
    fun setPendingPage(type: ConnectSource?) {
        this.lastToggleType = type
    }

    /**
     * Lets handleIntent replay a result through onActivityResult.
     */
    public fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        onActivityResult(requestCode, resultCode, data)
    }

    fun getHandler(): Handler? {
        return handler
    }

    /**
     * Anchored to binding.snackbar with LENGTH_LONG; changeState uses it for service error
     * messages.
     */
    fun makeSnackbar(text: CharSequence = "") = Snackbar.make(this.binding.snackbar, text, Snackbar.LENGTH_LONG)

    override fun onAdClosed() {
        this.adCounter.set(0)
    }

    /**
     * changeState does not record Idle as NodeManager's last state, so a later Connected can still
     * tell it is a reconnection.
     */
    override fun onServiceDisconnected() {
        dispatchChangeState(BaseService.State.Idle)
    }

    fun isStarted(): Boolean {
        return isStarted
    }

    fun getConnectionState(): BaseService.State {
        return connectionState
    }

    /**
     * Rebinds after the service dies; this callback fires because the connection listens for
     * death.
     */
    override fun onBinderDied() {
        connection.disconnect(this)
        connection.connect(this, this)
    }

    /**
     * Every touch posts onUserTouch, removes the finger guide and the touch tip, and marks
     * TouchState; super still receives the event.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        this.binding.snackbar.post { onUserTouch() }
        if (binding.ivFinger.isVisible) {
            binding.ivFinger.clearAnimation()
            l.b2(this, l.C0())
            binding.ivFinger.isVisible = false
        }
        if (binding.touchTip.visibility == View.VISIBLE) {
            binding.touchTip.visibility = View.GONE
        }
        TouchState.setTouched(true)
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Account-related keys refresh account info 500 ms later; the ad SDK init key posts
     * onAdSdkInitialized to the main thread.
     */
    override fun onEvent(key: String) {
        if (key == ConfigKeys.userInfoKey() || key == ConfigKeys.vipInfoKey() || key == ConfigKeys.timeInfoKey()) {
            MainHandler.postDelayed({ refreshAccountInfo() }, 500L)
        } else if (key == "ad_sdk_init_success") {
            MainHandler.post { onAdSdkInitialized() }
        }
    }

    override fun onAdFailed() {
        this.adCounter.set(0)
    }

    /**
     * Read-and-clear: a true value is returned once, and later calls return false until it is set
     * again.
     */
    override fun hasTriggerPermissionPage(): Boolean {
        val triggered = triggeredPermissionPage
        triggeredPermissionPage = false
        if (AppLog.isEnabled()) {
            AppLog.log("MainActivity", "v26,1,2023/7/4,hasTriggerPermissionPage,it:$triggered")
        }
        return triggered
    }

    override fun getIdentifier(): String {
        return BaseService.a.MainPage.name
    }

    /**
     * Reacts to two preference keys: a serviceMode change rebinds the service connection, and a
     * lastNodeId change posts onLastNodeChanged.
     */
    override fun n(store: androidx.preference.PreferenceDataStore, key: String?) {
        if (key == "serviceMode") {
            connection.disconnect(this)
            connection.connect(this, this)
        } else if (key == "lastNodeId") {
            MainHandler.post { onLastNodeChanged() }
        }
    }

    /**
     * Routes results by request code: 2 is the location page, handled only for RESULT_OK (-1); 4
     * is the survey page; 1 is the VPN permission. Other codes, including 2 with any other result,
     * go to super.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 2 && resultCode == -1) {
            if (data?.getBooleanExtra("disconnect", false) == true) {
                if (connectionState.canStop) {
                    com.github.shadowsocks.Core.stopService()
                }
            } else if (data?.getBooleanExtra("connect", false) == true) {
                // When the service can stop, it is stopped, and guideShown with SELECT makes the
                // Stopped branch open openRewardPage; otherwise a SELECT connect starts directly.
                if (connectionState.canStop) {
                    com.github.shadowsocks.Core.stopService()
                    guideShown = true
                    lastToggleType = ConnectSource.SELECT
                } else {
                    handleConnectClick(false, ConnectSource.SELECT, null)
                }
            } else if (data?.getBooleanExtra("extra_b_show_guide", false) == true) {
                showGuide()
            }
        } else if (requestCode == 4) {
            l.b2(this, l.V0(), l.v(AppContext.vipStatus().value as UserStatus?))
        } else if (requestCode != 1) {
            super.onActivityResult(requestCode, resultCode, data)
        } else {
            if (resultCode == -1) {
                // A requested mode of 1 is copied into the current mode before connecting.
                if (AdConfigState.requestedMode().get() == 1) {
                    AdConfigState.currentMode().set(AdConfigState.requestedMode().get())
                }
                l.b2(this, l.u1())
                startConnecting()
            } else {
                l.b2(this, l.t1())
                // With the tips flag on, the guide flag is read and cleared, and the dialog shows
                // unless it was set; otherwise a snackbar appears. The state becomes Stopped with
                // the denial message in both cases.
                if (AbTestConfig.isVpnTipsEnabled() && !guideConfirmed.getAndSet(false)) {
                    l.b2(this, l.K1())
                    val model: Pair<Dialog?, ViewDataBinding?> = DialogHelper.createDialog(this, R.layout.dialog_vpn_dialog_tips)
                    val tips = model.second as? DialogVpnDialogTipsBinding
                    val dialog = model.first
                    dialog?.setCancelable(false)
                    dialog?.setCanceledOnTouchOutside(false)
                    tips?.tvOk?.setOnClickListener { view -> onVpnTipsConfirmClick(dialog, view) }
                } else {
                    val snackbar = makeSnackbar()
                    snackbar.setText(R.string.vpn_permission_denied)
                    snackbar.show()
                }
                dispatchChangeState(BaseService.State.Stopped, getString(R.string.vpn_permission_denied))
                CrashLogger.log(6, "MainActivity", "Failed to start VpnService from onActivityResult: $data")
            }
        }
    }

    /**
     * While either force-guide overlay is visible, Back moves the task to the background instead
     * of leaving. Otherwise, if drawer.A(8388611) is true, drawer.f() runs in place of the default
     * Back handling.
     */
    override fun onBackPressed() {
        if (!binding.hclHomeForceGuidePro.isVisible && !binding.hclHomeForceGuide2Pro.isVisible) {
            // 8388611 is Gravity.START
            if (binding.drawer.A(8388611)) {
                binding.drawer.f()
            } else {
                super.onBackPressed()
            }
            return
        }
        moveTaskToBack(true)
    }

    /**
     * Each click first calls drawer.f(), then routes by id. For expired VIP users the get-VIP row
     * renews, through billing when it is ready and through openRenewPage otherwise; other users
     * open the pay page with root "get_vip".
     */
    override fun onClick(v: View?) {
        binding.drawer.f()
        when (v?.id) {
            R.id.filter -> startActivity(Intent(this, FilterActivity::class.java))
            R.id.textViewWebFilter -> startActivity(Intent(this, BlockedOnlyActivity::class.java))
            R.id.menu_get_vip -> {
                if (AppContext.isVipExpired()) {
                    if (BillingRepository.isReady()) {
                        l.b2(this, l.U())
                        BillingManager.launchPurchase(this, BillingRepository.renewProduct().productId(), "menu_renew")
                    } else {
                        openRenewPage()
                    }
                } else {
                    l.b2(this, l.T())
                    startActivity(NewPayActivity.newIntent(this).putExtra("extra_s_vip_root", "get_vip"))
                }
            }
            R.id.settings -> startActivity(Intent(this, SettingsActivity::class.java))
            R.id.account_info -> startActivity(Intent(this, AccountInfoActivity::class.java))
            R.id.textViewShare -> startActivity(Intent.createChooser(viewModel.shareIntent(this), getString(R.string.settings_share_os)))
            R.id.feedback_and_support -> startActivity(Intent(this, FeedbackAndSupportActivity::class.java))
        }
    }

    private var isInitialized = false
    private var isDialogShowing = false
    private var headerView: View? = null
    private var titleText: TextView? = null
    private var tipsView: View? = null
    private var isGuideShown = false
    lateinit var sourceName: String
    private var isAdLoading = false
    private var isSurveyShown = false
    private var firstTask: HomeTask? = null
    private var secondTask: HomeTask? = null
    private var lastClickTime = -1L
    private var pageIndex = 1
    private val lazyHolder: com.calsatra.android.jb.h
    private val frameListener: (NodeExtraBean) -> Unit

    /**
     * Setup order matters. The view model exists before anything uses it, and the window flags for
     * the Pro start guide are added before setContentView. An Idle state is dispatched before
     * binding, so the UI starts idle until onServiceConnected reports the real state.
     */
    @SuppressLint("CommitPrefEdits")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (AppLog.isEnabled())
            AppLog.debug("MainActivity", "v33,2023/8/14,onCreate,refer:" + intent?.getStringExtra("refer"))

        viewModel = ViewModelProvider(this).get(MainViewModel::class.java)
        val application = AppContext.getApp()
        if (application is App) {
            // The application holds the view model only weakly, so it does not keep the view model
            // alive.
            application.setMainViewModel(WeakReference(viewModel))
        }

        if (l.k1() == intent?.getStringExtra("refer"))
            l.c2(this, l.X())
        instance = this

        // The Pro start guide mode applies to first-launch non-VIP users who have not seen it,
        // with the flag on.
        foreground = (AbTestConfig.isProGuideEnabled() && AppContext.isFirstLaunch(this) && !AppContext.isVip()
                && !PrefsStore.getInstance().getBoolean("B_HAS_SHOW_PRO_START_GUIDE", false))

        if (foreground) {
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN)
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        }

        binding = DataBindingUtil.setContentView(this, R.layout.activity_main_os)

        androidx.core.view.ViewCompat.setOnApplyWindowInsetsListener(binding.mainContainer, com.github.shadowsocks.widget.a)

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

        // Binds each drawer row; account_info appears twice in the list, so its setup runs twice.
        for (i in 0 until 8) {
            bindMenuItem(menuItem[i])
        }

        binding.toolbar.setNavigationIcon(R.drawable.icon_navigation_menu2)
        binding.toolbar.setNavigationOnClickListener { openDrawer(this, it) }
        binding.toolbar.title = getString(R.string.app_name)
        binding.toolbar.inflateMenu(R.menu.menu_home_page)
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
        androidx.core.view.ViewCompat.setOnApplyWindowInsetsListener(binding.fab) { view, insets -> applyWindowInsets2(view, insets) }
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

        // Without save-last-server, a connected service marks the current node as selectBest.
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
        // getAndSet consumes the pending disconnect. didDisconnect is set even when the policy
        // refuses the stop, which still blocks the auto-connect below.
        if (NodeManager.getPendingDisconnect().getAndSet(false)) {
            if (NodeManager.getDisconnectPolicy().canDisconnect()) {
                if (AppLog.isEnabled()) AppLog.debug(
                    "SETTING-LOG-V8",
                    "onCreate ,pending disconnect,pendingDisconnect is true and can disconnect "
                )
                com.github.shadowsocks.Core.stopService()
            }
            didDisconnect = true
        }

        // The flag is cleared before posting so the delayed auto-connect runs once per request.
        if (NodeManager.getNeedAutoConnect() == true && !didDisconnect) {
            NodeManager.setNeedAutoConnect(false)
            MainHandler.postDelayed({ delayedAutoConnect(this) }, 500L)
        }

        getSharedPreferences(packageName, MODE_PRIVATE).edit()
            .putBoolean("guide_viewed", true).apply()

        ConfigManager.getInstance().refresh()

        // countTime is about one day in ms (86,400,000), measured from now.
        val startTime = TimeUtils.addDays(System.currentTimeMillis(), 1).time
        val countTime = startTime - System.currentTimeMillis()
        countDownTimer2?.cancel()
        countDownTimer2 = NotConnectedTimer(countTime, this).apply { start() }

        setupViews()
        setupAds()

        // These observers are tied to the activity's lifecycle.
        viewModel.getVipState().observe(this) { refreshUi(this, it) }
        AppContext.getSurveyData().observe(this) { showSurvey(this, it) }
        AdStatus.getLoaded()
            .observe(this) { onAdReadyChanged(this, it) }
        BillingManager.getPurchaseState()
            .observe(this) { queryPurchases(this, it) }
        BillingManager.getSubscriptionState()
            .observe(this) { onSubscriptionChanged(this, it) }
        MainViewModel.getEvents().observe(this) { onViewModelEvent(this, it) }

        // Starts the per-second refresh loop before the launch intent is handled.
        startPeriodicUpdates()
        handleIncomingIntent(intent)
    }

    /**
     * Undoes onCreate: clears the static instance, unregisters listeners, unbinds the service, and
     * removes handler callbacks so the tick loop stops. It also releases the app-open ad and
     * cancels the one-day timer.
     */
    override fun onDestroy() {
        super.onDestroy()

        if (AppLog.isEnabled()) AppLog.debug("MainActivity", "V51,,V55,,2023/9/25,onDestroy")

        instance = null
        NodeManager.getListenerRegistry().unregister(this)
        AppContext.removeListener(this)
        AsyncRunner.runSafely {
            connection.disconnect(this)
        }
        handler?.removeCallbacksAndMessages(null)
        handler = null
        releaseAppOpenAd()
        countDownTimer2?.cancel()
    }

    /**
     * A fast click is consumed with true and does nothing else. Logged-in users open the pay page
     * with root "crown", and others go to startWithSource(this, 4). Other items return false.
     */
    override fun onMenuItemClick(item: MenuItem): Boolean {
        var handled = false
        when (item.itemId) {
            R.id.menu_vip -> {
                if (TimeUtils.isFastClick()) {
                    return true
                }
                l.c2(this, l.A0())
                fun action() {
                    startActivity(NewPayActivity.createIntent(this).putExtra("extra_s_vip_root", "crown"))
                }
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

    /**
     * onNewIntent does not replace getIntent unless setIntent is called, so this code reads the
     * new intent only from the parameter. An exit extra calls finish, and handleIncomingIntent
     * still runs afterwards.
     */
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
            if (intent.getBooleanExtra("exit", false)) {
                finish()
            }
            handleIncomingIntent(intent)
        }
    }

    private fun isFeatureEnabled(): Boolean {
        return false
    }

    /**
     * Clears adShownOnce, so LiveData-driven interstitials wait for the next resume.
     */
    override fun onPause() {
        super.onPause()
        adShownOnce = false
    }

    /**
     * Runs on every resume. It reloads DNS info and nodes when missing, and refreshes menus, ads,
     * purchases and tips. It also registers frameListener and shows an interstitial if one is
     * loaded.
     */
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

        if (AdStatus.getLoaded().value == true) {
            showInterstitialAd("onResume")
        }

        updateHighSpeedUi()
    }

    /**
     * With a positive bandwidthTimeout, the service sends traffic updates at that interval while
     * started; onStop sets it to 0 to end them.
     */
    override fun onStart() {
        super.onStart()
        connection.bandwidthTimeout = 500L
    }

    override fun onStop() {
        if (AppLog.isEnabled()) AppLog.debug("MainActivity","V51,,V55,,2023/9/25,onStop,isFinishing:$isFinishing")
        connection.bandwidthTimeout = 0L
        super.onStop()
    }

    /**
     * The numeric state indexes BaseService.State; a RemoteException while reading it falls back
     * to Idle.
     */
    override fun onServiceConnected(service: IShadowsocksService) {
        val state = try {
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

    /**
     * state is an ordinal of BaseService.State, forwarded with msg.
     */
    override fun stateChanged(state: Int, profileName: String?, msg: String?) {
        dispatchChangeState(BaseService.State.values()[state], msg)
    }

    /**
     * Shows q() as upload speed and d() as download speed, each through Formatter.formatFileSize,
     * and stores v() + k() as the traffic total.
     */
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
}

