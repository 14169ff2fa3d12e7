/*
 * Gives AdCallback a base implementation in which most event and reporting callbacks do nothing,
 * the key-value store keeps nothing and returns fixed values, and gating answers are constants.
 * The code that does run goes through UMP consent calls, which refresh AdDataStore's ad-enabled
 * flag. It also manages two AtomicBoolean flags in AdDataStore for the open and reward ads:
 * clearAdState nulls both, resetAdState sets both false, and updateShowCount counts a show only
 * when it finds the reward flag null or true. Because application throws when read here, a
 * subclass must supply it before gatherConsent, requestAppOpenAd or updateShowCount reach it.
 */
package com.calsatra.android.adcontrol

import android.app.Activity
import android.app.Application
import android.widget.Toast
import androidx.lifecycle.MutableLiveData
import com.landerex.AdApp
import com.calsatra.admobad.AdDataStore
import com.calsatra.android.adbean.AdConfig
import com.calsatra.android.admob.AdStatus
import com.calsatra.android.admob.AdUnitIds
import com.calsatra.android.ads3.AdPosition
import com.calsatra.android.ads3.findAdRules
import com.calsatra.android.ads3.getAdStatusMessage
import com.calsatra.android.ads3.reportAdFailure
import com.calsatra.android.ads.AdSdkFactory
import com.calsatra.android.ads.AdSdkProvider
import com.calsatra.android.advalue.AdValueStatisticBean
import com.calsatra.android.consent.ConsentInfoUtil
import com.google.android.ump.UserMessagingPlatform
import com.calsatra.android.tasks.ThreadUtils
import kotlinx.coroutines.CoroutineScope
import java.util.concurrent.atomic.AtomicBoolean

/**
 * AdCallback 的默认实现
 * 大部分回调为空实现，可被继承以覆盖需要的行为
 */
open class NoOpAdCallback() : AdCallback {

    override val adApp: AdApp?
        get() = throw Exception("Not yet implemented")

    override val application: Application
        get() = throw Exception("Not yet implemented")

    override val scope: CoroutineScope?
        get() = null

    override val currentActivity: Activity?
        get() = null

    /**
     * Read afresh from AdSdkProvider on every access; nothing is kept in this class.
     */
    override val config: AdUnitIds
        get() = AdSdkProvider.getDefaultBridge()

    /**
     * Loading state is the privacy-options LiveData from ConsentInfoUtil, so observers of
     * loadingLiveData follow that value.
     */
    override val loadingLiveData: MutableLiveData<Boolean?>
        get() = ConsentInfoUtil.getPrivacyOptionsLiveData()

    override fun onAdLoadStart(pos: Int, config: AdConfig?) {
    }

    override fun firstShowNextLogic(activity: Activity) {
        val from = AdPosition.AD_I_APP_OPEN
        // With no splash logic here, the first-show step reports the app-open position as
        // AREA_NOT_AVAILABLE, using that position's status message and the given activity.
        reportAdFailure(AdStatus.AREA_NOT_AVAILABLE, getAdStatusMessage(from), from, activity)
    }

    override fun requestAdWithSource(activity: Activity, cache_timing: String, from: () -> String) {}

    override fun shouldSkipMessage(msg: String?) = false

    override fun onAdRequested(pos: Int, config: AdConfig?) {
    }

    override fun onAdLoadSuccess(pos: Int, adConfig: AdConfig?) {
    }

    override fun onAdNeedsReason(pos: Int, needs: String, reason: String, config: AdConfig?) {
    }

    override fun onAdLoadEnd(pos: Int, config: AdConfig?) {
    }

    override fun onAdLoadCancelled(pos: Int, config: AdConfig?) {
    }

    override fun onAdDenied(pos: Int, needs: String, reason: String, config: AdConfig?) {
    }

