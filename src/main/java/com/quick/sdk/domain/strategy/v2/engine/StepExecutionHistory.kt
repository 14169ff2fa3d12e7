package com.quick.sdk.domain.strategy.v2.engine

/**
 * 段步骤执行历史
 *
 * @param successStep 最后成功的步骤
 * @param errorSteps 失败的步骤列表（有序）
 * @param stepErrorMessages 步骤错误信息映射
 * @param stepTargets 步骤目标映射
 */
data class StepExecutionHistory(
    var successStep: String?=null,
    val errorSteps: MutableList<String> = mutableListOf(),
    val stepErrorMessages: MutableMap<String, String> = mutableMapOf(),
    val stepTargets: MutableMap<String, String> = mutableMapOf()
)
