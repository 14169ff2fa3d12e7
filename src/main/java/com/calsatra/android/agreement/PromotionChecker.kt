/*
 * Decides at app entry whether a promotion page should open, and preloads promotion and banner
 * background images. checkAndPreparePromotion runs a fixed chain of gates: config present, banner
 * period, start date, colour, image readiness. Each gate can report a failure reason to Analytics
 * and return false so entry proceeds normally. sysCheckPromotionConfig uses waitWithTimeout to
 * poll until the config and image are loaded or until the given elapsed-realtime deadline, then
 * preloads the banner image. Image readiness is read from DataStore.getUrlFlag, keyed by the
 * background URL.
 */
package com.calsatra.android.agreement

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.SystemClock
import com.calsatra.android.analytics3.Analytics
import com.calsatra.android.bean.PromotionInfo
import com.calsatra.android.extension.nullToDash
import com.calsatra.android.extension.orZero
import com.calsatra.android.extension.runCatchingOrNull
import com.calsatra.android.routing.ActivityRouter
import com.calsatra.android.store.DataStore2 as DataStore
import com.calsatra.android.viewmodel3.BannerGate
import com.calsatra.android.viewmodel3.PromotionStateViewModel
import com.calsatra.android.viewmodel3.PromotionViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import java.lang.ref.WeakReference

/**
 * 活动页检查与调度
 */
