/*
 * Extension functions on AdPosition that read and write per-position rules and error messages in
 * AdDataStore, keyed by the position's name. findAdRules can build cache-pool rules from the
 * app-open rule, and getAdStatusMessage uses it to explain a missing ad. @JvmName wrappers expose
 * the same calls to Java.
 */
package com.calsatra.android.ads3

import android.content.Context
import com.galtenor.kxqp.ads.bean.AdRulesBean
import com.calsatra.admobad.AdDataStore
import com.calsatra.android.ads.AdSdkFactory
import com.calsatra.android.adgate.AdGate
import com.calsatra.android.admob.AdStatus
import com.calsatra.android.adloader.AdLoaderFactory

fun AdPosition.findAdRules(): AdRulesBean? {
    // When the SDK says to skip, the lookup returns null without consulting the store.
    if (AdSdkFactory.adSdk.shouldSkipMessage("ture to AR返回为null")) {
        return null
    }
    var adRule = AdDataStore.getRule(name)

    val requiresCachePool =
        this == AdPosition.AD_I_CACHE_POOL_HIGH ||
        this == AdPosition.AD_I_CACHE_POOL_MED ||
        this == AdPosition.AD_I_CACHE_POOL_LOW ||
        this == AdPosition.AD_I_CACHE_POOL

    // A cache-pool position with no stored rule borrows AD_I_APP_OPEN's rule; that position is not
    // in the cache-pool set, so the recursion stops after one level.
    if (adRule == null && requiresCachePool) {
        val parent = AdPosition.AD_I_APP_OPEN.findAdRules()
        if (parent != null) {
            adRule = parent.copyWithIdAndPosition(
                if (this == AdPosition.AD_I_CACHE_POOL) {
                    AdSdkFactory.adSdk.sourceName
                } else {
                    getPlaceId()
                },
                ordinal
            )
            // The derived rule is stored, so the next lookup for this position is served by the
            // store.
            saveAdRules(adRule)
            return adRule
        }
    }
    //如果找不到了，那么补上广告位为空
    if (this != AdPosition.UNKNOWN && adRule == null && getPlaceId().isEmpty()) {
        AdSdkFactory.adSdk.reportEmptyPlaceId()
    }
    return adRule
}

/**
 * A stored error message wins; otherwise a found rule yields one of two texts depending on whether
 * its platform is enabled, and no rule yields "no config item".
 */
fun AdPosition.getAdStatusMessage(): String {
    return AdDataStore.getMessage(name)
        ?: findAdRules()?.let {
            if (AdSdkFactory.adSdk.isPlatformEnabled(it.adplatid)) {
                "config is ADPLATEID_ADMOB!!"
            } else {
                "ad item is disable"
            }
        } ?: "no config item"
}

/**
 * Returns the value stored under the gate's last-show key for this position, or 0 when nothing is
 * stored.
 */
fun AdPosition.getLastLoadTime(context: Context): Long {
    return AdSdkFactory.adSdk.getLong(AdGate.getLastShowKey(this), 0L)
}

fun AdPosition.saveAdRules(value: AdRulesBean?) {
    AdDataStore.setRule(value, name)
}

fun AdPosition.saveAdError(msg: String?) {
    // A null message is ignored, so any earlier stored message is kept.
    if (msg != null) {
        AdDataStore.putMessage(name, msg)
    }
}

fun AdStatus.reportAdFailure(msg: String, pos: AdPosition, activity: Context) {
    AdLoaderFactory.getLoader(pos).reportFailure(pos, Pair(this, msg))
}

@JvmName("findAdRulesOf")
fun findAdRules(pos: AdPosition): AdRulesBean? = pos.findAdRules()

@JvmName("getAdStatusMessageOf")
fun getAdStatusMessage(pos: AdPosition): String = pos.getAdStatusMessage()

@JvmName("saveAdRulesOf")
fun saveAdRules(pos: AdPosition, value: AdRulesBean?) = pos.saveAdRules(value)

@JvmName("saveAdErrorOf")
fun saveAdError(pos: AdPosition, msg: String?) = pos.saveAdError(msg)

@JvmName("reportAdFailureOf")
fun reportAdFailure(status: AdStatus, msg: String, pos: AdPosition, activity: Context) =
    status.reportAdFailure(msg, pos, activity)
