/*
 * AdGate decides whether an ad may be shown at a position by running a fixed sequence of checks,
 * stopping at the first failure. A failure returns a status and message pair, and null means every
 * check passed. Before failing, each stage reports the reason to AdSdkFactory.adSdk, and each
 * stage that passes sends its own report. tryShowAd runs canShowAd first and then rejects the ad
 * if another ad is showing or loading. Interval checks compare the current time with a position's
 * last load time. Paired positions throttle each other: connected with disconnect-VPN, and
 * app-open with app-resume. The key builders form per-position storage keys.
 */
package com.calsatra.android.adgate

import android.app.Activity
import android.content.Context
import com.calsatra.admobad.AdDataStore
import com.calsatra.android.ads.AdSdkFactory
import com.calsatra.android.ads2.AdShowChecker
import com.calsatra.android.ads3.AdPosition
import com.calsatra.android.ads3.findAdRules
import com.calsatra.android.ads3.getAdStatusMessage
import com.calsatra.android.ads3.getLastLoadTime
import com.calsatra.android.ads5.AdConfigHelper
import com.calsatra.android.admob.AdStatus
import com.calsatra.android.adbean.AdConfig
import com.calsatra.android.store.DataStore2
import com.calsatra.android.consent.AdConfigKeys

object AdGate {
    
    /**
     * 检查是否可以展示广告（6层校验）
     * @param pos 广告位置
     * @return Pair<AdStatus, String>? 如果不可展示，返回失败状态和信息；如果可展示，返回null
     */
    fun canShowAd(context: Context, pos: AdPosition, config: AdConfig?): Pair<AdStatus, String>? {
        // 阶段一：基础校验
        checkVip(pos)?.let {
            // This runs before any other stage, so the failure report here is the only report sent
            // for the call.
            AdSdkFactory.adSdk.reportCheckFailed(pos.ordinal, config, "vip")
            return it
        }
        
        AdSdkFactory.adSdk.reportVipCheckPassed(pos.ordinal, config)
        
        // 1. 广告配置是否存在
        checkAdConfigExists(pos)?.let {
            AdSdkFactory.adSdk.reportCheckFailed(pos.ordinal, config, "广告配置不存在")
            return it
        }
        
        AdSdkFactory.adSdk.reportConfigCheckPassed(pos.ordinal, config)
        
        AdSdkFactory.adSdk.reportTimingCheckStarted(pos.ordinal, config)
        
        // 2. 广告展示时机是否满足（配置有效或标签含 SD2 时跳过）
        if (!AdConfigHelper.isConfigValid(config) && !DataStore2.attrStrategyLabel.value.contains("SD2")) {
            // Any failure from AdShowChecker is returned unchanged, and checkShow keeps its
            // default of true.
            checkAdChain(context, pos)?.let {
                AdSdkFactory.adSdk.reportCheckFailed(pos.ordinal, config, "开始展示时机不满足")
                return it
            }
        }
        
        AdSdkFactory.adSdk.reportTimingCheckPassed(pos.ordinal, config)
        
        val adRules = findAdRules(pos)
        // 3. 频控是否满足
        checkIntervalLimit(context, adRules?.timeNew, pos, pos).second?.let {
            AdSdkFactory.adSdk.reportCheckFailed(pos.ordinal, config, "频控不满足")
            return it
        }
        
        AdSdkFactory.adSdk.reportFrequencyCheckPassed(pos.ordinal, config)
        
        val mutualAdRules = findAdRules(pos)
        // 4. 互斥位置的频控是否满足
        checkIntervalLimit(context, mutualAdRules?.minintertimeNew, pos, getMutualPosition(pos)).second?.let {
            AdSdkFactory.adSdk.reportCheckFailed(pos.ordinal, config, "互斥频控不满足")
            return it
        }
        
        AdSdkFactory.adSdk.reportMutualFrequencyCheckPassed(pos.ordinal, config)
        
        // 5. gdpr同意，在通过了各种pos限制后才判断gdpr
        if (!AdDataStore.isAdEnabled()) {
            // This runs only after every position check has passed and been reported.
            AdSdkFactory.adSdk.reportCheckFailed(pos.ordinal, config, "gdpr不满足")
            return Pair(AdStatus.CAN_NOT_REQUEST_ADS, "CAN_NOT_REQUEST_ADS")
        }
        
        AdSdkFactory.adSdk.reportGdprCheckPassed(pos.ordinal, config)
        
        // A null result means every stage passed, and each stage has sent its passed report.
        return null
    }
    
    /**
     * 1. 广告配置是否存在
     */
    fun checkAdConfigExists(pos: AdPosition): Pair<AdStatus, String>? {
        val adRules = findAdRules(pos)
        // If no rules exist for the position, a null platform id is passed to isPlatformEnabled.
        if (!AdSdkFactory.adSdk.isPlatformEnabled(adRules?.adplatid)) {
            return Pair(AdStatus.AD_NOT_ENABLE, getAdStatusMessage(pos))
        }
        return null
    }
    
    /**
     * 2. 广告展示时机是否满足
     */
    fun checkAdChain(activity: Context, pos: AdPosition, checkShow: Boolean = true): Pair<AdStatus, String>? {
        AdShowChecker.checkShowAllowed(activity, checkShow, pos)?.let { return it }
        return null
    }
    
