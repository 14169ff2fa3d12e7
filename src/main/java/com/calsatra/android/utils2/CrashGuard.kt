/*
 * Keeps the app running after certain known framework exceptions by repeatedly re-entering the
 * main looper, and wraps the default uncaught exception handler. install stores the application
 * and, on its first call only, posts loopMainLooper onto the main thread and puts handleUncaught
 * in front of the previous handler. A Throwable that escapes Looper.loop is matched by message,
 * type or stack-trace checks to a reason string. shouldSwallow rate-limits by that reason, and
 * reportSwallowedCrash logs the crash and records it with custom keys. The counters are shared
 * state: they change under the object's lock in shouldSwallow but are read without it when
 * reporting.
 */
package com.calsatra.android.utils2

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Process
import android.os.SystemClock
import com.galtenor.kxqp.util.LogUtil
import com.google.android.gms.tasks.RuntimeExecutionException
import com.google.firebase.crashlytics.CustomKeysAndValues
import com.calsatra.android.analytics3.TrackProvider
import com.calsatra.android.startup.CheckpointTracker
import com.calsatra.android.store.DataStore2
import com.calsatra.android.store.EventTracker
import com.calsatra.android.store.SessionInfo
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.system.exitProcess

object CrashGuard {

    /**
     * Set once by the first install, so later calls neither chain the handler again nor start
     * another nested loop.
     */
    private val installed = AtomicBoolean(false)
    /**
     * Counts every matched crash passed to shouldSwallow, whether or not it was swallowed;
     * swallowCount counts only the swallowed ones. Both are only reported and never drive
     * decisions.
     */
    private var triggerCount = 0
    private var swallowCount = 0
    /**
     * In SystemClock.elapsedRealtime milliseconds; 0 means nothing has been swallowed yet, so the
     * first matched crash always passes the rate limit.
     */
    private var lastSwallowTime: Long = 0L

    /**
     * Volatile because processName reads it on whichever thread is reporting, which may be the
     * main thread or a thread reaching handleUncaught.
     */
    @Volatile
    private var currentApplication: Application? = null

