/*
 * Chooses which screens follow the splash screen and starts them. navigate first waits for the
 * promotion config check unless the splash came from an ad, tells the ad SDK the splash is done,
 * and gets the notification routing result. VIP users then go straight to the main page and the
 * optional location page. Other users go through the promotion check, and routeAfterPromotionCheck
 * decides the next step: run the shared page-starting lambda at once, hand it to the 3-day trial
 * page, or run it and then show VIP pay. startPagesAndFinish starts the pages in a fixed order and
 * then finishes the splash activity.
 */
package com.calsatra.android.ui.activity

import android.content.Intent
import com.calsatra.android.ads.AdSdkFactory
import com.calsatra.android.agreement.NotificationNavigationResult
import com.calsatra.android.agreement.NotificationNavigator
import com.calsatra.android.agreement.PromotionChecker
import com.calsatra.android.common.CommonUtil
import com.calsatra.android.routing.ActivityRouter
import com.calsatra.android.store.DataStore2
import com.calsatra.android.viewmodel3.PromotionStateViewModel
import com.calsatra.android.viewmodel3.PromotionViewModel
import com.calsatra.android.vip.VipPayFragment
import java.lang.ref.WeakReference

/**
 * 启动页导航路由决策器
 *
 */
class SplashNavigator(
    activity: Splash2Activity,
    private val promotionChecker: PromotionChecker,
    private val configViewModel: PromotionStateViewModel,
    private val bannerConfigViewModel: PromotionViewModel,
) {

    /**
     * The activity is held weakly so the navigator does not keep it alive across the suspending
     * checks. If it has been collected, navigate returns without doing anything.
     */
    private val activityRef = WeakReference(activity)

    /**
     * 导航逻辑入口
     *
     * @param fromShowAd 是否来自广告展示
     * @param notificationExtra 通知跳转的额外参数
     * @param mockResumeApp 模拟重启应用标志
     * @param promotionWaitingStartTime 启动接口等待启动时间
     */
    suspend fun navigate(
        fromShowAd: Boolean,
        notificationExtra: String?,
        mockResumeApp: Boolean,
        promotionWaitingStartTime: Long
    ) {
        val activity = activityRef.get() ?: return

        // 非广告跳转时，先等待促销配置检查完成
        if (!fromShowAd) {
            promotionChecker.sysCheckPromotionConfig(promotionWaitingStartTime)
        }
        AdSdkFactory.adSdk.onSplashDone()

        var extra: String? = null
        if (notificationExtra != null) {
            // The launch source is only overwritten when a notification extra is present.
            // Otherwise the stored value is left as it was.
            DataStore2.launchSource = "notification"
            extra = notificationExtra
        }

        // 助手层提取通知跳转决策
        val navResult = NotificationNavigator.navigateFromNotification(
            activity, extra, mockResumeApp
        )

        // Starting the main page is wrapped in a lambda so the launch can be deferred and run only
        // inside startPagesAndFinish.
        val startMainPage: () -> Unit = {
            openStartActivity(activity)
        }

        if (DataStore2.isVipCheckPassed()) {
            startPagesAndFinish(activity, startMainPage, navResult.startTask2LocationPage, null)
            return
        } else {
            navigateNonVip(activity, fromShowAd, extra, navResult, startMainPage, promotionWaitingStartTime)
        }
    }

    private suspend fun navigateNonVip(
        activity: Splash2Activity,
        fromShowAd: Boolean,
        extra: String?,
        navResult: NotificationNavigationResult,
        startMainPage: () -> Unit,
        startTime: Long
    ) {
        // This is set only if checkAndPreparePromotion invokes its callback, and otherwise stays
        // null. The lambda passed below captures the variable, not its current value, so it starts
        // whatever page is stored when it runs.
        var startPromotionPage: (() -> Unit)? = null

        // 非VIP用户显示促销页
        val result = promotionChecker.checkAndPreparePromotion(
            configViewModel.promotionResult, bannerConfigViewModel.getPromotionResult(),
            fromShowAd, startTime
        ) { callback ->
            startPromotionPage = callback
        }

        routeAfterPromotionCheck(
            activity, result, navResult.extraEnterFreeTry, navResult.extraEnterVip, navResult.mockResumeApp, extra, fromShowAd,
            { startPagesAndFinish(activity, startMainPage, navResult.startTask2LocationPage, startPromotionPage) }
        )
    }

    /**
     * 根据促销结果和用户状态跳转
     * 如果有促销页面显示，直接执行 preStart；如果没有促销页面
     *    1、免费试用入口、加速中或处于3天试用期内的用户，跳转3天试用支付页
     *    2、其他用户，执行 preStart 后跳转VIP Pay
     */
    private fun routeAfterPromotionCheck(
        activity: Splash2Activity,
        promotionResult: Boolean,
        extraEnterFreeTry: Boolean,
        extraEnterVip: Boolean,
        mockResumeApp: Boolean,
        notificationExtra: String?,
        fromShowAd: Boolean,
        preStart: () -> Unit
    ) {
        if (promotionResult) {
            preStart()
            return
        }

        // On the trial path preStart is not run here. It is handed to Try3DayPayActivity, which
        // decides when the main pages start.
        if (shouldShowTrial(extraEnterFreeTry)) {
            Try3DayPayActivity.start(
                activity, extraEnterVip, mockResumeApp, notificationExtra, false,
                extraEnterFreeTry = extraEnterFreeTry, fromShowAd = fromShowAd, preStartPage = preStart
            )
        } else {
            // The pages start and the splash finish is requested before the VIP pay fragment is
            // shown on the same activity.
            preStart()
            VipPayFragment.showColdLaunchVip(activity, mockResumeApp, extraEnterVip, notificationExtra)
        }
    }

    private fun shouldShowTrial(extraEnterFreeTry: Boolean): Boolean {
        if (extraEnterFreeTry) return true
        if (DataStore2.isFreeTrialExperiment()) return true
        // Without a free-try flag or the experiment, the trial is shown only while the current
        // time is before the date CommonUtil.getStartOfDay returns for the install time with an
        // offset of 3.
        val validStart = CommonUtil.getStartOfDay(DataStore2.installTime, 3)
        return System.currentTimeMillis() < validStart.time
    }

    private fun openStartActivity(activity: Splash2Activity) {
        val intent = Intent(activity, ActivityRouter.getAppMainActivityClass())
        activity.startActivity(intent)
    }

    private fun startPagesAndFinish(
        activity: Splash2Activity,
        startMainPage: () -> Unit,
        startLocationPage: (() -> Unit)?,
        startPromotionPage: (() -> Unit)?
    ) {
        // The pages start in the order main, location, promotion, so later pages open above the
        // main page. The splash activity finishes only after all of them have started.
        startMainPage()
        startLocationPage?.invoke()
        startPromotionPage?.invoke()
        activity.finish()
    }

    companion object
}
