/*
 * Implements EventTracker by forwarding each callback to the app's analytics, attribution, BI,
 * billing and promotion singletons. Attribute maps and JSON parameters come in from the caller and
 * pass straight through, with maps copied into nullable-valued HashMaps. Ad impression JSON goes
 * to one of three TenjinManager reporters, chosen by which method is called. The current activity
 * comes from adApp. onResume triggers a purchase query and user-info refresh, onDestroy triggers
 * retention reporting, and trackEventName keeps DataStore's VPN state in step with connection
 * events.
 */
package com.landerex

import android.app.Activity
import android.app.Application
import android.content.Context
import androidx.annotation.Keep
import androidx.fragment.app.FragmentActivity
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.github.shadowsocks.bg.BaseService
import com.github.shadowsocks.preference.DataStore
import com.calsatra.android.R
import com.calsatra.android.adevent.AdEventProvider
import com.calsatra.android.analytics2.EventParams
import com.calsatra.android.analytics3.TrackProvider
import com.calsatra.android.analytics3.Analytics
import com.calsatra.android.attribution.TenjinManager
import com.calsatra.android.bi.BiManager
import com.calsatra.android.billing2.BillingManager
import com.calsatra.android.config.UserInfoRepository
import com.calsatra.android.di.EventRouter
import com.calsatra.android.nuser.NUserStateManager
import com.calsatra.android.promotion.DailyUsageRepository
import com.calsatra.android.routing.LoginRetentionManager
import com.calsatra.android.startup3.TaskQueue
import com.calsatra.android.store.DataStore2
import com.calsatra.android.store.EventTracker
import com.calsatra.android.ui3.BaseActivity
import com.calsatra.android.vip.VipPayFragment
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

/**
 * dailyUsageRepository is a factory lambda, so the repository is obtained on each setTime call
 * rather than at construction; scope is handed to EventRouter for dispatch.
 */
class AppIAppDelegate(
    private val app: Application,
    private val adApp: AdApp,
    private val dailyUsageRepository: () -> DailyUsageRepository,
    private val scope: CoroutineScope,
) : EventTracker {

    @Keep
    private fun preventR8ResourceStripping() {}

    override val statusCode: Int
        get() {
            preventR8ResourceStripping()
            // Returns a drawable resource id rather than a computed status value.
            return R.drawable.vpn_connect_icon_off
        }

    override fun setDeviceAttributes(attrs: HashMap<String, Any>) {
        // Copies into a HashMap<String, Any?> to match the target's parameter type; the caller's
        // map is not passed on itself.
        TrackProvider.setPublicAttrs(HashMap<String, Any?>(attrs))
    }

    override fun setUserAttributes(attrs: HashMap<String, Any>) {
        EventParams.addAttributes(app, HashMap<String, Any?>(attrs))
    }

    override val currentActivity: Activity?
        get() = adApp.getCurrentActivity()

    /**
     * A null activity fails the BaseActivity check, and && short-circuits, so isActivityExcluded
     * is never called with null.
     */
    override fun isActivityValid(activity: Activity?): Boolean =
        isBaseActivity(activity) && !AdEventProvider.getInstance().isActivityExcluded(activity)

    fun isBaseActivity(activity: Activity?): Boolean =
        activity is BaseActivity

    override fun trackEvent(context: Context?, event: String, map: Map<String, Any>?) {
        Analytics.logEvent(context, event, map)
    }

    override fun showAdInfo(atAdInfo: Any) {
        TenjinManager.reportAdImpressionTopOn(atAdInfo)
    }

    override fun trackEventWithName(context: Context?, name: String, map: Map<String, Any?>) {
        EventRouter.dispatch(context, name, map, scope)
    }

    override fun showSituation(activity: FragmentActivity, situation: Int?) {
        VipPayFragment.showVipExpiredDialog(activity, situation = situation)
    }

    override fun setCommonParam(commonParam: JSONObject) {
        EventParams.addCommonParams(app, commonParam)
    }

    // Syncs the VPN state stored in DataStore with connect/disconnect events
    override fun trackEventName(eventName: String) {
        // Runs for every event name, including the ones that return early below.
        DataStore.connectStartElapsed = DataStore.lastConnectStartElapsed
        if (eventName == "vpn_connected") {
            DataStore.state = BaseService.State.Connected
        }
        if (eventName == "vpn_connected_end") {
            DataStore.state = BaseService.State.Stopped
        }
        // Any other name stops here, so connection attributes are rebuilt only after the two
        // connection events.
        if (eventName != "vpn_connected" && eventName != "vpn_connected_end") {
            return
        }
        TrackProvider.setPublicAttrs(EventParams.buildConnectionAttrs())
    }

    override fun setTime(time: Long) {
        // The repository is fetched from the lambda on every call.
        dailyUsageRepository().recordConnectingUsage(time)
    }

    override fun setJsonParams(jsonObject: JSONObject) {
        BiManager.setUserCommonField(jsonObject)
    }

    override fun setExtraParams(json: JSONObject) {
        // IronSource impressions arrive through setExtraParams, and AdMob impressions through
        // setCommonParams below.
        TenjinManager.reportAdImpressionIronSource(json)
    }

    override fun setCommonParams(json: JSONObject) {
        TenjinManager.reportAdImpressionAdMob(json)
    }

    override fun onResume() {
        val instance = BillingManager.getInstance()
        // Queries purchases on every resume; whatever the billing result, the callback triggers a
        // user-info refresh.
        instance.queryPurchase({ billingResult, purchase ->
            showVipExpiredConfirm(billingResult, purchase)
        }, null, false, false)
    }

    override fun onDestroy() {
        // Runs synchronously on the calling thread before the retention report is queued.
        NUserStateManager.restorePendingChecks()
        // Login retention
        TaskQueue.runAsync {
            LoginRetentionManager.reportRetentionEvent(app)
        }
    }

    private fun showVipExpiredConfirm(billingResult: BillingResult, purchase: Purchase?) {
        // Uses the application context from DataStore2 and ignores both arguments, so every query
        // outcome, including failures, leads to the same confirming refresh.
        UserInfoRepository.fetchUserInfo(DataStore2.getAppContext(), confirming = true, msg = "vipExpiredConfirm")
    }
}
