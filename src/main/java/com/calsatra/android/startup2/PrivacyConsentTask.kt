/*
 * Holds other startup tasks back until privacy consent. run returns Success at once when
 * PrivacyHelper reports agreement. Otherwise it suspends on a CompletableDeferred until the
 * callback handed to PrivacyHelper.postDelayed completes it. The other tasks here name it as
 * PrivacyConsent in their dependencies.
 */
package com.calsatra.android.startup2

import android.content.Context
import com.calsatra.android.privacy.PrivacyHelper
import com.calsatra.android.startup3.FailurePolicy
import com.calsatra.android.startup3.StartupResult
import com.calsatra.android.startup3.StartupTask
import kotlinx.coroutines.CompletableDeferred

/**
 * 隐私同意任务：在用户同意隐私政策之前挂起，作为其他启动任务的前置依赖。
 */
class PrivacyConsentTask : StartupTask {
    override val name: String = "PrivacyConsent"
    /**
     * With this value, a run that waits on the callback is never ended by a timeout.
     */
    override val timeoutMillis: Long = Long.MAX_VALUE  // 等待用户决定，不设超时
    override val failurePolicy: FailurePolicy = FailurePolicy.SkipDependents

    override suspend fun run(context: Context): StartupResult {
        val privacyHelper = PrivacyHelper.Companion
        // 已同意则直接放行
        if (privacyHelper.checkAgreed(context)) {
            return StartupResult.Success
        }

        // 未同意：挂起直到用户同意
        val deferred = CompletableDeferred<Unit>()
        privacyHelper.postDelayed(0L, {
            deferred.complete(Unit)
        }, false)
        // Suspends without blocking a thread; run resumes only after the callback above fires.
        deferred.await()

        return StartupResult.Success
    }
}
