/*
 * Sends statistics calls to three separate back ends. Generic events go to the application object
 * when it implements EventTracker, per-API strategy results go to FailedApiReporter, and
 * statistics URL changes go to StatisticsManager. Each method catches any Exception and only
 * prints its stack trace, so a failing back end never reaches the caller.
 */
package com.quick.sdk.domain.strategy.adapter

import com.android.staticslio.StatisticsManager
import com.quick.sdk.domain.strategy.api.IStatisticsReporter
import com.calsatra.android.net.interceptor.FailedApiReporter
import com.calsatra.android.store.DataStore2
import com.calsatra.android.store.EventTracker

/**
 * IStatisticsReporter 的默认实现
 *
 * 基于 StatisticsManager、EventTracker、FailedApiReporter 实现。
 */
class StatisticsReporterAdapter : IStatisticsReporter {
    override fun reportEvent(eventName: String, properties: Map<String, Any>) {
        try {
            // If the application instance is null or does not implement EventTracker, the safe
            // cast gives null and the event is dropped without notice.
            val app = DataStore2.applicationInstance as? EventTracker
            app?.trackEvent(DataStore2.applicationInstance, eventName, properties.toMutableMap())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun reportStrategyFailure(
        api: String,
        duration: Long,
        isFinalSuccess: Boolean,
        successStep: String?,
        errorSteps: List<String>,
        stepErrorMessages: Map<String, String>,
        stepTargets: Map<String, String>,
        networkStatus: String,
    ) {
        try {
            // Passes all eight arguments through in the same order that reportStrategyFailure
            // received them.
            FailedApiReporter.reportApiResult(
                api, duration, isFinalSuccess, successStep,
                errorSteps, stepErrorMessages, stepTargets, networkStatus,
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun updateStatisticsUrl(url: String) {
        try {
            StatisticsManager.setBehaveNewUrl(url)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
