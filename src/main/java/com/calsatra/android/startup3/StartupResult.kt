package com.calsatra.android.startup3

// 任务执行结果
sealed class StartupResult {
    /**
     * Success and Skipped carry no data. Only Failure holds a cause.
     */
    object Success : StartupResult()
    object Skipped : StartupResult()
    data class Failure(val cause: Throwable) : StartupResult()
}
