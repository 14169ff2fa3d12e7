/*
 * Static gate checks run before an ad is shown at a position. Each returns true to allow the show.
 * On refusal, notifyCheckFailed completes the caller's listener and reports the failure.
 * checkActivityState also records Yes/No outcomes with the SDK. Callers can run checkPreconditions
 * and checkActivityState in turn, stopping at the first false.
 */
package com.calsatra.android.ads3

import android.content.Context
import android.view.View
import com.calsatra.admobad.AdDataStore
import com.calsatra.android.ads.AdSdkFactory
import com.calsatra.android.adgate.AdGate
import com.calsatra.android.admob.AdStatus
import com.calsatra.android.adbean.AdConfig
import com.calsatra.android.extension.findActivity

open class AdShowController {
    companion object {

        /**
         * @param context activity
         * @param pos 广告位
         * @return true 可以展示  false 不能展示
         */
        fun checkPreconditions(
            onShowAdCompleteListener: OnShowAdCompleteListener?,
            context: Context,
            pos: AdPosition,
            config: AdConfig?
        ): Boolean {
            // A non-null pair from AdGate is the refusal status and message; null means the gate
            // allows the show.
            AdGate.canShowAd(context, pos, config)?.let {
                notifyCheckFailed(onShowAdCompleteListener, context, it, pos)
                return false
            }
            return true
        }

        fun checkActivityState(
            onShowAdCompleteListener: OnShowAdCompleteListener?,
            context: Context,
            pos: AdPosition,
            config: AdConfig?
        ): Boolean {
            val current = findActivity(context)
            // Applied only to ThemedActivity contexts; a missing window or decor view compares
            // unequal to VISIBLE and so counts as hidden.
            if (current != null && context is ThemedActivity) {
                val visible = current.window?.decorView?.visibility == View.VISIBLE
                if (!visible) {
                    notifyCheckFailed(
                        onShowAdCompleteListener,
                        context,
                        Pair(AdStatus.ACTIVITY_NOT_LEGAL, "ACTIVITY_NOT_LEGAL"),
                        pos
                    )
                    AdSdkFactory.adSdk.reportCheck(pos.ordinal, "No", "no_activity", config)
                    AdSdkFactory.adSdk.reportLaunch(pos.ordinal, "no_activity")
                    return false
                }
            }

            // The show passes only when no interstitial is active and no ad is loading; either
            // flag set is treated as an ad already showing.
            if (!AdDataStore.getInterstitialState().isEnabled && !AdDataStore.getAdLoadingFlag().get()) {
                //记录检查结果
                AdSdkFactory.adSdk.reportCheck(pos.ordinal, "Yes", "", config)
                return true
            }
            notifyCheckFailed(
                onShowAdCompleteListener,
                context,
                Pair(AdStatus.AD_SHOWING, "AD_SHOWING"),
                pos
            )
            AdSdkFactory.adSdk.reportCheck(pos.ordinal, "No", "ads_showing", config)
            AdSdkFactory.adSdk.reportLaunch(pos.ordinal, "ads_showing")
            return false
        }

        fun notifyCheckFailed(
            onShowAdCompleteListener: OnShowAdCompleteListener?,
            activity: Context,
            result: Pair<AdStatus, String>,
            pos: AdPosition,
        ) {
            // The listener is completed before reporting so the caller's flow continues even
            // though no ad will appear.
            onShowAdCompleteListener?.onComplete()
            result.first.reportAdFailure(result.second, pos, activity)
        }
    }
}