class PromotionChecker(
    activity: Context,
    private val configViewModel: PromotionStateViewModel,
    private val bannerConfigViewModel: PromotionViewModel
) {
    /**
     * Holds the caller's Context only weakly, so this checker does not keep the activity alive; if
     * it has been collected, the cold-launch callback is skipped.
     */
    private val contextRef = WeakReference(activity)

    /**
     * 上报活动失败
     */
    fun reportFailure(activityName: String?, failedReason: String) {
        // A null activity name is logged as "-", so the event always carries both keys.
        Analytics.logEvent(
            DataStore.applicationInstance,
            Analytics.EventNames.promotionFailed(),
            mapOf(
                "name" to (activityName ?: "-"),
                "failed_reason" to failedReason
            )
        )
    }

    /**
     * 检测并处理活动页（主要入口）
     */
    suspend fun checkAndPreparePromotion(
        configData: Pair<PromotionInfo?, String?>,
        configDataPairBanner: Pair<PromotionInfo?, String?>,
        fromShowAd: Boolean,
        mPromotionWaitingStartTime: Long,
        onPromotionPageReady: (onProceed: () -> Unit) -> Unit
    ): Boolean {
        // 1. 优先预加载 Banner 图片（不检查开始时间）
        preloadBannerImageIfNeeded(configDataPairBanner.first, mPromotionWaitingStartTime, "enterMain", false)

        // 2. 检查活动配置：如果无配置信息，直接放行
        val info = configData.first
        // Proceeds if either the PromotionInfo or the paired string is non-null; with both null,
        // no further gate runs and the result is false.
        if (!hasPromotionConfig(info, configData.second)) {
            return false
        }

        // 3. 处于 Banner 阶段，取消原生活动
        if (handleBannerPeriod(info, configDataPairBanner.first)) {
            // The banner period has priority over the native promotion; the promotion has already
            // been expired and cached by handleBannerPeriod.
            return false
        }

        // 4. 活动未开始，放行
        if (!checkStartDate(info)) {
            return false
        }

        // 5. 颜色异常，放行
        if (!handleColorPromotion(info)) {
            // Colour is checked before image readiness, so a bad colour is reported as "color"
            // even when the background is missing.
            return false
        }

        // 6. 执行核心业务处理（冷启动或预加载背景）
        return handlePromotion(info, fromShowAd, onPromotionPageReady)
    }

    /**
     * 预加载 Banner 图片的逻辑
     */
    suspend fun preloadBannerImageIfNeeded(
        bannerConfig: PromotionInfo?,
        mPromotionWaitingStartTime:Long,
        source: String,
        checkBeginTime: Boolean
    ) {
        // Without a banner config there is nothing to preload or mark ready.
        if (bannerConfig == null) return
        // Only the sysCheck path passes checkBeginTime=true; the entry path preloads even before
        // the banner starts.
        if (checkBeginTime && !bannerConfig.isStarted()) return
        // If the URL is already flagged, the image counts as loaded and BannerGate is told
        // directly; otherwise a preload runs on the IO dispatcher.
        if (!DataStore.getUrlFlag(bannerConfig.background.nullToDash())) {
            withContext(Dispatchers.IO) {
                bannerConfig.preloadImage(DataStore.applicationInstance, 7)
            }
        } else {
            BannerGate.setBgReady(true, source)
        }
    }

    /**
     * Banner 阶段时取消原生活动，并更新活动配置缓存
     */
    private fun handleBannerPeriod(promotion: PromotionInfo?, bannerConfig: PromotionInfo?): Boolean {
        // A promotion whose expiredTime is 0 is treated as being in its banner period.
        if (promotion != null && isBannerPeriod(promotion)) {
            // Banner 配置既不处于 Banner 阶段也无效时，不取消
            if (bannerConfig?.expiredTime != 0L && bannerConfig?.isValid() != true) {
                // With a null banner config, both comparisons are true, so the promotion is not
                // cancelled. Cancellation needs a banner with expiredTime 0 or one for which
                // isValid() is true.
                return false
            }
            // 当前进入环境为BANNER阶段，本次进入直接取消，并更新配置缓存
            promotion.expiredTime = System.currentTimeMillis()
            configViewModel.setPromotion(promotion)
            reportFailure(promotion.activityName, "banner_period")
            return true
        }
        return false
    }

    /**
     * 处理Promotion检查流程
     */
    private fun handlePromotion(promotion: PromotionInfo?, fromShowAd: Boolean, onPromotionPageReady: (onProceed: () -> Unit) -> Unit): Boolean {
        // The background URL's flag in DataStore decides the branch; nullToDash turns a null URL
        // into a fixed key before the lookup.
        if (DataStore.getUrlFlag(promotion?.background.nullToDash())) {
            // 活动图片已就绪 → 走冷启动流程
            return handleColdLaunch(promotion, fromShowAd, onPromotionPageReady)
        } else {
            // 图片未就绪，预加载并上报
            return handleBackgroundPromotion(promotion)
        }
    }



    /**
     * 处理冷启动流程
     */
    private fun handleColdLaunch(promotion: PromotionInfo?, fromShowAd: Boolean, onPromotionPageReady: (onProceed: () -> Unit) -> Unit): Boolean {
        // An inactive promotion returns false, so entry is not held up for it.
        if (!isActivityActive(promotion)) {
            return false
        }

        // 从广告页触发时只设置标志，否则通过回调启动活动页
        if (fromShowAd) {
            // When triggered from the ad page, only a DataStore flag is set; nothing is started
            // here.
            DataStore.setFeatureFlagQ(true)
        } else {
            val context = contextRef.get()
            if (context != null) {
                // The caller decides when to run the proceed lambda; the activity starts only when
                // it is called. True is still returned if the context is gone.
                onPromotionPageReady {
                    startColdLaunchActivity(context)
                }
            }
        }
        return true
    }


    /**
     * 处理颜色
     */
    private fun handleColorPromotion(promotion: PromotionInfo?): Boolean {
        // Any exception from Color.parseColor becomes null through runCatchingOrNull. The name
        // reported comes from configViewModel.promotion, not from the argument.
        if (promotion != null && runCatchingOrNull { parseColor(promotion) } == null) {
            reportFailure(
                configViewModel.promotion?.activityName,
                "color")
            return false
        }
        return true
    }

    /**
     * 处理背景图未就绪的情况
     */
    private fun handleBackgroundPromotion(promotion: PromotionInfo?): Boolean {
        // 预加载图片
        promotion?.preloadImage(DataStore.applicationInstance)
        // Preloading here is fire-and-forget and is not moved to IO. This entry still returns
        // false, so the page can only show on a later check once the flag is set.
        reportFailure(promotion?.activityName, "bg")
        return false
    }

    // ==================== 状态检查方法 ====================

    /**
     * 检查活动实例是否有效，不有效取消
     */
    private fun isActivityActive(promotion: PromotionInfo?): Boolean {
        //当前需要展示的活动是否有效，无效处理
        if (promotion?.expiredTime.orZero() == 0L ||
            (promotion != null && promotion.isValid())) {
            // An expiredTime that is null or 0 counts as active, as does any promotion for which
            // isValid() is true.
            return true
        }
        //取消
        return false
    }

    /**
     * 检查启动日期，未启动取消
     */
    private fun checkStartDate(promotion: PromotionInfo?): Boolean {
        //当前需要展示的活动是否开启
        if (promotion == null || promotion.isStarted()) {
            // A null promotion passes this gate; only a non-null promotion that has not started is
            // reported.
            return true
        }
        //当前活动未开启，并上报
        reportFailure(promotion.activityName, "startDate")
        return false
    }

    // ==================== 工具方法 ====================

    /**
     * 判断是否有活动配置
     */
    private fun hasPromotionConfig(promotion: PromotionInfo?, configSecond: String?): Boolean {
        // Either half of the pair is enough to count as configured.
        return promotion != null || configSecond != null
    }

    /**
     * 启动冷启动界面
     */
    private fun startColdLaunchActivity(context: Context) {
        // The "trigger" extra tells the promotion pay activity that it was opened from cold
        // launch.
        context.startActivity(
            Intent(context, ActivityRouter.getPromotionPayActivityClass())
                .putExtra("trigger", "cold_launch")
        )
    }

    /**
     * 检查配置是否仍在加载
     */
    private fun isConfigLoading(): Boolean {
        // Serves as the polling condition for waitForPromotionConfigLoading.
        return configViewModel.isActive
    }

    /**
     * 判断是否处于 Banner 阶段
     */
    private fun isBannerPeriod(promotion: PromotionInfo?): Boolean {
        //expiredTime 为 0 才是 banner阶段
        return (promotion != null) && (promotion.expiredTime == 0L)
    }

    /**
     * 等待活动配置加载完成
     */
    private suspend fun waitForPromotionConfigLoading(
        initialConfigData: Pair<PromotionInfo?, String?>,
        mPromotionWaitingStartTime:Long
    ): Pair<PromotionInfo?, String?> {
        // It waits only when no config has arrived yet and the view model is still active.
        // Afterwards it re-reads promotionResult, which may still be empty if the deadline was
        // reached.
        if (initialConfigData.first == null && configViewModel.isActive) {
            waitWithTimeout(
                ::isConfigLoading,
                "[活动配置加载状态,开始等待，time]",
                "[活动配置加载状态,结束等待,time,fetching]",
                configViewModel.isActive,
                mPromotionWaitingStartTime
            )
            // 返回加载后的配置
            return configViewModel.promotionResult
        }
        // A config that is already present is returned unchanged, with no wait.
        return initialConfigData
    }

    /**
     * 等待活动图片预加载完成
     */
    private suspend fun waitForPromotionImagePreload(configData: Pair<PromotionInfo?, String?>, mPromotionWaitingStartTime: Long) {
        val configFirst = configData.first
        // There is nothing to wait for when there is no background, when the promotion has not
        // started, or when the image is already flagged as loaded.
        if (configFirst?.background == null || !configFirst.isStarted() ||
            DataStore.getUrlFlag(configFirst.background.nullToDash())) {
            return
        }
        // 在 IO 线程预加载活动图片
        withContext(Dispatchers.IO) {
            configFirst.preloadImage(DataStore.applicationInstance)
        }
        // Polls until the URL flag is set or the deadline passes.
        waitWithTimeout(
            { isImageNotPreloaded(configFirst) },
            "[配置加载状态,开始等待活动图片预加载完成，time]",
            "[配置加载状态,结束等待活动图片预加载,time]",
            mPromotionWaitingStartTime = mPromotionWaitingStartTime
        )
    }

    private fun isImageNotPreloaded(info: PromotionInfo): Boolean = !DataStore.getUrlFlag(info.background.nullToDash())

    // ==================== 等待机制方法 ====================

    /**
     * 系统检查活动配置：等待配置与图片加载后预加载 Banner 图片
     */
    suspend fun sysCheckPromotionConfig(mPromotionWaitingStartTime: Long) {
        // When the VIP check has passed, no config or image work is done at all.
        if (DataStore.isVipCheckPassed) return
        // 第一步：获取当前活动配置
        val configResult = configViewModel.promotionResult
        // The banner result is read before the waits, so the banner preload below uses this
        // snapshot.
        val bannerConfigResult = bannerConfigViewModel.getPromotionResult()

        // 第二步：等待活动配置全部加载完成
        val configData = waitForPromotionConfigLoading(configResult, mPromotionWaitingStartTime)

        // 第三步：等待活动图片预加载完成
        waitForPromotionImagePreload(configData, mPromotionWaitingStartTime)


        preloadBannerImageIfNeeded(
            bannerConfigResult.first,
            mPromotionWaitingStartTime,
            "sysCheckPromotionConfig",
            true
        )
    }

    private fun hasElapsedSince(startTime: Long): Boolean {
        // True once the current elapsed realtime reaches startTime, so the parameter works as a
        // deadline. For example, with startTime = now + 1000, the call returns false for about
        // 1000 ms.
        return SystemClock.elapsedRealtime() - startTime >= 0
    }

    private fun parseColor(info: PromotionInfo): Int = Color.parseColor(info.backgroundColor)

    /**
     * 通用等待机制方法
     * 条件成立且未超时时，每 50ms 轮询一次
     */
    private suspend fun waitWithTimeout(
        condition: () -> Boolean,
        startLogMessage: String,
        endLogMessage: String,
        extraEndLogData: Any? = null,
        mPromotionWaitingStartTime: Long
    ) {
        // 循环等待：检查条件和超时
        while (condition() && !hasElapsedSince(mPromotionWaitingStartTime)) {
            // Each loop sleeps 50 ms, so a 1000 ms deadline allows about 20 polls. A deadline
            // already in the past ends the loop before any delay.
            delay(50)
        }

    }

    companion object
}
