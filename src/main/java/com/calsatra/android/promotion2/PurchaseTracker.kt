/*
 * Turns billing outcomes, restored orders, VIP node connections and SKU views into analytics
 * events, sending the same field map to Analytics, AppEventTracker and TiktokTracker.
 * onPurchaseResult handles a live purchase: it builds the map, updates subscription state, opens
 * the result screen, and for one-day SKUs hands off to trackPurchaseEvents. trackRestoredPurchase
 * rebuilds the same map from a server record and splits new orders from renewals. Both paths share
 * ComDataStore.searchHistory, so an order id already recorded there yields no purchase events
 * again. The refer that onPurchaseResult saves per product id is read back by
 * trackRestoredPurchase to tell whether the order came from a cold launch.
 */
package com.calsatra.android.promotion2

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.landerex.bean.AccNodeBean
import com.calsatra.android.info.PhoneInfoUser
import com.calsatra.android.analytics.AppEventTracker
import com.calsatra.android.analytics3.Analytics
import com.calsatra.android.billing.PayDetails
import com.calsatra.android.billing2.SkuDetailsUtil
import com.calsatra.android.config.UserInfoRepository
import com.calsatra.android.extension.productIdOf
import com.calsatra.android.extension.runCatchingOrNull
import com.calsatra.android.model.PurchaseDataResponse
import com.calsatra.android.model.PurchaseRequest
import com.calsatra.android.store.ComDataStore
import com.calsatra.android.store.DataStore2 as DataStore
import com.calsatra.android.store.EventTracker
import com.calsatra.android.tiktok.TiktokTracker
import com.calsatra.android.util.AppScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import com.calsatra.android.utils2.ActivityNames
import com.calsatra.android.app.PurchaseReporter

/**
 * Centralizes analytics tracking for purchase/subscription events.
 */
object PurchaseTracker {

    init {
        // The order ids tracked before this start, so that no order is reported twice.
        runBlocking { ComDataStore.readTradedNormalOrderIds() }
    }

    /**
     * Builds the parameter set for AppEventTracker from the shared event map, adding the device id
     * and renaming "orderId" to "order_ID"; keys missing from the map come through as null values.
     */
    private fun buildEventParams(map: Map<String, Any?>): Map<String, Any?> = mutableMapOf(
        "ac_id" to PhoneInfoUser.getAid(DataStore.applicationInstance),
        "order_ID" to map["orderId"],
        "currency" to map["currency"],
        "value" to map["value"],
        "sku_id" to map["sku_id"]
    )

    /**
     * Shapes the shared map for TiktokTracker, wrapping the SKU as a one-element JSON "contents"
     * array and carrying the order id under both "order_id" and "order_ID".
     */
    private fun buildContentParams(map: Map<String, Any?>): Map<String, Any?> {
        val contentJson = org.json.JSONArray().put(org.json.JSONObject().apply {
            put("content_id", map["sku_id"] ?: "")
            put("content_type", "subs")
            put("quantity", 1)
            // Price is only written when the map has a value, so a failed or purchase-less result
            // yields an item without a price.
            map["value"]?.let { put("price", it) }
        })
        return mutableMapOf(
            "currency" to map["currency"],
            "value" to map["value"],
            "order_id" to map["orderId"],
            "contents" to contentJson,
            "ac_id" to PhoneInfoUser.getAid(DataStore.applicationInstance),
            "order_ID" to map["orderId"],
            "sku_id" to map["sku_id"]
        )
    }

