package com.welviza.strategy

/**
 * 归因策略类型
 */
data class CampaignStrategyItem(
    val remoteCampaignId: String,

    val strategyLabel: String,

    val extByBranch: Map<String, String>? = null
)