    fun install(application: Application) {
        // Assigned before the once-only guard, so a repeated install still updates the application
        // that processName falls back to.
        currentApplication = application
        if (!installed.compareAndSet(false, true)) return

        // The posted runnable calls Looper.loop while the main looper is already dispatching it;
        // the nested loop then dispatches later messages, so their exceptions land in
        // loopMainLooper's catch instead of unwinding the outer loop.
        Handler(Looper.getMainLooper()).post {
            loopMainLooper()
        }

        // Captured before replacement so that handleUncaught can forward anything it does not
        // handle; it may be null.
        val originalUncaughtHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
            handleUncaught(originalUncaughtHandler, thread, throwable)
        }
    }

    // Keeps the main looper running; known framework crashes are swallowed, all others are rethrown.
    private fun loopMainLooper() {
        // After each caught and swallowed Throwable, the loop calls Looper.loop again so the main
        // thread keeps handling messages.
        while (true) {
            try {
                Looper.loop()
            } catch (t: Throwable) {
                // The first matching check wins, which decides the reported reason and whether the
                // rate-limit exemption applies; for example, a message with both "Native stack
                // trace" and "can't deliver broadcast" gets cannot_deliver_broadcast.
                val swallowReason = when {
                    isEmptyReasonPhrase(t) -> "reasonPhrase_cannot_be_empty"
                    isBadNotification(t) -> "bad_notification"
                    isForegroundServiceTimeout(t) -> "context_start_foreground_service"
                    isBroadcastDeliveryFailure(t) -> "cannot_deliver_broadcast"
                    isDeadSystem(t) -> "dead_system_runtime_exception"
                    isNativeStackTrace(t) -> "native_stack_trace"
                    isServiceStartNotAllowed(t) -> "not_allowed_to_start_service_intent"
                    isWebViewMultiProcess(t) -> "using_webview_from_more_than"
                    isTopOfTaskFailure(t) -> "is_top_of_task"
                    isInAppReviewFailure(t) -> "in_app_review_service"
                    isUnbindServiceFailure(t) -> "unable_to_unbind_to_service"
                    isActivityInstantiateFailure(t) -> "unable_to_instantiate_activity"
                    else -> null
                }
                // An unmatched or rate-limited Throwable is rethrown out of the posted runnable,
                // so it ends the main loop and reaches the default uncaught handler.
                if (swallowReason == null || !shouldSwallow(swallowReason)) throw t
                // For a top-of-task failure, if the activity tracked by
                // DataStore2.applicationInstance is the main activity, it is relaunched through an
                // explicit component and the current instance is finished. Any other activity is
                // left alone and only the report follows.
                if (swallowReason == "is_top_of_task") {
                    val activity = (DataStore2.applicationInstance as? EventTracker)?.currentActivity
                    val className: String? = activity?.javaClass?.name
                    if (activity != null && className == ActivityNames.appMainActivity) {
                        val intent = Intent().apply {
                            component = ComponentName(activity.packageName, ActivityNames.appMainActivity)
                        }
                        activity.startActivity(intent)
                        activity.finish()
                    }
                }
                reportSwallowedCrash(t, swallowReason)
            }
        }
    }

    /**
     * A child-process mismatch anywhere in the cause chain kills the process with exit code 0 and
     * skips the previous handler. A Dynamite VerifyError is reported and dropped without calling
     * the previous handler. Everything else is forwarded, and nothing happens if there was no
     * previous handler.
     */
    private fun handleUncaught(originalUncaughtHandler: Thread.UncaughtExceptionHandler?, thread: Thread, throwable: Throwable) {
        if (isChildProcessMismatch(throwable)) {
            Process.killProcess(Process.myPid())
            exitProcess(0)
        }
        if (isDynamiteLoadFailure(throwable)) {
            reportSwallowedCrash(throwable, "isDynamiteLoaderException")
            return
        }
        originalUncaughtHandler?.uncaughtException(thread, throwable)
    }

    /**
     * Compares simple class names as strings, so it matches these exception classes without
     * referring to their types.
     */
    private fun isBadNotification(throwable: Throwable): Boolean {
        val message = throwable.message ?: return false
        return message.contains("Bad notification") && (
            throwable.javaClass.simpleName == "RemoteServiceException" ||
                throwable.javaClass.simpleName.contains("ForegroundServiceNotificationException")
            )
    }

    private fun isForegroundServiceTimeout(throwable: Throwable): Boolean {
        return throwable.message?.contains("Context.startForegroundService() did not then call Service.startForeground()") == true
    }

    /**
     * Covers two shapes: an IllegalArgumentException whose full stack-trace text, causes included,
     * mentions isTopOfTask, or a RuntimeException whose message wraps an IllegalArgumentException
     * while resuming an activity.
     */
    private fun isTopOfTaskFailure(throwable: Throwable): Boolean {
        return (throwable is IllegalArgumentException && throwable.stackTraceToString().contains("isTopOfTask")) ||
            (throwable is RuntimeException &&
                throwable.message?.contains("Unable to resume activity") == true &&
                throwable.message?.contains("java.lang.IllegalArgumentException") == true)
    }

    private fun isActivityInstantiateFailure(throwable: Throwable): Boolean {
        return throwable is RuntimeException &&
            throwable.message?.contains("Unable to instantiate activity ComponentInfo") == true
    }

    private fun isBroadcastDeliveryFailure(throwable: Throwable): Boolean {
        return throwable.message?.contains("can't deliver broadcast") == true
    }

    private fun isUnbindServiceFailure(throwable: Throwable): Boolean {
        return throwable is RuntimeException &&
            throwable.message?.contains("Unable to unbind to service com.google.android.datatransport.runtime.scheduling.jobscheduling") == true
    }

    /**
     * All three substrings must occur. The trailing space after the package name means a process
     * name that continues with a suffix such as ":web" does not match.
     */
    private fun isWebViewMultiProcess(throwable: Throwable): Boolean {
        return throwable is RuntimeException &&
            throwable.message?.contains("Using WebView from more than one process at once with the same") == true &&
            throwable.message?.contains("Current process com.calsatra.android ") == true &&
            throwable.message?.contains("lock owner com.calsatra.android ") == true
    }

    /**
     * Looks only at the message text, so a wrapper whose message names DeadSystemException also
     * matches.
     */
    private fun isDeadSystem(throwable: Throwable): Boolean {
        return throwable.message?.contains("android.os.DeadSystemException") == true
    }

    private fun isServiceStartNotAllowed(throwable: Throwable): Boolean {
        return throwable is IllegalStateException &&
            throwable.message?.contains("Not allowed to start service Intent") == true
    }

    private fun isEmptyReasonPhrase(throwable: Throwable): Boolean {
        return throwable is IllegalArgumentException &&
            throwable.message?.contains("reasonPhrase can't be empty") == true
    }

    private fun isInAppReviewFailure(throwable: Throwable): Boolean {
        return throwable is RuntimeExecutionException &&
            throwable.message?.contains("com.google.android.finsky.inappreviewservice.InAppReviewService") == true
    }

    /**
     * The stack-trace string is built for every throwable that reaches handleUncaught, before the
     * cheap type check.
     */
    private fun isDynamiteLoadFailure(throwable: Throwable): Boolean {
        val stackTrace = throwable.stackTraceToString()
        return throwable is VerifyError &&
            stackTrace.contains("com.google.android.gms.dynamite.DynamiteModule.load") &&
            stackTrace.contains("java.util.concurrent.ThreadPoolExecutor.runWorker")
    }

    private fun isNativeStackTrace(throwable: Throwable): Boolean {
        return throwable.message?.contains("Native stack trace") == true
    }

    /**
     * Walks the cause chain. Both substrings must appear in the same throwable's message, not
     * split across causes.
     */
    private fun isChildProcessMismatch(throwable: Throwable): Boolean {
        var current: Throwable? = throwable
        while (current != null) {
            if (current.message?.contains("ChildProcessMismatchException") == true &&
                current.message?.contains("process needs restarting") == true
            ) {
                return true
            }
            current = current.cause
        }
        return false
    }

    // Swallows at most one crash per minute, except for the two reasons that are always swallowed.
    @Synchronized
    private fun shouldSwallow(reason: String): Boolean {
        // Incremented before the decision, so refused crashes also raise triggerCount.
        triggerCount++
        val now = SystemClock.elapsedRealtime()
        // Example: after a swallow at 100000 ms, a bad_notification at 130000 ms is 30000 ms later
        // and is refused; one at 160000 ms passes and sets lastSwallowTime to 160000. The two
        // exempt reasons also reset the window, which pushes the next swallowable non-exempt crash
        // back.
        if (lastSwallowTime == 0L ||
            now - lastSwallowTime >= 60_000L ||
            reason == "reasonPhrase_cannot_be_empty" ||
            reason == "unable_to_instantiate_activity"
        ) {
            lastSwallowTime = now
            swallowCount++
            return true
        }
        return false
    }

    /**
     * The report runs inside runCatching because it is called from loopMainLooper's catch block,
     * where a new exception would escape the loop just like an unswallowed crash.
     */
    private fun reportSwallowedCrash(throwable: Throwable, reason: String) {
        runCatching {
            LogUtil.i("BroadcastCrashGuard", throwable) {
                "Main looper framework crash swallowed, reason=$reason, triggerCount=$triggerCount, swallowCount=$swallowCount"
            }
            val builder = CustomKeysAndValues.Builder()
                .putString("ex_from", "BroadcastCrashGuard")
                .putString("reason", reason)
                .putBoolean("swallowed", true)
                .putInt("trigger_count", triggerCount)
                .putInt("swallow_count", swallowCount)
                .putLong("swallow_interval_ms", 60_000L)
                .putString("thread", Thread.currentThread().name)
                .putString("process", processName())
            // Extra context keys are added per reason; the other reasons carry only the common
            // keys.
            if (reason == "reasonPhrase_cannot_be_empty") {
                if (SessionInfo.getChannel() != null) {
                    builder.putString("lastAdStatus", SessionInfo.getChannel().toString())
                }
            }
            if (reason == "bad_notification") {
                builder.putString("lastNotificationMessage", "${SessionInfo.getCampaign()}")
            }
            if (reason == "context_start_foreground_service") {
                builder.putString("fgs", "lastCheckpoint: ${CheckpointTracker.getCheckpoint()}, lastExtra: ${CheckpointTracker.getCheckpointExtra()}")
            }
            TrackProvider.recordException(throwable, builder.build())
        }.onFailure {
            LogUtil.i("BroadcastCrashGuard", it) { "report CannotDeliverBroadcastException failed: $it" }
        }
    }

    /**
     * On API 28 and above it uses Application.getProcessName. A blank name or a failure falls back
     * to the stored application's package name, or to an empty string if no application is stored.
     */
    private fun processName(): String {
        val currentProcessName = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            runCatching { Application.getProcessName() }.getOrNull()?.takeIf { it.isNotBlank() }
        } else {
            null
        }
        return currentProcessName ?: (currentApplication?.packageName ?: "")
    }
}
