/*
 * Holds the process-wide IStatisticsReporter in a volatile field. Reads return the registered
 * reporter or, before registration, one that ignores every call, so reporting code can call
 * through without null checks.
 */
package com.quick.sdk.domain.strategy.api

/**
 * 全局 IStatisticsReporter 提供者
 *
 * 用于注册 IStatisticsReporter 实现。
 * 如果未注册，则使用默认的空实现。
 */
object StatisticsReporterProvider {
    @Volatile
    private var _reporter: IStatisticsReporter? = null

    /**
     * Setting replaces any earlier reporter. The setter takes only non-null values, so the field
     * cannot be cleared back to the fallback.
     */
    var reporter: IStatisticsReporter
        get() = _reporter ?: NoOpStatisticsReporter
        set(value) {
            _reporter = value
        }
}

/**
 * Calls through this object still get the interface's empty default for stepTargets, because
 * Kotlin overrides inherit defaults and cannot redeclare them.
 */
private object NoOpStatisticsReporter : IStatisticsReporter {
    override fun reportEvent(eventName: String, properties: Map<String, Any>) {}
    override fun reportStrategyFailure(
        api: String, duration: Long,
        isFinalSuccess: Boolean, successStep: String?,
        errorSteps: List<String>, stepErrorMessages: Map<String, String>,
        stepTargets: Map<String, String>,
        networkStatus: String,
    ) {}
    override fun updateStatisticsUrl(url: String) {}
}
