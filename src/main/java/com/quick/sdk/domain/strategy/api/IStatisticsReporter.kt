/*
 * Declares the reporting calls: named events, per-API results with step-level errors and targets,
 * and the statistics URL.
 */
package com.quick.sdk.domain.strategy.api

/**
 * 数据统计报告接口
 */
interface IStatisticsReporter {
    fun reportEvent(eventName: String, properties: Map<String, Any>)
    /**
     * networkStatus has no default and follows stepTargets, so a caller that skips stepTargets
     * must pass networkStatus by name.
     */
    fun reportStrategyFailure(
        api: String,
        duration: Long,
        isFinalSuccess: Boolean,
        successStep: String?,
        errorSteps: List<String>,
        stepErrorMessages: Map<String, String>,
        stepTargets: Map<String, String> = emptyMap(),
        networkStatus: String,
    )
    fun updateStatisticsUrl(url: String)
}
