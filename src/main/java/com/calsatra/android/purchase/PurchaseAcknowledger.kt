/*
 * Checks a Play purchase with the app's server and writes the server's verdict into local stores.
 * acknowledgePurchase records auto-renew for one-time products, drops purchases without a token
 * and moves the rest to a background thread. There handleAcknowledge treats a purchase as a
 * subscription when its product id is in the subscription SKU list. It posts the matching JSON to
 * the matching verify URL, logs any error text, and on a code-1 reply stores verify time, expiry,
 * the server clock offset, VIP status and account data. The result goes back to the listener on
 * the UI thread as a BillingResult with code 0 or 6.
 */
package com.calsatra.android.purchase

import android.os.SystemClock
import android.text.TextUtils
import android.util.Pair
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.galtenor.kxqp.gs.util.KeyValueStore
import com.galtenor.kxqp.util.GlobalConfig
import com.galtenor.kxqp.util.NetUtils
import com.calsatra.android.account.AccountStore
import com.calsatra.android.analytics3.Analytics
import com.calsatra.android.billing2.SkuDetailsUtil
import com.calsatra.android.endpoints.ApiEndpoints
import com.calsatra.android.extension.productIdOf
import com.calsatra.android.extension.runCatchingOrNull
import com.calsatra.android.store.DataStore2
import com.calsatra.android.tasks.ThreadUtils
import com.calsatra.android.utils2.StorageFile
import com.calsatra.android.utils2.VipExpiredManager
import org.json.JSONObject

class PurchaseAcknowledger {

