package com.calsatra.android.attribution

/**
 * 固定重试间隔（毫秒）- 递增间隔等待策略：12s, 16s, 32s, 48s
 */
object BackoffSchedule {
    /** 固定重试间隔（毫秒） */
    val retryDelays: List<Long> = listOf(
        12000L,  // 第1次重试前等待12秒
        16000L,  // 第2次重试前等待16秒
        32000L,  // 第3次重试前等待32秒
        48000L   // 第4次重试前等待48秒
    )
}
