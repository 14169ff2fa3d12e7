/*
 * Fetches the Firebase Analytics app instance ID and the FCM registration token after a delay,
 * stores both in DataStore2, and uploads the token to the server when privacy consent is given and
 * the token differs from the last uploaded one. On the token path, checkAndUploadToken either
 * passes a cached token straight to checkTokenUpload or launches a delayed coroutine that calls
 * performTokenFetch. The Task listener handleTokenResult then saves the token and calls
 * checkTokenUpload, which queues uploadTokenToServer through PrivacyAwareTaskExecutor. Three
 * shared flags block duplicate fetches, uploads and initializations, and they are reset on failure
 * so a later call can retry. The object also posts push notifications and reports push receipt or
 * click events as GMP webhooks.
 */
package com.galtenor.kxqp.util

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.text.TextUtils
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.calsatra.firebase_push.R
import com.galtenor.kxqp.push.model.PushData
import com.google.android.gms.tasks.Task
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.messaging.FirebaseMessaging
import com.calsatra.android.adevent.ContextProvider
import com.calsatra.android.extension.runCatchingOrNull
import com.calsatra.android.model.FirebaseTokenRequest
import com.calsatra.android.model.GmpWebhookRequest
import com.calsatra.android.privacy.PrivacyHelper
import com.calsatra.android.retrofit.RetrofitManager
import com.calsatra.android.startup3.AppDispatchers
import com.calsatra.android.store.DataStore2
import com.calsatra.android.store.EventTracker
import com.calsatra.android.store.SessionInfo
import com.calsatra.android.util.AppVersion
import com.calsatra.android.utils2.FirebaseManager
import com.calsatra.android.utils2.PrivacyAwareTaskExecutor
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 管理 Firebase App ID 初始化、令牌初始化与上传并发控制
 */
object FirebaseMessageUtil {
    private const val TAG = "FirebaseMessageUtil"
    // Tracks whether a Firebase token fetch is already in flight.
    private var tokenFetchInProgress = false
    // Tracks whether a Firebase token upload is in progress
    private var tokenUploadInProgress = false
    // Set once token initialization has started; reset on failure to allow a retry
    private val tokenInitStarted = AtomicBoolean(false)

    /**
     * 内部实现：初始化并获取 Firebase App ID。
     */
    private suspend fun performAppIdFetch() {
        // Suspends until FirebaseManager reports initialization. The ID itself arrives later
        // through the listener, so this function returns before anything is stored.
        FirebaseManager.awaitInitialized(ContextProvider.context)
        // Gets the AppInstanceId from FirebaseAnalytics
        FirebaseAnalytics.getInstance(DataStore2.getApplicationInstance()).appInstanceId
            .addOnCompleteListener(this::handleAppIdResult)
    }

    /**
     * 处理 AppId 获取结果
     */
    private fun handleAppIdResult(task: Task<String>) {
        // A failed task is only logged. No flag guards the app ID path, so each initAppId call
        // starts a fresh fetch.
        if (task.isSuccessful) {
            val id = task.result
            // Check if the app instance id is not empty
            if (!TextUtils.isEmpty(id)) {
                DataStore2.setFirebaseAppId(id)
            }
        } else {
            LogUtil.logWarnThrowable(TAG, "Fetching firebase app id failed", task.exception)
        }
    }

    /**
     * 内部实现：获取 Firebase 令牌。
     */
    private suspend fun performTokenFetch() {
        // Check if a fetch is already in progress
        if (tokenFetchInProgress) {
            // Returns while an earlier fetch's listener has not yet run. handleTokenResult clears
            // the flag when the result comes back.
            if (LogUtil.isLoggingEnabled()) {
                LogUtil.logDebug(TAG, "Token fetch already in progress")
            }
            return
        }
        
        // The flag is set before the suspending await, so a second caller arriving during the wait
        // returns early.
        tokenFetchInProgress = true
        
        // Request Firebase token
        try {
            FirebaseManager.awaitInitialized(ContextProvider.context)
            FirebaseMessaging.getInstance().token
                .addOnCompleteListener(this::handleTokenResult)
        } catch (e: Exception) {
            // Clears the flag only when awaiting initialization or requesting the token throws.
            // Rethrowing lets the catch in checkAndUploadToken reset tokenInitStarted as well.
            tokenFetchInProgress = false
            throw e
        }
    }

    /**
     * 处理 Token 获取结果
     */
    private fun handleTokenResult(task: Task<*>) {
        // Cleared first, on success and failure alike, so a later performTokenFetch can run again.
        tokenFetchInProgress = false
        
        if (task.isSuccessful) {
            // The task is untyped, so the result is cast to a nullable String. A null or empty
            // token is neither saved nor uploaded, and tokenInitStarted stays set in that case.
            val token = task.result as String?
            // Save token to DataStore2 if get one
            if (token != null && !TextUtils.isEmpty(token)) {
                DataStore2.setToken(token)
                //初始化 check token upload
                checkTokenUpload(token)
            }
        } else {
            // Resetting tokenInitStarted lets the next checkAndUploadToken call fetch again
            // instead of returning early.
            LogUtil.logWarnThrowable(TAG, "v18,1,Fetching FCM registration token failed", task.exception)
            // Reset so we can retry later
            tokenInitStarted.set(false)
        }
    }