    /**
     * Sends the purchase events at most once per order id, using searchHistory as the record of
     * orders already sent; a null orderId sends nothing.
     */
    private fun trackPurchaseEvents(mContext: Context, map: Map<String, Any?>, coldLaunchPay: Boolean, productId: String, orderId: String?) {
        val dataStore = ComDataStore
        // Each order is tracked only once
        if (!dataStore.searchHistory.contains(orderId) && orderId != null) {
            Analytics.logKeyEvent(mContext, Analytics.eventPurchase, map)
            AppEventTracker.logEventWithParams(mContext, Analytics.eventPurchase, map["value"] as? Double, buildEventParams(map))
            TiktokTracker.trackEvent(Analytics.eventPurchase, null, buildContentParams(map))
            if (coldLaunchPay) Analytics.logEvent(mContext, Analytics.eventColdLaunchPurchase, map)
            if (productId == SkuDetailsUtil.promoYearDay3Sku) Analytics.logEvent(mContext, Analytics.eventPromoYearDay3Purchase, map)
            // An order counts as direct unless its product id carries one of the four day-plan
            // markers, and ids starting with "0.01.subs" always count as direct; for example
            // "0.01.subs_m_day" is direct, "x.subs_m_day" is not.
            if (!(productId.contains("subs_m_day") || productId.contains("subs_y_day") || productId.contains("subs_q_day") || productId.contains("subs_w_day")) || productId.startsWith("0.01.subs")) {
                Analytics.logKeyEvent(mContext, Analytics.eventDirectPurchase, map)
                AppEventTracker.logEventWithParams(mContext, Analytics.eventDirectPurchase, map["value"] as? Double, buildEventParams(map))
                TiktokTracker.trackEvent(Analytics.eventDirectPurchase, null, buildContentParams(map))
                if (coldLaunchPay) Analytics.logEvent(mContext, Analytics.eventColdLaunchDirectPurchase, map)
            }
            // The id is added in memory before the asynchronous save, so a second call in the same
            // process is blocked even if the save has not finished.
            dataStore.searchHistory.add(orderId)
            AppScope.scope.launch { dataStore.saveTrackedNormalOrderIds() }
        }
    }

