/*
 * Five states describing a startup task's progress and outcome.
 */
package com.calsatra.android.startup3

/** 任务执行过程状态 */
enum class TaskState {
    Pending,
    Running,
    Success,
    Failed,
    Skipped
}