    fun checkVip(pos: AdPosition): Pair<AdStatus, String>? {
        // Fails with IS_VIP while the SDK reports a splash as showing; otherwise the check passes.
        if (AdSdkFactory.adSdk.isSplashShowing) {
            return Pair(AdStatus.IS_VIP, "is vip")
        }
        return null
    }
    
    /**
     * 3. 频控是否满足
     * @param secondsTime 间隔秒数，为null时不限制
     * @return Pair<Boolean, Pair<AdStatus, String>?> 如果满足，返回true；如果不满足，返回false和失败状态
     */
    fun checkIntervalLimit(context: Context, secondsTime: Long?, curPos: AdPosition, targetPos: AdPosition): Pair<Boolean, Pair<AdStatus, String>?> {
        if (secondsTime == null) {
            return Pair(true, null)
        }
        val currentTime = System.currentTimeMillis()
        val lastLoadTime = targetPos.getLastLoadTime(context)
        // Because the difference is absolute, a stored time in the future is treated as distance
        // elapsed in the same way as a past one.
        val timeDiff = kotlin.math.abs(currentTime - lastLoadTime)
        val interval = secondsTime * 1000
        // The comparison is strict, so an elapsed time exactly equal to the interval fails.
        // Example: secondsTime 30 gives 30000 ms, and a load 12,500 ms ago fails with the message
        // "30,12.50".
        if (timeDiff > interval) {
            return Pair(true, null)
        }
        // The status tells whether the throttling came from this position's own load or from its
        // paired position.
        val status = if (targetPos == curPos) AdStatus.INTERVAL_SELF_FALSE else AdStatus.INTERVAL_OTHER_FALSE
        return Pair(false, Pair(status, "$secondsTime,${String.format("%.2f", timeDiff / 1000.0f)}"))
    }
    
    /**
     * 尝试展示广告（6层校验，不满足则return和警告提示）
     * @return Pair<AdStatus, String>? 如果不可展示，返回失败状态和信息；如果可展示，返回null（表示可以展示）
     */
    fun tryShowAd(activity: Activity, pos: AdPosition, config: AdConfig?): Pair<AdStatus, String>? {
        canShowAd(activity, pos, config)?.let { failure ->
            return failure
        }
        
        // 已有广告在展示中
        if (AdDataStore.getInterstitialState().isEnabled || AdDataStore.getAdLoadingFlag().get()) {
            // Another ad counts as busy when the interstitial state is enabled or the loading flag
            // is set. All of canShowAd's passed reports have already been sent by this point.
            AdSdkFactory.adSdk.reportCheckFailed(pos.ordinal, config, "有广告展示中")
            return Pair(AdStatus.AD_SHOWING, "AD_SHOWING")
        }
        
        AdSdkFactory.adSdk.reportShowingCheckPassed(pos.ordinal, config)
        
        return null
    }

    // AD_I_APP_OPEN 使用单独的 key
    fun getFrequencyKey(pos: AdPosition?): String {
        // A null pos gives the prefix followed by "UNKNOWN".
        return if (pos == AdPosition.AD_I_APP_OPEN) {
            AdConfigKeys.keys.appOpenFrequencyKey()
        } else {
            "${AdConfigKeys.keys.frequencyPrefix()}${pos?.name ?: "UNKNOWN"}"
        }
    }
    
    // AD_I_APP_OPEN 使用单独的 key
    fun getShowKey(pos: AdPosition?): String {
        return if (pos == AdPosition.AD_I_APP_OPEN) {
            AdConfigKeys.keys.appOpenShowKey()
        } else {
            "${AdConfigKeys.keys.showPrefix()}${pos?.name ?: "UNKNOWN"}"
        }
    }
    /**
     * Unlike the frequency and show keys, app-resume also gets a dedicated key here. Every other
     * position uses the prefix plus its name.
     */
    fun getLastShowKey(pos: AdPosition?): String {
        // AD_I_APP_OPEN 和 AD_I_APP_RESUME 各自使用单独的 key
        if (pos == AdPosition.AD_I_APP_OPEN) {
            return AdConfigKeys.keys.appOpenLastShowKey()
        }
        if (pos == AdPosition.AD_I_APP_RESUME) {
            return AdConfigKeys.keys.appResumeLastShowKey()
        }
        return "${AdConfigKeys.keys.lastShowPrefix()}${pos?.name ?: "UNKNOWN"}"
    }
    fun getMutualPosition(pos: AdPosition): AdPosition {
        // 互斥的广告位，频控互相影响
        return when {
            // The connected position is compared first, and each pair maps both ways.
            pos == getConnectedPos() -> AdPosition.AD_DISCONNECT_VPN
            pos == AdPosition.AD_DISCONNECT_VPN -> getConnectedPos()
            pos == AdPosition.AD_I_APP_RESUME -> AdPosition.AD_I_APP_OPEN
            pos == AdPosition.AD_I_APP_OPEN -> AdPosition.AD_I_APP_RESUME
            else -> AdPosition.UNKNOWN
        }
    }
    fun getAppOpenPos(): AdPosition {
        return AdPosition.AD_I_APP_OPEN
    }

    fun getAppResumePos(): AdPosition {
        return AdPosition.AD_I_APP_RESUME
    }

    fun getConnectedPos(): AdPosition {
        return AdPosition.AD_I_CONNECTED
    }
}