    /**
     * Entry point after a billing flow ends, success or not; it always logs the bill-result event,
     * but purchase events for new orders only go out for successful "GPA" orders of one-day SKUs.
     */
    fun onPurchaseResult(
        mContext: Context?,
        purchase: Purchase?,
        details: PayDetails,
        billingResult: BillingResult,
        success: Boolean,
        coldLaunchPay: Boolean = false,
        refer: String? = null,
        sku_name: String? = null,
        onPaySuccessJump: (() -> Unit)? = null
    ) {
        // Extract product name
        val skuDetailsStr = details.productDetails.toString()
        // The product details text is parsed as JSON after stripping a "SkuDetails:" prefix; any
        // parse failure leaves the name null, which the map records as "-".
        val jsonPart = skuDetailsStr.replace("SkuDetails:", "")
        val productName = try {
            org.json.JSONObject(jsonPart).optString("name")
        } catch (e: Exception) {
            null
        }

        val map = LinkedHashMap<String, Any?>()
        map["name"] = productName ?: "-"
        map["sku_id"] = SkuDetailsUtil.removePackagePrefix(details.productId)
        map["isSuccessed"] = if (success) "YES" else "NO"

        if (success) {
            // Update subscription state
            if (UserInfoRepository.expiredLiveData.value == true) {
                UserInfoRepository.expiredLiveData.postValue(false)
            }
            DataStore.setIsVipWithDate(false)
            // The account id stored in the purchase JSON is kept as the renew refer only for a
            // non-empty refer without "renew"; failures in reading it are wrapped by
            // runCatchingOrNull.
            if (!refer.isNullOrEmpty() && !refer.contains("renew")) {
                DataStore.setRenewRefer(runCatchingOrNull {
                    getObfuscatedAccountId(purchase)
                })
            }

            // Navigate to success page
            if (onPaySuccessJump != null) {
                onPaySuccessJump.invoke()
            } else {
                // Without a callback, the result screen is only opened when the application is an
                // EventTracker with a current activity; otherwise no navigation happens.
                val eventTracker = DataStore.applicationInstance as? EventTracker
                eventTracker?.currentActivity?.let { activity ->
                    val intent = Intent()
                    intent.component = ComponentName(DataStore.applicationInstance,
                        ActivityNames.payResultActivity)
                    intent.putExtra("extra_s_vip_root", refer)
                    // A node picked on the result page goes back to the main screen (NodeViewHolder reads it).
                    intent.putExtra("requestCode", 2)
                    activity.startActivity(intent)
                }
            }
        }

        // The remaining fields are added after navigation, so the navigation step never sees them.
        map["bill_result"] = billingResult.toString()
        if (refer != null) {
            map["refer"] = refer
            // Saved per product id so that trackRestoredPurchase can later recover the refer for
            // the same product.
            DataStore.saveRefer(mContext, details.productId, refer)
        }
        if (sku_name != null) map["sku_name"] = sku_name
        map["revenue"] = details.priceMicros
        map["currency"] = details.trialPeriod

        if (purchase != null) {
            map["orderId"] = purchase.orderId ?: "-"
            map["productId"] = purchase.productIdOf()
            map["purchaseTime"] = purchase.purchaseTime
            map["purchaseState"] = purchase.purchaseState
            map["autoRenewing"] = purchase.isAutoRenewing
            map["acknowledged"] = purchase.isAcknowledged
            // Micros are converted to a currency amount, e.g. 4990000 becomes 4.99.
            map["value"] = details.priceMicros / 1000000.0

            // Only successful orders whose id starts with "GPA" reach the cold-launch events and
            // the one-day-SKU reporting below.
            if (success && purchase.orderId?.startsWith("GPA") == true) {
                if (coldLaunchPay) Analytics.logEvent(mContext, Analytics.eventColdLaunchPurchase, map)
                if (!(purchase.productIdOf().orEmpty().contains("subs_m_day") || purchase.productIdOf().orEmpty().contains("subs_y_day") || purchase.productIdOf().orEmpty().contains("subs_q_day") || purchase.productIdOf().orEmpty().contains("subs_w_day")) || purchase.productIdOf().orEmpty().startsWith("0.01.subs")) {
                    if (coldLaunchPay) Analytics.logEvent(mContext, Analytics.eventColdLaunchDirectPurchase, map)
                }
                val pid = purchase.productIdOf().orEmpty()
                // For one-day SKUs the purchase events and the order report happen here at
                // purchase time; other SKUs get no purchase events from this method.
                if (SkuDetailsUtil.getOneDaySkus().contains(pid)) {
                    trackPurchaseEvents(DataStore.applicationInstance, map, coldLaunchPay, pid, purchase.orderId)
                    PurchaseReporter.reportOrder(PurchaseRequest(purchase.orderId))
                }
            }

            // These flags are set for every non-null purchase, whether or not the result was a
            // success.
            DataStore.setLaunchPay(mContext, true)
            PurchaseReporter.setReportingFlag(false)
            // One-day SKU purchases mark a pending in-app pay check for later handling.
            if (SkuDetailsUtil.getOneDaySkus().contains(purchase.productIdOf())) {
                DataStore.setPendingCheckInAppPay(DataStore.applicationInstance, true)
            }
        }

        // Logged on every call, including failures and calls without a purchase.
        Analytics.logKeyEvent(mContext, Analytics.eventBillResult, map)
        if (purchase != null) {
            val pid = purchase.productIdOf()
            if (pid != null && SkuDetailsUtil.yearlySkus().contains(pid)) {
                Analytics.logKeyEvent(mContext, Analytics.eventYearSkuBillResult, map)
            }
        }
    }