    companion object {

        /**
         * True only for a non-null purchase whose product id is in the subscription SKU ids; this
         * single test chooses the body, the URL and each storage branch below.
         */
        fun isSubscriptionProduct(purchase: Purchase?): Boolean {
            return purchase != null && SkuDetailsUtil.getSubscriptionSkuIds().contains(purchase.productIdOf())
        }

        private fun acknowledgeAsync(
            purchase: Purchase,
            acknowledger: PurchaseAcknowledger,
            onceApiStatistic: Boolean,
            listener: AcknowledgePurchaseResponseListener
        ) {
            // Exceptions thrown while verifying are routed to onAcknowledgeError instead of
            // escaping the background runnable.
            runCatchingOrNull(
                { onAcknowledgeError(it) },
                block = { handleAcknowledge(purchase, acknowledger, onceApiStatistic, listener) }
            )
        }

        private fun onAcknowledgeError(it: Throwable) {
        }

        /**
         * Runs on the background thread started by acknowledgePurchase, so the blocking network
         * call below is allowed here.
         */
        private fun handleAcknowledge(
            purchase: Purchase,
            acknowledger: PurchaseAcknowledger,
            onceApiStatistic: Boolean,
            listener: AcknowledgePurchaseResponseListener
        ) {
            // The subscription body is flat; the one-time body nests its fields under "purchase"
            // and adds skuType.
            val json = if (isSubscriptionProduct(purchase)) {
                acknowledger.buildSubscriptionJson(purchase)
            } else {
                acknowledger.buildPurchaseJson(purchase)
            }
            // One-time purchases save their raw JSON and signature before verification; these are
            // cleared again if the server reports the purchase as expired.
            if (!isSubscriptionProduct(purchase)) {
                DataStore2.setPurchaseOriginalJsonToDB(purchase.getOriginalJson())
                DataStore2.setPurchaseSignature(purchase.getSignature())
            }
            val url = if (isSubscriptionProduct(purchase)) ApiEndpoints.getSubscriptionVerifyUrl() else ApiEndpoints.getPurchaseVerifyUrl()
            val postBody = json.toString()
            // As this code uses it, first holds the reply body to parse and second holds error
            // text for the analytics log.
            val response = NetUtils.postJson(
                url,
                postBody,
                15000,
                15000,
                onceApiStatistic
            )
            // Logged before parsing, so a failed or empty reply is still reported.
            acknowledger.reportPurchaseLog(response, purchase)
            // An empty body leads to replyError, and a body whose code is not 1 leads to
            // replyFailure; both give code 6. A malformed body makes JSONObject throw.
            if (!TextUtils.isEmpty(response.first)) {
                val data = response.first?.let { JSONObject(it) }
                if (data != null && data.optInt("code") == 1) {
                    // On any code-1 reply the verify time is stored; a subscription also refreshes
                    // its subscription state.
                    if (isSubscriptionProduct(purchase)) {
                        DataStore2.setSubscriptionVerifyTime(System.currentTimeMillis())
                        val application = GlobalConfig.getApplication()
                        application?.let { DataStore2.updateSubscriptionState(it, false) }
                    } else {
                        DataStore2.setPurchaseVerifyTime(System.currentTimeMillis())
                    }
                    // All three are null when "data" is missing; when it exists, a missing key
                    // reads as 0.
                    val status = data.optJSONObject("data")?.optInt("status")
                    val timestamp = data.optJSONObject("data")?.optLong("timestamp")
                    val expiredAt = data.optJSONObject("data")?.optLong("expiredAt")
                    if (isSubscriptionProduct(purchase)) {
                        val leftTime = data.optJSONObject("data")?.optLong("leftTime") ?: 0L
                        // Only ever sets the flag; this code never clears it.
                        if (leftTime > 0L) {
                            DataStore2.setHasLeftTime(true)
                        }
                    }
                    // Both values are non-null whenever a "data" object exists.
                    if (timestamp != null && expiredAt != null) {
                        // Server time is past expiry: no expiry is stored, and a one-time purchase
                        // drops its saved JSON and signature.
                        if (timestamp > expiredAt) {
                            if (!isSubscriptionProduct(purchase)) {
                                DataStore2.setPurchaseOriginalJsonToDB(null)
                                DataStore2.setPurchaseSignature(null)
                            }
                        } else {
                            DataStore2.setVipExpiredTime(expiredAt)
                            if (isSubscriptionProduct(purchase)) {
                                // The expiry is moved onto the boot clock: with elapsedRealtime
                                // 1000000, timestamp 5000 and expiredAt 65000, validity ends at
                                // elapsedRealtime 1060000.
                                DataStore2.setVipValidTimestamp(SystemClock.elapsedRealtime() + expiredAt - timestamp)
                            } else {
                                DataStore2.setServerValidTimestamp(SystemClock.elapsedRealtime() + expiredAt - timestamp)
                            }
                        }
                        // Runs even when already expired, as long as expiredAt is positive.
                        if (expiredAt > 0L) {
                            KeyValueStore.getInstance(
                                DataStore2.getApplicationInstance(),
                                StorageFile.STATE.fileName
                            ).putLong("expireAt", expiredAt)
                            // Server time minus boot time; adding it to a later elapsedRealtime
                            // estimates server time. For example, timestamp 5000 at elapsed 1000
                            // gives an offset of 4000.
                            val offset = timestamp - SystemClock.elapsedRealtime()
                            KeyValueStore.getInstance(
                                DataStore2.getApplicationInstance(),
                                StorageFile.STATE.fileName
                            ).putLong("bootOffsetToServerTime", offset)
                        }
                    }
                    // 服务端状态不为1时回调错误码6
                    val failCode = if (status == null || status != 1) 6 else 0
                    // For subscriptions, VIP purchased is true only when status is 1.
                    if (isSubscriptionProduct(purchase)) {
                        DataStore2.setVipPurchased(status != null && status == 1)
                    } else {
                        // An inactive one-time purchase clears the deeplink cache, the VIP level,
                        // the token and the order id.
                        if (status == null || status != 1) {
                            DataStore2.setDeeplinkCache(null)
                            val application = GlobalConfig.getApplication()
                            application?.let {
                                AccountStore.setVipLevel(it, 0)
                                AccountStore.setPurchaseToken(it, null)
                                AccountStore.getUserInfo(it)?.setOrderId("")
                            }
                            // A null flag counts as unset. The flag is read before it is reset, so
                            // markVipExpired fires only when it changes from set to unset.
                            val wasFlagSet = DataStore2.isNewUserFlagSet() == true
                            DataStore2.setNewUserFlag(false)
                            if (wasFlagSet) {
                                VipExpiredManager.markVipExpired()
                            }
                        } else {
                            // Active one-time purchase: the VIP level comes from the product id,
                            // and the account id is null if the original JSON fails to parse.
                            val vipLevel =
                                SkuDetailsUtil.getInstance().getVipType(purchase.productIdOf())
                            DataStore2.setDeeplinkCache(purchase.productIdOf())
                            DataStore2.setObfuscatedAccountId(runCatchingOrNull {
                                getObfuscatedAccountId(
                                    purchase
                                )
                            })
                            val application = GlobalConfig.getApplication()
                            application?.let {
                                AccountStore.setVipLevel(it, vipLevel)
                                AccountStore.setPurchaseToken(it, purchase.getPurchaseToken())
                                AccountStore.getUserInfo(it)?.setOrderId(purchase.getOrderId())
                            }
                            // Resets both expired-shown markers so that a later expiry can be
                            // shown again.
                            DataStore2.setNewUserFlag(true)
                            KeyValueStore.getDefaultInstance().putBoolean(
                                "b_has_show_expired",
                                false
                            )
                            DataStore2.setExpiredShown(false)
                        }
                    }
                    // The listener gets failCode on the UI thread: 0 when status is 1, and 6
                    // otherwise.
                    ThreadUtils.runOnUiThread( Runnable {
                        replyWithCode(listener, failCode)
                    })
                } else {
                    ThreadUtils.runOnUiThread( Runnable {
                        replyFailure(listener)
                    })
                }
            } else {
                ThreadUtils.runOnUiThread( Runnable {
                    replyError(listener)
                })
            }
        }

        /**
         * Used when the server reply is empty; it gives the same code 6 as replyFailure.
         */
        private fun replyError(listener: AcknowledgePurchaseResponseListener) {
            listener.onAcknowledgePurchaseResponse(
                BillingResult.newBuilder().setResponseCode(6).build()
            )
        }

        private fun getObfuscatedAccountId(purchase: Purchase): String {
            return JSONObject(purchase.getOriginalJson()).optString("obfuscatedAccountId")
        }

        private fun replyWithCode(
            listener: AcknowledgePurchaseResponseListener,
            code: Int
        ) {
            listener.onAcknowledgePurchaseResponse(
                BillingResult.newBuilder().setResponseCode(code).build()
            )
        }

        /**
         * Used when the reply is not code 1.
         */
        private fun replyFailure(listener: AcknowledgePurchaseResponseListener) {
            listener.onAcknowledgePurchaseResponse(
                BillingResult.newBuilder().setResponseCode(6).build()
            )
        }
    }

