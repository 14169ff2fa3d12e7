package com.quick.sdk.domain.strategy.v2.cursor

/**
 * 某条策略的游标数据：步骤、环形类型与更新时间。
 */
data class CursorInfo(
    val step: String,
    val ringType: String,
    val updateTime:Long
)