    /**
     * Maps a plan type code to a display name; types 4 to 6 derive it from the product id,
     * checking "subs_y", "subs_q", "subs_m", then "subs_w", so the first match wins, e.g.
     * "x.subs_m_day" gives "VIP MONTHLY".
     */
    private fun planName(type: Int, productId: String?): String = when (type) {
        1 -> "VIP MONTHLY"
        2 -> "VIP WEEKLY"
        3 -> "VIP YEARLY"
        4, 5, 6 -> when {
            productId != null && productId.contains("subs_y") -> "VIP YEARLY"
            productId != null && productId.contains("subs_q") -> "VIP QUARTERLY"
            productId != null && productId.contains("subs_m") -> "VIP MONTHLY"
            productId != null && productId.contains("subs_w") -> "VIP WEEKLY"
            else -> "-"
        }
        7 -> "VIP QUARTERLY"
        else -> "-"
    }

    /**
     * Returns null when there is no purchase or no original JSON; with org.json, a missing key
     * yields an empty string rather than null, and malformed JSON throws.
     */
    private fun getObfuscatedAccountId(purchase: Purchase?): String? {
        return purchase?.originalJson?.let {
            org.json.JSONObject(it).optString("obfuscatedAccountId")
        }
    }

    /**
     * Replays a server-side order record through the same map layout as onPurchaseResult so
     * downstream events carry the same fields.
     */
    fun trackRestoredPurchase(mContext: Context, purchase: PurchaseDataResponse) {
        val map = LinkedHashMap<String, Any?>()
        map["name"] = planName(purchase.skuType, purchase.productId)
        map["sku_id"] = SkuDetailsUtil.removePackagePrefix(purchase.productId)
        map["isSuccessed"] = "YES"
        map["sku_name"] = planName(purchase.skuType, purchase.productId)
        map["revenue"] = purchase.revenue
        map["currency"] = purchase.currency
        // Revenue is in micros, so 9990000 gives a value of 9.99.
        map["value"] = purchase.revenue / 1000000.0
        map["orderId"] = purchase.orderId
        map["productId"] = SkuDetailsUtil.removePackagePrefix(purchase.productId)
        map["purchaseTime"] = purchase.purchaseTime
        map["purchaseState"] = purchase.purchaseState
        // The record stores booleans as integers, and only 1 counts as true.
        map["autoRenewing"] = (purchase.autoRenewing == 1)
        map["acknowledged"] = (purchase.acknowledged == 1)

        if (purchase.orderId.startsWith("GPA")) {
            // Order IDs containing ".." are renewals
            if (!purchase.orderId.contains("..")) {
                // Get refer from product
                val refer = DataStore.getRefer(mContext, purchase.productId)
                if (refer != null) {
                    map["refer"] = refer
                }
                // Cold launch is inferred from the refer saved at purchase time; with no saved
                // refer the order is treated as not cold-launch.
                val isColdLaunch = refer != null && refer.contains("cold_launch_VIP")
                // Goes through the same once-per-order check as live purchases, so an order
                // already tracked by onPurchaseResult is not sent again.
                trackPurchaseEvents(mContext, map, isColdLaunch, purchase.productId, purchase.orderId)
            } else {
                // Renewal-type events are only sent while isVipValidTimestampPassed returns false;
                // the renewal-order event below is sent either way.
                if (!DataStore.isVipValidTimestampPassed()) {
                    Analytics.logEvent(mContext, Analytics.eventRenewal, map)
                    if (purchase.productId == SkuDetailsUtil.promoYearDay3Sku) {
                        Analytics.logEvent(mContext, Analytics.eventPromoYearDay3Renewal, map)
                    }
                    // The plan period is taken from the first of "_y", "_m", "_q", "_w" found in
                    // the product id.
                    if (purchase.productId.contains("_y")) {
                        Analytics.logKeyEvent(mContext, Analytics.eventYearlyRenewal, map)
                    } else if (purchase.productId.contains("_m")) {
                        Analytics.logEvent(mContext, Analytics.eventMonthlyRenewal, map)
                    } else if (purchase.productId.contains("_q")) {
                        Analytics.logEvent(mContext, Analytics.eventQuarterlyRenewal, map)
                    } else if (purchase.productId.contains("_w")) {
                        Analytics.logEvent(mContext, Analytics.eventWeeklyRenewal, map)
                    }
                    // Day-plan renewals also go to AppEventTracker and TiktokTracker, checked in
                    // the order year, quarter, week, month.
                    if (purchase.productId.contains("subs_y_day")) {
                        Analytics.logKeyEvent(mContext, Analytics.eventYearDayRenewal, map)
                        AppEventTracker.logEventWithParams(mContext, Analytics.eventYearDayRenewal, map["value"] as? Double, buildEventParams(map))
                        TiktokTracker.trackEvent(Analytics.eventYearDayRenewal, null, buildContentParams(map))
                    } else if (purchase.productId.contains("subs_q_day")) {
                        Analytics.logKeyEvent(mContext, Analytics.eventQuarterDayRenewal, map)
                        AppEventTracker.logEventWithParams(mContext, Analytics.eventQuarterDayRenewal, map["value"] as? Double, buildEventParams(map))
                        TiktokTracker.trackEvent(Analytics.eventQuarterDayRenewal, null, buildContentParams(map))
                    } else if (purchase.productId.contains("subs_w_day")) {
                        Analytics.logKeyEvent(mContext, Analytics.eventWeekDayRenewal, map)
                        AppEventTracker.logEventWithParams(mContext, Analytics.eventWeekDayRenewal, map["value"] as? Double, buildEventParams(map))
                        TiktokTracker.trackEvent(Analytics.eventWeekDayRenewal, null, buildContentParams(map))
                    } else if (purchase.productId.contains("subs_m_day")) {
                        Analytics.logKeyEvent(mContext, Analytics.eventMonthDayRenewal, map)
                        AppEventTracker.logEventWithParams(mContext, Analytics.eventMonthDayRenewal, map["value"] as? Double, buildEventParams(map))
                        TiktokTracker.trackEvent(Analytics.eventMonthDayRenewal, null, buildContentParams(map))
                    }
                }
                Analytics.logEvent(mContext, Analytics.eventRenewalOrder, map)
            }

            // Every "GPA" order is reported, whether new or renewal.
            PurchaseReporter.reportOrder(PurchaseRequest(purchase.orderId))
        } else {
            // Orders without the "GPA" prefix produce no events and no report; only the reporting
            // flag is cleared.
            DataStore.reportingFlag.set(false)
        }
    }