    private fun buildPurchaseJson(purchase: Purchase): JSONObject {
        val body = JSONObject()
        val purchaseJson = JSONObject()
        purchaseJson.put("productId", purchase.productIdOf())
        purchaseJson.put(
            "skuType",
            SkuDetailsUtil.getInstance().getVipType(purchase.productIdOf())
        )
        purchaseJson.put("purchaseToken", purchase.getPurchaseToken())
        purchaseJson.put("orderId", purchase.getOrderId())
        body.put("purchase", purchaseJson)
        return body
    }

    private fun buildSubscriptionJson(purchase: Purchase): JSONObject {
        val json = JSONObject()
        json.put("purchaseToken", purchase.getPurchaseToken())
        json.put("orderId", purchase.getOrderId())
        json.put("productId", purchase.productIdOf())
        return json
    }

    /**
     * Reports only when error text exists and the application is available. The text is split into
     * 100-char chunks: 250 chars give errorMsg, errorMsg1 and errorMsg2.
     */
    private fun reportPurchaseLog(
        response: Pair<String?, String?>,
        purchase: Purchase
    ) {
        if (response.second != null) {
            GlobalConfig.getApplication()?.let {
                val s = Analytics.getPurchaseVerifyEvent()
                val map = mutableMapOf<String, Any?>()
                run {
                    var i = 0
                    response.second!!.chunked(100).forEach {
                        map.put("errorMsg" + (if (i == 0) "" else i.toString()), it)
                        i++
                    }
                }
                map.put("skuId", purchase.productIdOf())
                // A null order id is logged as "-".
                map.put("orderId", purchase.getOrderId() ?: "-")
                map.put("purchaseTime", purchase.getPurchaseTime())
                map.put("purchaseState", purchase.getPurchaseState())
                map.put("isAcknowledged", purchase.isAcknowledged())
                map.put("timestamp", System.currentTimeMillis())
                Analytics.logEvent(it, s, map)
            }
        }
    }

    fun acknowledgePurchase(
        purchase: Purchase,
        onceApiStatistic: Boolean,
        listener: AcknowledgePurchaseResponseListener
    ) {
        // Runs before the token check, so auto-renew is recorded even for purchases that are then
        // dropped.
        if (!isSubscriptionProduct(purchase)) {
            DataStore2.setAutoRenewing(purchase.isAutoRenewing())
        }
        // A null or empty token returns here, and the listener is never called.
        if (TextUtils.isEmpty(purchase.getPurchaseToken())) {
            return
        }
        // Captures this instance so that the companion methods can call its private builders.
        val acknowledger = this
        ThreadUtils.runInBackground(Runnable {
            acknowledgeAsync(purchase, acknowledger, onceApiStatistic, listener)
        })
    }
}