    /**
     * 检查令牌是否需要上传
     */
    private fun checkTokenUpload(firebaseToken: String?) {
        // An upload needs both consent and a token that differs from the last uploaded one. For
        // example, token "A" with uploaded "A" falls to the else branch and only logs.
        val privacyAgreed = PrivacyHelper.checkAgreed(DataStore2.getApplicationInstance())
        if (firebaseToken != null && firebaseToken != DataStore2.getFirebaseTokenUploaded() && privacyAgreed) {
            // Prevents a second upload while one is pending. The flag is cleared at the end of
            // uploadTokenToServer's coroutine or by its exception handler.
            if (tokenUploadInProgress) {
                LogUtil.logDebug("FirebaseTokenManager", "上传过程中，token 已经在上传中，跳过上传")
                return
            }
            tokenUploadInProgress = true
            // The flag set just before this call stays set until uploadTokenToServer clears it.
            PrivacyAwareTaskExecutor.executeTask(
                DataStore2.getApplicationInstance()
            ) {
                // Upload token to server if needed
                uploadTokenToServer(DataStore2.getApplicationInstance(), firebaseToken)
            }
        } else {
            LogUtil.logDebug(
                "FirebaseTokenManager",
                "checkTokenUpload, privacyAgreed = "
                    + privacyAgreed
                    + " or token 已经上传，无需重复上传"
                    + " token:"
                    + firebaseToken
            )
        }
    }

    /**
     * getLong throws when the key is missing or its value cannot be read as a number.
     * postGmpWebhook catches that through runCatchingOrNull and falls back to the current time.
     */
    private fun getReceiptTime(messageBody: JSONObject): Long {
        return messageBody.getLong("receipt_time")
    }

    /**
     * Serves as the error callback in showPushNotification, so any failure while building or
     * posting a notification is dropped.
     */
    private fun ignoreException(e: Throwable) { }

    fun showPushNotification(
        context: Context,
        title: String,
        body: String,
        pushData: PushData,
        notificationsConfig: String?
    ) {
        // notificationsConfig is passed as showNotification's link parameter, which feeds the
        // content intent.
        runCatchingOrNull(
            onError = { ignoreException(it) },
            block = {
                showNotification(context, title, body, notificationsConfig, pushData)
            }
        )
    }

