/*
 * Initializes the Firebase app lazily from the application context and gates Crashlytics reporting
 * on it. Work passed to runAfterInitialized or recordException runs at once when an app already
 * exists. Otherwise it is launched in appScope, which off the main thread first waits up to 15
 * seconds for ConnectStateHolder.disconnectChannel and then calls initFirebase. The
 * firebaseInitialized flag caches a positive result so later checks skip FirebaseApp.getApps, and
 * initLock keeps concurrent callers from initializing twice.
 */
package com.calsatra.android.utils2

import android.content.Context
import android.os.Looper
import com.galtenor.kxqp.util.LogUtil
import com.google.firebase.crashlytics.CustomKeysAndValues
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.calsatra.android.adevent.ContextProvider
import com.google.firebase.FirebaseApp
import com.calsatra.android.startup3.AppDispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Firebase 初始化管理器
 * 负责 Firebase 的初始化和状态检查
 */
object FirebaseManager {

    private const val TAG = "FirebaseManager"

    @Volatile
    private var firebaseInitialized = false

    private val initLock = Any()

    /**
     * 挂起等待 Firebase 初始化完成。
     * - 已初始化则立即返回
     * - 否则：非主线程上先等用户首次画面（[ConnectStateHolder.disconnectChannel]，最多 15 秒）再 [initFirebase]；
     *   主线程上则直接 [initFirebase]
     */
    suspend fun awaitInitialized(context: Context, waitForFirstFrame: Boolean = true) {
        if (isInitialized(context)) return
        // On the main thread the wait is skipped, so initialization happens right away instead of
        // suspending until the first frame.
        if (waitForFirstFrame && Looper.myLooper() != Looper.getMainLooper()) {
            // A timeout yields null and is ignored, so after 15 seconds initialization goes ahead
            // anyway.
            withTimeoutOrNull(15_000L) {
                ConnectStateHolder.disconnectChannel.await()
            }
        }
        initFirebase(context)
    }

    /**
     * 延迟初始化：在首次调用处使用 Application Context 初始化 Firebase（无需预先手动初始化）
     */
    private fun initFirebase(context: Context) {
        if (isInitialized(context)) return
        val app = context.applicationContext
        synchronized(initLock) {
            // Checked again inside the lock, so a caller that waited on another thread's
            // initialization returns without calling initializeApp a second time.
            if (isInitialized(app)) return
            if (Looper.myLooper() == Looper.getMainLooper() &&
                !ConnectStateHolder.disconnectChannel.isCompleted
            ) {
                LogUtil.w(TAG, "FirebaseApp init on UI Thread before user first frame")
            }
            try {
                FirebaseApp.initializeApp(app)
                val apps = FirebaseApp.getApps(app)
                // Success is judged by whether any app now exists, not by the return value of
                // initializeApp.
                firebaseInitialized = apps.isNotEmpty()
                if (firebaseInitialized) {
                    LogUtil.i(TAG, "FirebaseApp.initializeApp done")
                } else {
                    LogUtil.w(TAG, "FirebaseApp.initializeApp finished without a default app")
                }
            } catch (e: Exception) {
                firebaseInitialized = false
                LogUtil.e(TAG, "FirebaseApp.initializeApp failed", e)
            }
        }
    }

    fun isInitialized(context: Context): Boolean {
        if (firebaseInitialized) return true
        // Caches a positive answer, so apps initialized elsewhere are also picked up.
        return FirebaseApp.getApps(context.applicationContext).isNotEmpty()
            .also { if (it) firebaseInitialized = true }
    }

    /**
     * 记录崩溃到 Firebase
     */
    private fun recordCrash(keysAndValues: CustomKeysAndValues?, throwable: Throwable) {
        val crashlytics = FirebaseCrashlytics.getInstance()
        if (keysAndValues != null) {
            crashlytics.recordException(throwable, keysAndValues)
        } else {
            crashlytics.recordException(throwable)
        }
    }

    /** 同步初始化 Firebase */
    fun initialize(context: Context) {
        initFirebase(context)
    }

    /** Firebase 是否可用（已拉起默认 App） */
    fun isReady(context: Context = ContextProvider.getContext()): Boolean =
        isInitialized(context)

    /**
     * 保证在 Firebase 初始化之后再记录异常到 Crashlytics
     */
    fun recordException(
        throwable: Throwable,
        keysAndValues: CustomKeysAndValues?
    ) {
        runAfterInitialized {
            recordCrash(keysAndValues, throwable)
        }
    }

    /**
     * 已初始化则直接执行 [block]；否则在 IO 协程中等待初始化（见 [awaitInitialized]）后再执行 [block]
     */
    fun runAfterInitialized(
        context: Context = ContextProvider.getContext(),
        waitForFirstFrame: Boolean = true,
        block: () -> Unit
    ) {
        if (isInitialized(context)) {
            // Exceptions from block are logged rather than passed back to the caller.
            try {
                block()
            } catch (e: Throwable) {
                LogUtil.e(TAG, "runAfterInitialized block failed", e)
            }
            return
        }
        AppDispatchers.appScope.launch {
            awaitInitialized(context, waitForFirstFrame)
            // If initialization failed, the block is dropped without running and without a log
            // entry.
            if (isInitialized(context)) {
                try {
                    block()
                } catch (e: Throwable) {
                    LogUtil.e(TAG, "runAfterInitialized block failed", e)
                }
            }
        }
    }
}
