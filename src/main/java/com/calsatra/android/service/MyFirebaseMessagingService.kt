/*
 * Handles incoming Firebase Cloud Messaging pushes. A message is acted on only when it carries a
 * notification with a non-empty title and body. onMessageReceived reads the "notifications_config"
 * extra and the PushData from the message intent, then passes both to reportReceivedPush inside
 * runCatchingOrNull. reportReceivedPush tracks a received-push analytics event, posts the
 * unwrapped server payload to the GMP webhook, fills in the PushData and shows a local
 * notification.
 */
package com.calsatra.android.service

import android.text.TextUtils
import com.galtenor.kxqp.push.model.PushData
import com.galtenor.kxqp.util.FirebaseMessageUtil
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import com.calsatra.android.analytics3.Analytics
import com.calsatra.android.extension.runCatchingOrNull
import com.calsatra.android.store.ComDataStore
import com.calsatra.android.utils2.FirebaseManager
import org.json.JSONObject

class MyFirebaseMessagingService : FirebaseMessagingService() {

    override fun onCreate() {
        // FirebaseManager is initialized with the application context before the base class's
        // onCreate runs.
        FirebaseManager.initialize(applicationContext)
        super.onCreate()
    }

    override fun onMessageReceived(message: RemoteMessage) {
        val notification = message.notification
        // When the extra is absent, "{}" is used so a JSON string is always passed on.
        val serverStr = message.toIntent().getStringExtra("notifications_config") ?: "{}"

        // 从 intent 中解析推送数据
        val pushData = PushData.parseIntent(message.toIntent())

        // Messages with no notification, or with an empty title or body, are neither reported nor
        // shown. The !! calls below rely on this check.
        if (notification != null &&
            !TextUtils.isEmpty(notification.title) &&
            !TextUtils.isEmpty(notification.body)
        ) {
            runCatchingOrNull {
                reportReceivedPush(notification, pushData, this@MyFirebaseMessagingService, serverStr)
            }
        }
    }

    /**
     * 上报收到的推送，并把推送数据交给 FirebaseMessageUtil 处理
     */
    private fun reportReceivedPush(
        notification: RemoteMessage.Notification,
        pushData: PushData,   // 已经从 intent 里拿到的数据
        context: MyFirebaseMessagingService,
        serverStr: String
    ) {
        // json is nullable; when it is null, no "gmpid" param is added and no webhook is posted.
        val json = runCatchingOrNull { parseServerPayload(serverStr) }
        val taskId = json?.optString("task_id")
        val app = ComDataStore.application
        val name = Analytics.pushReceivedEventName()
        // The event params use channel "front" with the push id and enter page; "gmpid" and
        // "show_time" are then added in place.
        val params = Analytics.buildPushParams(
            notification.title,
            notification.body,
            "front",
            pushData.id,
            pushData.enterPage
        ).apply {
            taskId?.let { this["gmpid"] = it }
            // show_time is in milliseconds, while receipt_time below is in seconds.
            this["show_time"] = System.currentTimeMillis()  // 保存当前时间戳
        }
        Analytics.trackEvent(app, name, params)

        // One value feeds both the webhook's receipt_time and pushData.receiptTime, so they match;
        // e.g. 1_700_000_123_456 ms becomes 1_700_000_123.
        val currentTimeSeconds = System.currentTimeMillis() / 1000
        json?.let {
            it.put("receipt_time", currentTimeSeconds)
            // The payload is changed in place, so the posted object includes receipt_time.
            FirebaseMessageUtil.postGmpWebhook(it, false)
        }

        // 更新 pushData 的渠道、标题、内容和接收时间
        pushData.channel = "front"
        pushData.title = notification.title
        pushData.content = notification.body
        pushData.receiptTime = currentTimeSeconds

        // The Gson JSON is built after the fields above are set, so it carries the channel, title,
        // content and receipt time.
        FirebaseMessageUtil.showPushNotification(
            context.applicationContext,
            notification.title!!,
            notification.body!!,
            pushData,
            runCatchingOrNull { Gson().toJson(pushData) }
        )
    }

    /**
     * 从 notifications_config 的 JSON 中取出 serverStr 字段并解析为 JSONObject
     *
     * @param rawJson notifications_config 的 JSON 字符串（包含 "serverStr" 字段）
     * @return 解析后的服务端消息对象；解析失败时抛出异常
     */
    private fun parseServerPayload(rawJson: String): JSONObject? =
        JSONObject(rawJson).optString("serverStr")
            .let { JSONObject(it) }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
    }

    companion object
}
