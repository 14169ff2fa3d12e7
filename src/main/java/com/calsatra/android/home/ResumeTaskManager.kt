/*
 * Runs the main screen's resume work one frame after scheduling, split between the frame thread, a
 * background coroutine and main-thread blocks. scheduleResumeTasks posts a Choreographer callback.
 * That callback marks a cold start, refreshes two host UI parts, and launches executeResumeTasks
 * on AppDispatchers.cpu. The coroutine then runs a fixed sequence: gated usage refresh, a one-time
 * page analytics event, node/ACL/token/rule/config fetches, ad requests, a promotion product check
 * and purchase reporting. Main-thread sections in between handle splash tasks, the rating prompt,
 * offers, consent and the VIP state.
 */
package com.calsatra.android.home

import android.content.Context
import android.text.TextUtils
import android.view.Choreographer
import android.view.View
import androidx.fragment.app.Fragment
import com.mibelor.naos.ui.repository.LocationOrVipRepository
import com.galtenor.kxqp.gs.util.KeyValueStore
import com.galtenor.kxqp.gs.util.SpHelper
import com.galtenor.kxqp.util.GlobalConfig
import com.galtenor.kxqp.util.GradeUtil
import com.galtenor.kxqp.util.LogUtil
import com.github.shadowsocks.preference.DataStore
import com.calsatra.android.ads.AdSdkFactory
import com.calsatra.android.ads5.BillingManager
import com.calsatra.android.ads5.SplashLauncher
import com.calsatra.android.adrules.AdRuleRefresher
import com.calsatra.android.analytics3.Analytics
import com.calsatra.android.app.PurchaseReporter
import com.calsatra.android.config.RewardConfigLoader
import com.calsatra.android.config.StatisticRuleRepository
import com.calsatra.android.config.UserInfoRepository
import com.calsatra.android.home2.HomeFragment
import com.calsatra.android.manager.MainFragmentHost
import com.calsatra.android.model.PurchaseDataResponse
import com.calsatra.android.promotion.DailyUsageRepository
import com.calsatra.android.startup2.AppStartupManager
import com.calsatra.android.startup3.AppDispatchers
import com.calsatra.android.startup3.OneShotTaskCenter
import com.calsatra.android.store.DataStore2
import com.calsatra.android.tasks.ThreadUtils
import com.calsatra.android.util.AppVersion
import com.calsatra.android.utils2.DailyCallLimiter
import com.calsatra.android.utils2.VipExpiredManager
import com.calsatra.android.viewmodel.MainViewModel
import com.calsatra.android.viewmodel.SplashViewModel
import com.calsatra.android.viewmodel3.PromotionViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Resume 任务统一管理
 */