    // 弹出同意表单，表单正常关闭后更新是否可请求广告并回调
    override fun gatherConsent(activity: Activity, onGathered: () -> Unit) {
        // Runs on the UI thread. On a form error it returns early, so isAdEnabled keeps its old
        // value, and onGathered is still called.
        ThreadUtils.runOnUiThread {
            UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity) { formError ->
                if (formError != null) {
                    onGathered()
                    return@loadAndShowConsentFormIfRequired
                }
                // On success, canRequestAds is read from the consent information and stored before
                // onGathered runs, so the callback sees the new value; application is read only on
                // this branch.
                AdDataStore.setAdEnabled(UserMessagingPlatform.getConsentInformation(application).canRequestAds())
                onGathered()
            }
        }
    }

    override fun onAdLoaded(pos: Int, adConfig: AdConfig?) {
    }

    override fun onAdClicked(pos: Int, config: AdConfig?) {
    }

    override fun onAdReady(pos: Int, config: AdConfig?) {
    }

    override fun onAdAvailable(pos: Int, config: AdConfig?) {
    }

    override fun onAdPrepare(pos: Int, config: AdConfig?) {
    }

    override fun reportAdValue(adValueStatisticBean: AdValueStatisticBean) {
    }

    /**
     * Gating defaults: no activity is allowed and none is excluded, every platform is enabled, and
     * hasCachedAd reports no cache.
     */
    override fun isActivityAllowed(it: Activity): Boolean {
        return false
    }

    override fun onAdPreloaded(pos: Int, config: AdConfig?) {
    }

    override fun onAdTimeout(pos: Int, platform: Int, request_id: String, adConfig: AdConfig?, timeout: Boolean) {
    }

    override fun releaseResources() {
        // Release/clear external module state
        AdSdkFactory.getAdSdk().clearAdState()
    }

    override fun isActivityExcluded(activity: Activity?): Boolean {
        return false
    }

    override fun reportCacheTiming(pos: Int, cache_timing: String) {
    }

    override fun onAdTimedLoad(pos: Int, platform: Int, adConfig: AdConfig?, time: Long?, timeout: Boolean) {
    }

    override fun onSplashDone() {
    }

    override fun reportAdRefer(
        pos: Int,
        refer: String,
        iscached: String,
        reason: String,
        is_additional_check: String?,
        borrow: Int,
        config: AdConfig?
    ) {
    }

    override fun onAdBegin(pos: Int, config: AdConfig?) {
    }

    override fun onAdLoadFailed(pos: Int, config: AdConfig?, reason: String) {
    }

    override fun splashNextActivity(activity: Activity) {
    }

    override fun onAdStarted(pos: Int, config: AdConfig?) {
    }

    /**
     * null is returned for every position and day count.
     */
    override fun getFirstShowDayStatus(position: AdPosition, firstShowDay: Int): Pair<AdStatus, String>? {
        return null
    }

    override fun onAdRetry(pos: Int, config: AdConfig?, checkCount: Int) {
    }

    override fun onAdRevenue(pos: Int, config: AdConfig?, value: Double?) {
    }

    override fun onAdImpression(pos: Int, config: AdConfig?) {
    }

    /**
     * The store keeps nothing: the getters ignore key and defaultValue and return false, 0, 0 and
     * null, while the put methods and removeKey discard their input. As a result, recordShow's
     * last-show stamp is not kept unless a subclass overrides these.
     */
    override fun getBoolean(key: String, defaultValue: Boolean): Boolean {
        return false
    }

    override fun getInt(key: String, defaultValue: Int): Int {
        return 0
    }

    override fun getLong(key: String, defaultValue: Long): Long {
        return 0
    }

    override fun getString(key: String, defaultValue: String): String? {
        return null
    }

    override fun onActivityAttached(activity: Activity) {
    }

    override fun onAdLoadError(
        pos: Int,
        load_time: Long,
        ad_platform: Int,
        request_id: String,
        errorMsg: String?,
        config: AdConfig?
    ) {
    }

    override fun onAdOpened(pos: Int, config: AdConfig?) {
    }

    override fun isPlatformEnabled(plat: Int?): Boolean {
        return true
    }

    override fun getTag(): String {
        return ""
    }

    override fun clearAdState() {
        // updateShowCount treats null, not false, as a fresh reward state, so after this the next
        // updateShowCount counts a show; the open-ad flag is nulled too.
        AdDataStore.setOpenAdShowing(null)
        AdDataStore.setRewardAdShowing(null)
    }

    override fun onBidWon(pos: Int, adConfig: AdConfig?) {
    }

    override fun reportCheck(pos: Int, check: String, reason: String, config: AdConfig?) {
    }

    override fun trackEvent(pos: AdPosition, trackMap: MutableMap<String, Any>) {
    }

    override fun onActivityStopped(activity: Activity?) {
    }

    override fun onResume() {
    }

    override fun onMutualFrequencyCheckPassed(pos: Int, config: AdConfig?) {
    }

    override fun onAdCheck(pos: Int, config: AdConfig?, checkCount: Int) {
    }

    override fun hasAppOpenConfig(): Boolean {
        // True only when findAdRules has rules for the app-open position.
        return findAdRules(AdPosition.AD_I_APP_OPEN) != null
    }

    override fun onConfigCheckPassed(pos: Int, config: AdConfig?) {
    }

    /**
     * Despite its name, this opens UMP's privacy options form; no ad is requested here.
     */
    override fun requestAppOpenAd(activity: Activity) {
        // On error, e.message is shown as a short toast and isAdEnabled is left unchanged. Otherwise
        // isAdEnabled is refreshed from application.
        UserMessagingPlatform.showPrivacyOptionsForm(activity) { e ->
            if (e != null) {
                Toast.makeText(activity, e.message, Toast.LENGTH_SHORT).show()
            } else {
                AdDataStore.setAdEnabled(UserMessagingPlatform.getConsentInformation(application).canRequestAds())
            }
        }
    }

    override fun putBoolean(key: String, value: Boolean) {
    }

    override fun putInt(key: String, value: Int) {
    }

    override fun putLong(key: String, value: Long) {
    }

    override fun putString(key: String, value: String) {
    }

    override fun onAppForeground() {
    }

    override fun onAdRewarded(pos: Int, config: AdConfig?) {
    }

    override fun onAdSwitched(pos: Int, config: AdConfig?) {
    }

    override fun updateShowCount() {
        // A missing reward flag is created as true so that the getAndSet below counts it.
        if (AdDataStore.getRewardAdShowing() == null) {
            AdDataStore.setRewardAdShowing(AtomicBoolean(true))
        }
        AdDataStore.getRewardAdShowing()?.let {
            // getAndSet(false) lets only the first call after a null or true flag increment. After
            // clearAdState, a count of 3 becomes 4 and the flag turns false, so further calls
            // leave it at 4 until the flag is nulled or set true again; resetAdState sets it false
            // and so stops counting.
            if (it.getAndSet(false)) {
                // application is read only here, when a show is counted.
                val count = AdDataStore.getCountOne(application) + 1
                AdDataStore.setCountOne(application, count)
            }
        }
    }

    override fun isPrivacyOptionsRequired(): Boolean {
        return ConsentInfoUtil.isPrivacyOptionsRequired
    }

    override fun removeKey(key: String) {
    }

    override fun getActivityTag(activity: Activity): String {
        return ""
    }

    override fun onAppBackground() {
    }

    override fun hasCachedAd(): Boolean {
        return false
    }

    override fun onAdLoadSuccess(
        pos: Int,
        load_time: Int,
        ad_platform: Int,
        mediation: String,
        adunit_id: String,
        request_id: String,
        value: Double,
        adConfig: AdConfig?
    ) {
    }

    override fun registerActivity(activity: Activity) {
        // Registering an activity starts a consent-information refresh through ConsentInfoUtil
        // with that activity.
        ConsentInfoUtil.requestConsentInfoUpdate(activity)
    }

    override fun onAdNext(pos: Int, config: AdConfig?) {
    }

    override fun resetAdState() {
        val showing = AdDataStore.getOpenAdShowing()
        // An existing flag object is reused and set false rather than replaced, so any holder of
        // that same AtomicBoolean sees false; a new false flag is created only when none is
        // stored.
        val logout = showing?.also { it.set(false) } ?: AtomicBoolean(false)

        AdDataStore.setOpenAdShowing(logout)
        val adModel = AdDataStore.getRewardAdShowing()
        // The reward flag follows the same rule; leaving it false means updateShowCount will not
        // count until clearAdState nulls it.
        val adModelLogout = adModel?.also { it.set(false) } ?: AtomicBoolean(false)

        AdDataStore.setRewardAdShowing(adModelLogout)
    }

    override fun onAdSkipped(pos: Int, adConfig: AdConfig?) {
    }

    override fun onAdPaused(pos: Int, config: AdConfig?) {
    }

    override fun onAdBorrowed(pos: Int, refer: String, adConfig: AdConfig?, borrow: Int) {
    }
}