    /**
     * @param title 必要参数
     * @param message 必要参数
     */
    private fun showNotification(
        context: Context,
        title: String,
        message: String,
        link: String?,
        pushData: PushData
    ) {
        // The channel ID "firebase-message" must match the channel created below. The small icon
        // is EventTracker's statusCode when the application implements EventTracker, otherwise the
        // bundled drawable.
        val notificationBuilder: NotificationCompat.Builder = NotificationCompat.Builder(context, "firebase-message")
            .setSmallIcon(
                if (DataStore2.getApplicationInstance() is EventTracker) {
                    (DataStore2.getApplicationInstance() as EventTracker).statusCode
                } else {
                    R.drawable.drawableId
                }
            )
            .setContentTitle(title)
            .setContentText(message)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setContentIntent(AppVersion.getNotificationIntent(context, link))
            .setAutoCancel(true)

        val notificationManagerCompat: NotificationManagerCompat = NotificationManagerCompat.from(context)
        // Runs on every call. An existing channel with this ID is not duplicated, and below API 26
        // the compat call has no effect.
        notificationManagerCompat.createNotificationChannel(
            NotificationChannelCompat.Builder("firebase-message", NotificationManagerCompat.IMPORTANCE_HIGH).setName("firebase-message").build()
        )
        // Check the permissions of this app.
        val permissionCheck = ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS)
        // Without POST_NOTIFICATIONS granted, the method returns before recording the campaign or
        // posting. SessionInfo is therefore only updated for notifications that are actually
        // posted.
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            return
        }
        // For example, id 7, hashId 42 and title "Sale" give "push|id=7|uid=42|title=Sale|t="
        // followed by the current milliseconds.
        SessionInfo.setCampaign(
            "push|" + "id=" + pushData.id + "|uid=" + pushData.hashId + "|title=" + title + "|t=" + System.currentTimeMillis()
        )
        // hashId is the notification ID, so a later push with the same hashId replaces this
        // notification instead of adding another.
        notificationManagerCompat.notify(pushData.hashId, notificationBuilder.build())
    }

    /**
     * Each call builds a new IO scope. Its handler clears the upload flag when the request throws,
     * because the reset at the end of the coroutine is skipped in that case.
     */
    private fun uploadTokenToServer(context: Context, firebaseToken: String) {
        // Clears the upload flag if the request fails.
        val scope = CoroutineScope(Dispatchers.IO + CoroutineExceptionHandler { _, _ ->
            tokenUploadInProgress = false
        })
        scope.launch {
            val response = RetrofitManager.getApiService().reportFirebaseToken(
                DataStore2.deviceDetail,
                FirebaseTokenRequest(firebaseToken)
            )
            // A non-success response leaves the uploaded-token record unchanged, so a later
            // checkTokenUpload with the same token tries again.
            if (response.isSuccess) {
                // Mark token as uploaded if successful
                DataStore2.setFirebaseTokenUploaded(firebaseToken)
            }
            tokenUploadInProgress = false
        }
    }

    /**
     * Checks if token upload is needed and starts retrieving FirebaseToken.
     */
    /** The start-up task's names for this object's two entry points. */
    fun initAnalytics() = initAppId()

    fun initCrashReporting() = checkAndUploadToken()

    /**
     * getAndSet lets only one caller through until the flag is reset by a failed fetch or the
     * catch below. After a successful fetch it stays true, so later calls return immediately.
     */
    fun checkAndUploadToken(delayMs: Long = 3000L) {
        // Prevent concurrent token init
        if (tokenInitStarted.getAndSet(true)) {
            if (LogUtil.isLoggingEnabled()) {
                LogUtil.logDebug(TAG, "Token initialization already started, skipping")
            }
            return
        }

        // Check if token already exists in cache
        val cachedToken = DataStore2.getToken()
        // With a cached token no fetch happens. checkTokenUpload uploads it only if it differs
        // from the last uploaded token.
        if (!TextUtils.isEmpty(cachedToken)) {
            if (LogUtil.isLoggingEnabled()) {
                LogUtil.logDebug(TAG, "Using cached token, no delay needed")
            }
            checkTokenUpload(cachedToken)
            return
        }

        AppDispatchers.appScope.launch {
            try {
                val startTime = System.currentTimeMillis()
                // A delay of zero or less skips waiting entirely.
                if (delayMs > 0) {
                    if (LogUtil.isLoggingEnabled()) {
                        LogUtil.logDebug(TAG, "Delaying Firebase token fetch by ${delayMs}ms to avoid ANR")
                    }
                    delay(delayMs)
                }
                performTokenFetch()
                // Measures the delay plus the Firebase init wait, not token retrieval, because
                // performTokenFetch returns once the listener is attached.
                val elapsed = System.currentTimeMillis() - startTime
                if (LogUtil.isLoggingEnabled()) {
                    LogUtil.logDebug(TAG, "Token fetch started after ${elapsed}ms delay")
                }
            } catch (e: Exception) {
                // Also catches exceptions rethrown by performTokenFetch, so both fetch flags end
                // up cleared.
                LogUtil.logError(TAG, "Failed to fetch Firebase token: $e")
                // Reset token flag to allow retry
                tokenInitStarted.set(false)
            }
        }
    }

    /**
     * Initializes the Firebase app ID.
     * This should be called with a delay to avoid ANR issues.
     */
    fun initAppId(delayMs: Long = 1500L) {
        // Unlike the token path, no flag stops repeated calls from launching parallel fetches.
        AppDispatchers.appScope.launch {
            try {
                val startTime = System.currentTimeMillis()
                if (delayMs > 0) {
                    if (LogUtil.isLoggingEnabled()) {
                        LogUtil.logDebug(TAG, "Delaying Firebase App ID fetch by ${delayMs}ms to avoid ANR")
                    }
                    delay(delayMs)
                }
                performAppIdFetch()
                val elapsed = System.currentTimeMillis() - startTime
                if (LogUtil.isLoggingEnabled()) {
                    LogUtil.logDebug(TAG, "App ID fetch started after ${elapsed}ms delay")
                }
            } catch (e: Exception) {
                LogUtil.logError(TAG, "Failed to fetch Firebase App ID: $e")
            }
        }
    }

    /**
     * Posts a GMP webhook for a push message.
     *
     * @param isClick true = click event (event_type 3001); false = event_type 3000
     */
    fun postGmpWebhook(tryCatch: JSONObject, isClick: Boolean) {
        // optString returns an empty string for a missing key. The empty checks below then return
        // before any request is sent.
        val messageId = tryCatch.optString("log_id")
        val type = tryCatch.optString("log_str")
        val receiptTime = runCatchingOrNull {
            getReceiptTime(tryCatch)
        }

        // When receipt_time is absent, seconds are used instead: with currentTimeMillis 1234567
        // the timestamp becomes 1234.
        val eventType = if (isClick) 3001 else 3000
        // Falls back to the current Unix timestamp in seconds when receipt_time is unavailable.
        val timeStamp = receiptTime ?: (System.currentTimeMillis() / 1000)
        val request = GmpWebhookRequest(
            log_id = messageId,
            log_str = type,
            receipt_code = eventType,
            receipt_message = null,
            extra = null,
            receipt_time = timeStamp,
            request_id = null
        )
        if (request.log_id.isEmpty()) {
            return
        }

        if (request.log_str.isEmpty()) {
            return
        }

        // The empty handler swallows any failure of the request, so it is neither logged nor
        // retried.
        val scope = CoroutineScope(
            Dispatchers.IO + CoroutineExceptionHandler { _, _ ->
                // Errors are ignored.
            })
        scope.launch {

            RetrofitManager.getApiService().reportGmpWebhook(request)
        }
    }
}
