/*
 * Runs the app's launch screen. On creation it records any deep link and handles a notification
 * payload, then either shows an agreement fragment or starts the cold-launch pipeline. That
 * pipeline prefetches offers and starts attribution and analytics, and once
 * ConnectStateHolder.disconnectChannel completes it sets up storage, billing queries and node and
 * SDK fetches. onStart, or acceptance of the agreement, starts a countdown in SplashViewModel and
 * the ad load in SplashAdController. Countdown ticks update the message text; the countdown's end,
 * the ad callback or enterMain lead to performNavigation, which hands off to SplashNavigator
 * unless priorityList is set.
 */
package com.calsatra.android.ui.activity

import com.galtenor.kxqp.util.DynamicInfoUtil
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.activity.viewModels
import androidx.annotation.WorkerThread
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import com.galtenor.kxqp.util.LogUtil
import com.github.shadowsocks.preference.DataStore
import com.landerex.App
import com.quick.sdk.domain.strategy.v2.probe.BestIpProbeManager
import com.calsatra.admobad.AdDataStore
import com.calsatra.android.R
import com.calsatra.android.ads.AdSdkFactory
import com.calsatra.android.ads3.ThemedActivity
import com.calsatra.android.ads5.BillingManager
import com.calsatra.android.ads5.SplashLauncher
import com.calsatra.android.agreement.AgreementFragment
import com.calsatra.android.agreement.PromotionChecker
import com.calsatra.android.analytics3.Analytics
import com.calsatra.android.attribution.TenjinManager
import com.calsatra.android.attribution2.AttributionInitializer
import com.calsatra.android.billing2.ProductOfferCache
import com.calsatra.android.billing2.SkuDetailsUtil
import com.calsatra.android.databinding.FragmentHostBinding
import com.calsatra.android.extension.assertContext
import com.calsatra.android.extension.isActivityFinished
import com.calsatra.android.extension.orDefault
import com.calsatra.android.privacy.PrivacyHelper
import com.calsatra.android.startup3.AppDispatchers
import com.calsatra.android.startup3.TaskQueue
import com.calsatra.android.store.DataStore2
import com.calsatra.android.store.SessionInfo
import com.calsatra.android.ui3.BaseActivity
import com.calsatra.android.utils2.ActivityNames
import com.calsatra.android.utils2.ConnectStateHolder
import com.calsatra.android.utils2.PhoneInfoSyncHelper
import com.calsatra.android.utils2.PushHandler
import com.calsatra.android.viewmodel.SplashViewModel
import com.calsatra.android.viewmodel3.PromotionStateViewModel
import com.calsatra.android.viewmodel3.PromotionViewModel
import dagger.hilt.android.AndroidEntryPoint
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

@AndroidEntryPoint
class Splash2Activity : Hilt_Splash2Activity(), ThemedActivity {

    private val configViewModel: PromotionStateViewModel by viewModels()
    private val agreementViewModel: PromotionViewModel by viewModels()
    private val splashViewModel: SplashViewModel by viewModels()

    /**
     * Built on first use; the navigator below takes this checker, so both share the same two
     * promotion view models.
     */
    private val navigationHelper by lazy {
        PromotionChecker(this, configViewModel, agreementViewModel)
    }
    private val pipelineHelper by lazy {
        SplashNavigator(this, navigationHelper, configViewModel, agreementViewModel)
    }
    /**
     * The callback lets the ad controller take over timing. onStart cancels the splash countdown
     * so it cannot navigate while the ad runs. showAd routes through performNavigation, so the
     * priorityList check still applies.
     */
    private val adHelper by lazy {
        SplashAdController(this, object : SplashAdController.AdCallback {
            override fun onStart() {
                splashViewModel.cancelCountdown()
            }

            override suspend fun showAd(fromShowAd: Boolean) {
                performNavigation(fromShowAd)
            }
        })
    }

    /**
     * Stays null when onCreate returns early for a notification splash. Every later binding?.
     * access is then a no-op.
     */
    private var binding: FragmentHostBinding? = null
    /**
     * Set while the agreement fragment is showing, so that onStart does not start the countdown
     * before the user accepts.
     */
    private var agreementPending: Boolean = false
    private var hasNotificationsExtra: Boolean = false
    /**
     * Monotonic timestamp from SystemClock.elapsedRealtime at cold launch. It is passed to the
     * navigator, unlike SessionInfo's wall-clock start time.
     */
    private var launchStartTime: Long = 0
    private var showNotificationSplash: Boolean = false
    private var priorityList: List<Int>? = null

