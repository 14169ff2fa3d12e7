/*
 * Turns a notification config JSON string into PushData with Gson. When a notification is handled,
 * it logs a push-click analytics event and applies optional extra JSON that stores a sale page and
 * a discount. markReceiptTime separately posts the server payload, with the receipt time added,
 * through FirebaseMessageUtil. Parsing failures give null or skip the step rather than throwing.
 */
package com.calsatra.android.utils2

import android.content.Context
import com.galtenor.kxqp.gs.util.KeyValueStore
import com.galtenor.kxqp.push.model.PushData
import com.galtenor.kxqp.util.FirebaseMessageUtil
import com.google.gson.Gson
import com.calsatra.android.analytics3.Analytics
import com.calsatra.android.billing2.SkuDetailsUtil
import com.calsatra.android.extension.runCatchingOrNull
import com.calsatra.android.extension.startsWithPrefix
import org.json.JSONObject

object PushHandler {

    fun parseNotificationsConfig(notificationsConfig: String): PushData? {
        return runCatchingOrNull { Gson().fromJson(notificationsConfig, PushData::class.java) }
    }

    /**
     * When parsing fails it returns null before any tracking or extra handling.
     */
    fun handleNotification(context: Context, notificationsConfig: String): PushData? {
        val pushData = parseNotificationsConfig(notificationsConfig) ?: return null
        trackEvent(context, buildTrackingData(pushData))
        handleExtraJson(pushData)
        return pushData
    }

    /**
     * Nothing is posted if serverStr is missing or is not a valid JSON object.
     */
    fun markReceiptTime(notificationsConfig: PushData) {
        val serverStr = notificationsConfig.serverStr ?: return
        val data = runCatchingOrNull { JSONObject(serverStr) }
        data?.put("receipt_time", notificationsConfig.receiptTime)
        data?.let { FirebaseMessageUtil.postGmpWebhook(it, true) }
    }

    private fun buildTrackingData(pushData: PushData): Map<String, Any> {
        val dataNotification = Analytics.notificationParams(
            pushData.title,
            pushData.content,
            pushData.channel,
            pushData.id,
            pushData.enterPage
        )
        // click_time is wall-clock milliseconds at handling time. optString returns an empty
        // string when task_id is absent, so gmpid is then stored as empty rather than left out.
        dataNotification["click_time"] = System.currentTimeMillis()
        pushData.serverStr?.let { serverStr ->
            runCatchingOrNull { JSONObject(serverStr).optString("task_id") }?.let {
                dataNotification["gmpid"] = it
            }
        }
        return dataNotification
    }

    private fun trackEvent(context: Context, trackingData: Map<String, Any>) {
        Analytics.logEvent(context, Analytics.pushClickEvent(), trackingData)
    }

    private fun handleExtraJson(pushData: PushData) {
        val extra = pushData.extra ?: return
        if (!extra.startsWithPrefix("{")) return

        val jsonObject = runCatchingOrNull { JSONObject(extra) } ?: return
        saveSalePage(jsonObject)
        applyDiscount(jsonObject)
    }

    private fun saveSalePage(jsonObject: JSONObject) {
        // optString returns an empty string when salepage is absent, so the stored sale page is
        // then overwritten with an empty string.
        val salePage = jsonObject.optString("salepage")
        KeyValueStore.defaultInstance.putString("s_gmp_salepage", salePage)
    }

    private fun applyDiscount(jsonObject: JSONObject) {
        val discount = jsonObject.optInt("discount")
        // optInt returns 0 when discount is absent, and 0 leaves the stored discount untouched.
        // Example: with 20 stored, an incoming 30 posts null to detailsEvents and stores 30, while
        // an incoming 20 only stores 20 again.
        if (discount == 0) return

        val oldDiscount = KeyValueStore.defaultInstance.getInt("i_gmp_discount", 0)
        if (discount != oldDiscount) {
            SkuDetailsUtil.getInstance().detailsEvents.postValue(null)
        }
        KeyValueStore.defaultInstance.putInt("i_gmp_discount", discount)
    }
}