class ResumeTaskManager(
    private val fragment: Fragment,
    private val viewModel: MainViewModel,
    private val bannerConfigViewModel: PromotionViewModel,
    private val connectedAdManager: ConnectAdController,
    private val callback: (PurchaseDataResponse) -> Unit,
    private val taskCallback: MainFragmentHost,
    private val dailyUsageRepository: DailyUsageRepository
) {

    /**
     * 在下一帧调度 Resume 任务
     */
    fun scheduleResumeTasks() {
        // requireContext throws if the fragment is not attached. The context is captured now and
        // reused by every later step.
        val context = fragment.requireContext()
        // Choreographer.getInstance belongs to the calling thread, which must have a Looper. The
        // callback runs once, at the start of that thread's next frame.
        Choreographer.getInstance().postFrameCallback { frameTimeNanos ->
            onFrameCallback(context, frameTimeNanos)
        }
    }

    private fun checkConnectTips(context: Context) {
        if (LogUtil.isLoggingEnabled()) LogUtil.d("ResumeTaskManager", "checkConnectTips->")
        val pkgName = context.packageName
        // The default is the current version code, so a missing key makes the user count as new.
        // Example: a stored 100 with a current 105 means an upgrade user, and the method returns.
        val firstUseVersion = KeyValueStore.getInstance(context, pkgName)
            .getInt("i_new_user_version", AppVersion.getVersionCode(DataStore2.getApplicationInstance()))
        if (AppVersion.getVersionCode(DataStore2.getApplicationInstance()) > firstUseVersion){
            if (LogUtil.isLoggingEnabled()) LogUtil.d("ResumeTaskManager", "checkConnectTips ,return ,is upgrade user,firstUseVersion:" + firstUseVersion)
            return
        }
        // The tip is shown whenever this point is reached. connectTipsShown is only recorded
        // afterwards, set true on the first pass.
        ThreadUtils.runOnMain {
            showConnectTip()
        }
        val dismissKey = DataStore.connectTipsShown
        if (dismissKey != true) {
            DataStore.connectTipsShown = true
        } else {
            if (LogUtil.isLoggingEnabled()) LogUtil.d("ResumeTaskManager", "checkConnectTips ,return ,has showed tips")
        }
    }

    private fun showConnectTip() {
        // Only a value of exactly true changes the view, and it is only made visible, never
        // hidden, here.
        if (DataStore2.getToggleFlag() == true) {
            taskCallback.getServerButtonView()?.visibility = View.VISIBLE
        }
    }


    private fun onFrameCallback(context: Context, frameTimeNanos: Long) {
        // Runs on the frame thread before any background work starts.
        VipExpiredManager.markColdStart()

        taskCallback.refreshServerSlowBanner()
        taskCallback.updateVipUI()

        // executeResumeTasks extends this coroutine's scope, so the delayed launch inside it
        // becomes a child of this job.
        AppDispatchers.cpu.launch {
            executeResumeTasks(context)
        }
    }

    private suspend fun CoroutineScope.executeResumeTasks(context: Context) {
        // Only the first value of the pair returned by checkCallAllowed gates the refresh.
        if (DailyCallLimiter.checkCallAllowed(DataStore2.getApplicationInstance(), DailyCallLimiter.getDailyUsageAction(), DailyCallLimiter.getDailyUsageLimit()).first == true) {
            dailyUsageRepository.refreshUsage()
        }
        (fragment.parentFragment as? HomeFragment)?.currentPage?.let { page ->
            if (page == 0 && DataStore2.connectionStatus != "unknown") {
                Analytics.logEvent(DataStore2.getApplicationInstance(), Analytics.getMainPageEvent(), mapOf(
                    "refer" to DataStore2.connectionStatus,
                    "main_page_time" to System.currentTimeMillis()
                ))
                DataStore2.connectionStatus = "unknown"
            }
        }
        // A null node extra means it was never loaded, so the view model refreshes it.
        if (SpHelper.getNodeExtra(context) == null) {
            // Initial refreshNodeExtra if not already done
            viewModel.refreshNodeExtra()
        }
        if (TextUtils.isEmpty(taskCallback.vpnConnectionInfo())) {
            // 如果已经有acl代理规则了，就不刷新
            viewModel.refreshAcl()
        }

        // Any exception is caught and printed, so the remaining resume steps still run.
        try {
            LocationOrVipRepository.Companion.confirmToken(GlobalConfig.getApplication(), false)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        AdRuleRefresher.refreshAdRules(context, false)
        // These calls run on the main thread. Each is skipped if the fragment has no activity by
        // then.
        withContext(Dispatchers.Main) {
            fragment.activity?.let { SplashLauncher.launchDelayedTasks(it) }
            fragment.activity?.let { GradeUtil.showIfNeeded(it, GradeUtil.getTypeDefault()) }
        }
        // Called from the background coroutine. The UI part is posted to the main thread inside
        // checkConnectTips.
        checkConnectTips(context)

        fragment.activity?.let { AdSdkFactory.getAdSdk().requestAdWithSource(it, "main_page") { "回到主界面" } }
        connectedAdManager.cacheParallelAds("main_page")

        StatisticRuleRepository().getRuleAsync(context, false)

        val rewardConfigLoader = RewardConfigLoader()
        rewardConfigLoader.loadConfig(context, onceApiStatistic = false)

        UserInfoRepository.fetchUserInfo(context, msg = "onResume")

        // The product check runs only when both the promotion result and its skuID are non-null. A
        // failure is logged only for a null product, with an empty name when activityName is null.
        val activityBean = bannerConfigViewModel.getPromotionResult().first
        if (activityBean != null) {
            val productId = activityBean.skuID
            if (productId != null) {
                BillingManager.getInstance(DataStore2.getApplicationInstance()).queryProduct(productId) { product ->
                    if (product == null) {
                        Analytics.logEvent(DataStore2.getApplicationInstance(), Analytics.getPromotionFailedEvent(), mapOf(
                            "name" to (activityBean.activityName ?: ""),
                            "failed_reason" to "product"
                        ))
                    }
                }
            }
        }

        PurchaseReporter.tryReportPurchase("onResume", callback)

        // The user-first-frame startup phase opens about 1 s later, alongside the steps below.
        launch {
            delay(1000L)
            AppStartupManager.notifyUserFirstFrame()
        }

        // fetchCampaignStrategy is passed as a function reference under the key
        // "key_campaign_strategy", not called here.
        OneShotTaskCenter.start(
            "key_campaign_strategy",
            task = SplashViewModel.Companion::fetchCampaignStrategy
        )

        // 切换到主线程更新 UI
        withContext(Dispatchers.Main) {
            taskCallback.showExclusiveOffer("onResume")
            
            fragment.activity?.let { taskCallback.bindConsentActivity(it) }

            // The consent request is made only when loadingLiveData holds exactly true. A null
            // value skips it.
            if (AdSdkFactory.getAdSdk().loadingLiveData.value == true) {
                taskCallback.requestConsentPermission("onResume")
            }

            // 主页面回到前台时，无论如何都需要刷新
            taskCallback.refreshVipState()
        }
    }
}
