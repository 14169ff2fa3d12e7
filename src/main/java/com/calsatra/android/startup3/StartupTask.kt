/*
 * Contract for a named startup task whose defaults place it before the first frame, off the main
 * thread, with an 8000 ms timeout and Continue on failure.
 */
package com.calsatra.android.startup3

import android.content.Context

interface StartupTask {
    /** 任务唯一标识 */
    val name: String

    /** 依赖任务列表 */
    val dependencies: List<String> get() = emptyList()

    /** 执行时机阶段 */
    val stage: StartupStage get() = StartupStage.PreFirstFrame

    /** 单任务超时时间（毫秒） */
    val timeoutMillis: Long get() = 8000

    /** 是否运行UI线程 */
    val runOnMainThread: Boolean get() = false

    /** 失败后的策略 */
    val failurePolicy: FailurePolicy get() = FailurePolicy.Continue

    /** 实际任务执行逻辑 */
    suspend fun run(context: Context): StartupResult
}