    /**
     * True while priorityList holds the splash on its ad instead of navigating.
     */
    fun isHoldingAd(): Boolean = priorityList != null

    private fun scheduleExpiryInit() {
        TaskQueue.runInBackground {
            // -1 marks an expiry time that has not been set yet
            val expiryTime = DataStore2.getExpiryTime()
            // Only the -1 value is replaced, so an expiry already stored survives later launches.
            // A null result is left as it is. The new value is now plus 86,400,000 ms.
            if (expiryTime != null && expiryTime == -1L) {
                DataStore2.setExpiryTime(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(1))
            }
        }
    }

    private fun markSplashReady() {
        splashViewModel.refreshDailyUsage(true)
    }

    private fun handleDeepLink() {
        val data: Uri? = intent.data
        // Only data URIs whose scheme is http, https or rpdp are stored. A missing URI or any
        // other scheme leaves the stored deep link untouched.
        if (data?.scheme != null && data.scheme in SCHEMES) {
            DataStore2.setDeeplink(data.toString())
        }
    }

    private fun handleNotificationIntent(savedInstanceState: Bundle?): Boolean {
        val callBackParseJson = intent.getStringExtra("notifications_config")
        LogUtil.logDebug(
            "Splash2Activity",
            "Splash2Activity:onCreate,[savedInstanceState,intent,notifications_config]," +
                    "${listOf(savedInstanceState, intent, callBackParseJson)}"
        )
        if (callBackParseJson != null) {
            hasNotificationsExtra = true
            PushHandler.handleNotification(this, callBackParseJson)
        }
        // True only when a notification payload is present and BaseActivity reports at least two
        // created activities. onCreate then stops before binding a layout or starting any
        // pipeline.
        showNotificationSplash = callBackParseJson != null && BaseActivity.getActivitiesCreatedCount() >= 2
        return showNotificationSplash
    }

    private fun initAccountData() {
        BillingManager.getInstance(this).queryBilling(this, forceRefresh = true)
        BillingManager.getInstance(this).queryPurchaseHistory()
        // The discount query runs in the app-wide scope, so it is not cancelled when this activity
        // is destroyed.
        AppDispatchers.appScope.launch {
            BillingManager.getInstance(this@Splash2Activity).queryProductsWithDiscount(this@Splash2Activity)
        }
        SkuDetailsUtil.getInstance().loadSkuDetailsIfEmpty()
        markSplashReady()
    }

    private fun initSdkAndModel(fromAgreement: Boolean) {
        SplashViewModel.fetchNodeList(false, true, fetchType = 2)
        SplashViewModel.refreshFetchState()
        val applicationContext = applicationContext
        DynamicInfoUtil.requestDynamicInfo(applicationContext)
        SplashLauncher.launchAfterDelay(applicationContext)
        splashViewModel.prefetchNodes(applicationContext)
        // A launch that comes from accepting the agreement skips clearing the promotion, the
        // "splash" log and the IP probe.
        if (!fromAgreement) {
            configViewModel.clearPromotion()
            agreementViewModel.logMessage("splash")
            AppDispatchers.appScope.launch {
                BestIpProbeManager.executeProbeAndCache(false, "@Splash2")
            }
        }
        splashViewModel.prefetchBanner(agreementViewModel)
        splashViewModel.splashFetch(applicationContext, true)
    }

    private fun initStorage() {
        DataStore.notifyDataChanged()
        DataStore2.syncVipStatus()
        scheduleExpiryInit()
    }

    private fun logLifecycleEvent(methodName: String, extraInfo: String = "") {
        if (LogUtil.isLoggingEnabled()) {
            // The message is "V51,,V55,," followed by the method name and, if given, the extra
            // info after a comma. For example, ("onStop", "isFinish:true") gives
            // "V51,,V55,,onStop,isFinish:true".
            LogUtil.logDebug(
                "Splash2Activity",
                "V51,,V55,,${if (extraInfo.isNotEmpty()) "$methodName,$extraInfo" else methodName}"
            )
        }
    }

    override fun hasNotificationsConfig(): Boolean = showNotificationSplash

