/*
 * Keeps ad state for the process: shared in-memory flags, plus counters, an enable flag and
 * per-position rules that are cached in fields and persisted through AdSdkFactory.adSdk. Getters
 * check the field cache first and otherwise read storage, while setters update the cache and write
 * through. Messages live only in memory.
 */
package com.calsatra.admobad

import android.content.Context
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import com.galtenor.kxqp.ads.bean.AdRulesBean
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.calsatra.android.ads.AdSdkFactory
import com.calsatra.android.consent.AdConfigKeys
import com.calsatra.android.consent.ToggleFlag
import java.util.concurrent.atomic.AtomicBoolean

object AdDataStore {

    private const val ACTION_STOP_JP_AD_REFRESH_AND_SHOW = "true to 屏蔽cRA"

    /**
     * The same instance is returned on every call, so a caller that flips it changes the state
     * every other holder sees.
     */
    private val enabledFlag = AtomicBoolean(true)
    private val adStateLiveData = MutableLiveData<Boolean>(false)
    private val secondaryFlag = AtomicBoolean(false)

    // 广告规则映射
    private val rulesByPosition = mutableMapOf<String, AdRulesBean?>()

    // 文案映射
    private val messagesByKey = mutableMapOf<String, String?>()

    private var interstitialState: ToggleFlag = ToggleFlag(false, "hasInterstitialAdShowing")
    private var adLoadingFlag = AtomicBoolean(false)
    /**
     * Both this and openAdShowing stay null until their setters supply an instance.
     */
    private var rewardAdShowing: AtomicBoolean? = null
    private var openAdShowing: AtomicBoolean? = null

    /**
     * Null means not set in this process; the count getters then read storage without filling
     * these fields, so only the setters populate them.
     */
    private var cachedCountOne: Int? = null
    private var cachedCountTwo: Int? = null
    private var cachedEnabled: Boolean? = null
    private var cachedAdFlag: Boolean? = null

    /**
     * Shares its storage key with getAdFlag but keeps its own cache, so each reads the key once
     * and then serves the cached value until a setter runs; a missing key reads as true.
     */
    private var enabledFlag0: Boolean?
        get() {
            cachedEnabled?.let {
                return it
            }
            cachedEnabled = AdSdkFactory.adSdk.getBoolean("bpovaspetid", true)
            return cachedEnabled
        }
        private set(value) {
            cachedEnabled = value
            AdSdkFactory.adSdk.putBoolean("bpovaspetid", value ?: false)
        }

    fun getEnabledState(): AtomicBoolean = enabledFlag

    fun getCountOne(context: Context): Int {
        cachedCountOne?.let {
            return it
        }
        return AdSdkFactory.adSdk.getInt(AdConfigKeys.countOneKey(), 0)
    }

    fun isAdEnabled(): Boolean {
        // True only when the stored flag is true and the SDK does not report the constant as a
        // message to skip.
        return enabledFlag0 == true && !AdSdkFactory.adSdk.shouldSkipMessage(ACTION_STOP_JP_AD_REFRESH_AND_SHOW)
    }

    fun getAdLoadingFlag(): AtomicBoolean = adLoadingFlag

    fun getInterstitialState(): ToggleFlag = interstitialState

    fun getRewardAdShowing(): AtomicBoolean? = rewardAdShowing

    fun getOpenAdShowing(): AtomicBoolean? = openAdShowing

    fun getCountTwo(context: Context): Int {
        cachedCountTwo?.let {
            return it
        }
        return AdSdkFactory.adSdk.getInt(AdConfigKeys.countTwoKey(), 0)
    }

    fun getRule(key: String): AdRulesBean? {
        // In-memory rules win; a rule parsed from storage is not put back into the map, so each
        // miss parses the JSON again.
        if (rulesByPosition[key] != null) {
            return rulesByPosition[key]
        }
        val json = AdSdkFactory.adSdk.getString("ad_rules_$key", "")
        // Missing or empty JSON yields null, and so does JSON that Gson fails to parse.
        if (TextUtils.isEmpty(json)) return null
        return try {
            Gson().fromJson<AdRulesBean>(json, object : TypeToken<AdRulesBean>() {}.type)
        } catch (e: Exception) {
            null
        }
    }

    fun getMessage(key: String): String? = messagesByKey[key]

    fun getAdFlag(): Boolean? {
        cachedAdFlag?.let {
            return it
        }
        cachedAdFlag = AdSdkFactory.adSdk.getBoolean("bpovaspetid", true)
        return cachedAdFlag
    }

    fun setCountOne(context: Context, count: Int) {
        cachedCountOne = count
        AdSdkFactory.adSdk.putInt(AdConfigKeys.countOneKey(), count)
    }

    fun setAdEnabled(value: Boolean) {
        enabledFlag0 = value
        // Writes the shared key through both setters, so the two caches agree with each other and
        // with storage.
        setAdFlag(value)
    }

    fun setRewardAdShowing(value: AtomicBoolean?) {
        rewardAdShowing = value
    }

    fun setOpenAdShowing(value: AtomicBoolean?) {
        openAdShowing = value
    }

    fun setCountTwo(context: Context, count: Int) {
        cachedCountTwo = count
        AdSdkFactory.adSdk.putInt(AdConfigKeys.countTwoKey(), count)
    }

    fun setRule(value: AdRulesBean?, posName: String) {
        rulesByPosition[posName] = value
        AdSdkFactory.adSdk.sync()
        // A null rule clears the persisted copy as well as mapping the position to null in memory.
        if (value == null) {
            AdSdkFactory.adSdk.removeKey("ad_rules_$posName")
        }
        if (value != null) {
            var json: String? = null
            try {
                json = Gson().toJson(value, object : TypeToken<AdRulesBean>() {}.type)
            } catch (e: Exception) {
            }
            if (json != null) {
                AdSdkFactory.adSdk.putString("ad_rules_$posName", json)
            }
        }
    }

    /**
     * Returns the previous message for the key, or null if there was none.
     */
    fun putMessage(key: String, msg: String): String? = messagesByKey.put(key, msg)

    fun setAdFlag(value: Boolean?) {
        cachedAdFlag = value
        AdSdkFactory.adSdk.putBoolean("bpovaspetid", value ?: true)
    }
}