    /**
     * With a null node only the timestamp and refer are sent; missing node fields are logged as
     * "-".
     */
    fun trackVipConnection(context: Context?, accNodeBean: AccNodeBean?, refer: String = "vip_server") {
        val eventName = Analytics.eventVipConnection
        val extParams = mutableMapOf<String, Any>(
            "timestamp" to System.currentTimeMillis(),
            "refer" to refer
        )
        if (accNodeBean != null) {
            extParams["vip_country"] = accNodeBean.country ?: "-"
            extParams["vip_city"] = accNodeBean.city ?: "-"
            extParams["vip_application"] = accNodeBean.app?.name ?: "-"
        }
        Analytics.logEvent(context, eventName, extParams)
    }

    /**
     * The SKU id sent has "com.calsatra.android" removed, so "com.calsatra.android.subs_m" becomes
     * ".subs_m"; a null detail logs "-" for id, price and currency.
     */
    fun trackSkuDetail(context: Context, name: String, skuDetail: PayDetails?, type: Int, refer: String?) {
        // The application context is used for logging rather than the passed context.
        val ctx = context.applicationContext
        val extParams: MutableMap<String, Any> = mutableMapOf<String, Any>(
            "timestamp" to System.currentTimeMillis(),
            "SKU_ID" to (skuDetail?.productId?.replace("com.calsatra.android", "") ?: "-"),
            "name" to planName(type, skuDetail?.productId),
            "price" to (skuDetail?.priceMicros ?: "-"),
            "currency" to (skuDetail?.trialPeriod ?: "-")
        )
        if (refer != null) extParams["refer"] = refer
        Analytics.logEvent(ctx, name, extParams)
    }
}
