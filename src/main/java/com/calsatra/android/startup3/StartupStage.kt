package com.calsatra.android.startup3

/** 任务将要被执行阶段 */
enum class StartupStage {
    /** 首帧前允许执行的任务 */
    PreFirstFrame,
    /** 首帧后允许执行的任务 */
    PostFirstFrame,

    /** 用户可以操作的首帧后允许执行的任务 */
    UserFirstFrame
}