    private fun observeTimerState() {
        lifecycleScope.launch {
            // collectLatest drops the handling of an older state when a newer one arrives. Only
            // Ticking states change the text.
            splashViewModel.getUiState().collectLatest { state ->
                if (state is SplashViewModel.CountdownState.Ticking) {
                    showCountdownText(state.costSeconds)
                }
            }
        }
        lifecycleScope.launch {
            // Any event from this flow is treated as the end of the countdown.
            splashViewModel.getEventFlow().collect {
                onTimerFinished()
            }
        }
    }

    @WorkerThread
    private fun startPipeline(fromAgreement: Boolean) {
        // Storage goes first, so the VIP status and expiry are prepared before the billing queries
        // and fetches that follow.
        initStorage()
        initAccountData()
        initSdkAndModel(fromAgreement)
        assertContext(this@Splash2Activity)
    }

    private fun onTimerFinished() {
        val androidApplication = application as? App
        // Three outcomes. If the application is not App, or its launch state is null, the splash
        // navigates at once. If priorityList is set, the ad SDK is asked to continue and no
        // navigation happens. Otherwise the splash navigates normally.
        if (androidApplication?.getLaunchState() == null) {
            lifecycleScope.launch {
                performNavigation(false)
            }
            LogUtil.logFlow("Splash2Activity:onFinish,[],Failed to cast application to MyApplication.${listOf(0)}")
            return
        } else if (priorityList != null) {
            LogUtil.logFlow("Splash2Activity:onFinish,[],area not available,pause action${listOf(0)}")
            AdSdkFactory.getAdSdk().firstShowNextLogic(this)
        } else {
            lifecycleScope.launch {
                performNavigation(false)
            }
        }
    }

    private suspend fun performNavigation(fromShowAd: Boolean) {
        LogUtil.logFlow(
            "Splash2Activity:performNavigation,[launchTime-ms,intercept]," +
                    "${listOf(System.currentTimeMillis() - SessionInfo.getStartTime(), priorityList)}"
        )
        // A non-null priorityList blocks every navigation path, including the ad callback and
        // enterMain, while the splash holds on its ad.
        if (priorityList == null) {
            pipelineHelper.navigate(
                fromShowAd,
                intent.getStringExtra("notifications_config"),
                hasNotificationsConfig(),
                launchStartTime
            )
        }
    }

    /** Leaves the splash for the next page, as the end of the countdown does (the guide pages' way out). */
    fun enterMain() {
        lifecycleScope.launch { performNavigation(false) }
    }

    private fun bindContentView() {
        binding = DataBindingUtil.setContentView(this, R.layout.activity_splash)
        // Insets are set up straight after the content view is attached, so they apply to the new
        // layout.
        super.forceSetUpInsets()
    }

    private fun setupSplashContent() {
        // 0 is View.VISIBLE.
        binding?.loadingGif?.visibility = 0
        // The short delay lets the first frame draw before the GIF resource is loaded. Running in
        // the view model's scope means the launch is tied to that view model, not to
        // lifecycleScope.
        splashViewModel.viewModelScope.launch {
            delay(100)
            binding?.loadingGif?.setGifResource(2131689473)
            binding?.loadingGif?.play()
        }
        observeTimerState()
    }

