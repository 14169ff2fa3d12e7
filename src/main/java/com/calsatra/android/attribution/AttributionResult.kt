/*
 * Immutable value holding one attribution outcome, where each of the three fields may be null.
 */
package com.calsatra.android.attribution

/**
 * 归因结果
 */
data class AttributionResult(

    val remoteCampaignId: String?,

    val campaignName: String?,

    val adNetwork: String?
) {
    /**
     * Replaces the generated data-class text with a fixed label that still lists the same three
     * fields.
     */
    override fun toString(): String {
        return "TenjinAttributionResult(" +
            "remoteCampaignId=$remoteCampaignId, " +
            "campaignName=$campaignName, " +
            "adNetwork=$adNetwork)"
    }
}
