/*
 * Gson response with strategy info entries and rules, both null when their key is absent; every
 * parameter has a default, so Kotlin emits a no-arg constructor and keys missing from the JSON
 * keep these defaults.
 */
package com.calsatra.android.bean

import com.google.gson.annotations.SerializedName

data class CampaignStrategyResponseData(
    @SerializedName("info")
    var info: List<CampaignStrategyInfo>? = null,
    @SerializedName("rules")
    var rules: List<CampaignStrategyRule>? = null
) {

    /**
     * Info entry whose rule_ids hold integers of the same type as CampaignStrategyRule.id; id is 0
     * when missing.
     */
    data class CampaignStrategyInfo(
        @SerializedName("id")
        var id: Int = 0,
        @SerializedName("sort_name")
        var sortName: String? = null,
        @SerializedName("plan_ids")
        var planIds: List<String>? = null,
        @SerializedName("rule_ids")
        var ruleIds: List<Int>? = null
    )

    data class CampaignStrategyRule(
        @SerializedName("id")
        var id: Int = 0,
        @SerializedName("name")
        var name: String? = null,
        @SerializedName("branch")
        var branch: String? = null,
        @SerializedName("ext")
        var ext: String? = null
    )
}