    private fun showAgreementFragment() {
        binding?.fragmentContainer?.visibility = 0
        // replace puts the agreement fragment into the container, so acceptance can later find it
        // by the container id and remove it.
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragmentContainer, AgreementFragment())
            .commit()
        ProductOfferCache.prefetch("agreement")
    }

    private fun startColdLaunchPipeline(fromAgreement: Boolean) {
        ProductOfferCache.prefetch("coldStart")
        TaskQueue.runInBackground {
            AttributionInitializer.consumePendingBiItemSet()
        }
        TenjinManager.startAttribution(AdDataStore.getAdFlag().orDefault(true))
        TaskQueue.runOnWorker {
            Analytics.reportColdStart()
        }
        SessionInfo.setStartTime(System.currentTimeMillis())
        launchStartTime = SystemClock.elapsedRealtime()
        setupSplashContent()
        DataStore2.resetSession()
        AppDispatchers.appScope.launch {
            // Auto-connect stays on only if the VIP check passes, in which case markAutoConnect is
            // set. Otherwise vipAutoConnect is switched off.
            if (DataStore.vipAutoConnect == true) {
                if (DataStore2.isVipCheckPassed()) {
                    DataStore.markAutoConnect = true
                } else {
                    DataStore.vipAutoConnect = false
                }
            }
        }
        // Runs on the main dispatcher in the app scope. startPipeline waits until the disconnect
        // channel completes, so storage, billing and SDK setup do not start before that.
        AppDispatchers.appScope.launch(Dispatchers.Main) {
            ConnectStateHolder.disconnectChannel.await()
            startPipeline(fromAgreement)
        }
        PhoneInfoSyncHelper.syncAll()
    }

    private fun startTimer() {
        // The isCountingDown guard stops a repeated onStart, for example after returning from the
        // background, from restarting the countdown or reloading the ad.
        if (!splashViewModel.isCountingDown()) {
            splashViewModel.startCountdown(
                maxOf((DataStore2.adStopTime.value as Number).toLong(), 6000) + 1000
            )
            adHelper.startAdLoad(hasNotificationsExtra, showNotificationSplash)
        }
    }

    private fun showCountdownText(costSeconds: Long) {
        // With two seconds or less left, brs is shown. With three or four seconds, bsq is shown,
        // and with five or more, bsr.
        if (costSeconds <= 2) {
            binding?.messageText?.setText(R.string.brs)
        } else if (costSeconds <= 4) {
            binding?.messageText?.setText(R.string.bsq)
        } else {
            binding?.messageText?.setText(R.string.bsr)
        }
    }

    private fun verifyActivityName() {
        // The launch fails with an exception whenever the runtime class name differs from
        // ActivityNames.splashActivity.
        if (this.javaClass.getName() != ActivityNames.splashActivity) {
            throw Exception("Please keep the activity name same")
        }
        LogUtil.logDebug("Splash2Activity", "v27,2023/7/26,onCreate,this.javaClass.name:${this.javaClass.getName()}")
    }

    fun onAgreementAccepted() {
        // Clearing the flag before the pipeline starts matters: a later onStart would otherwise
        // skip startTimer. The fragment is removed only if one is attached to the container.
        agreementPending = false
        val fragment = supportFragmentManager.findFragmentById(R.id.fragmentContainer)
        if (fragment != null) {
            supportFragmentManager.beginTransaction().remove(fragment).commit()
        }
        binding?.fragmentContainer?.visibility = View.GONE
        // true makes initSdkAndModel skip the promotion clearing and the IP probe. startTimer is
        // called directly because onStart has already passed.
        startColdLaunchPipeline(true)
        startTimer()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On back, the countdown is cancelled so it cannot navigate after leaving. The callback
        // then disables itself and dispatches again, so the default back handling runs instead of
        // this callback being called in a loop.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                logLifecycleEvent("onBackPressed")
                splashViewModel.cancelCountdown()
                isEnabled = false
                onBackPressedDispatcher.onBackPressed()
            }
        })
        verifyActivityName()
        handleDeepLink()
        // A notification splash over an existing task returns here. It binds no layout and starts
        // no timer, because onStart calls startTimer but isCountingDown guards it.
        if (handleNotificationIntent(savedInstanceState)) {
            return
        }
        // Attribution setup waits on the same disconnect channel as the cold-launch pipeline and
        // runs in the app scope, so it outlives this activity.
        AppDispatchers.appScope.launch {
            val connection = ConnectStateHolder.disconnectChannel
            connection.await()
            AttributionInitializer.init(application, "YOUR_APP_KEY")
        }
        bindContentView()
        // Without prior consent, the agreement fragment is shown and the cold-launch pipeline
        // waits for onAgreementAccepted.
        if (!PrivacyHelper.checkAgreed(this@Splash2Activity)) {
            agreementPending = true
            showAgreementFragment()
        } else {
            startColdLaunchPipeline(false)
        }
    }

    override fun onDestroy() {
        LogUtil.logDebug("Splash2Activity", "V55,,onDestroy")
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        logLifecycleEvent("onPause")
    }

    override fun onResume() {
        super.onResume()
        logLifecycleEvent("onResume")
    }

    override fun onStart() {
        // Set before super.onStart, so the launch source is already in place for any code that
        // reads it while the activity is starting.
        DataStore2.launchSource = "app_launch"
        super.onStart()
        logLifecycleEvent("onStart,$this")
        // While the agreement is pending the timer must not start. onAgreementAccepted starts it
        // instead.
        if (agreementPending) {
            return
        }
        startTimer()
    }

    override fun onStop() {
        super.onStop()
        logLifecycleEvent("onStop", "isFinish:${isActivityFinished(this)}")
    }

    companion object {
        private val SCHEMES: Set<String> = setOf("http", "https", "rpdp")
    }
}
