/*
 * Settings for one host: target sets per step name, skip rules, an enabled flag, and optional
 * statistics URL update settings. The skip rules default to an empty list.
 */
package com.quick.sdk.domain.strategy.v2.model

import com.google.gson.annotations.SerializedName

data class HostConfig(
    @SerializedName("id") val id: String,
    @SerializedName("enabled") val enabled: Boolean = true,
    @SerializedName("host") val host: String,
    @SerializedName("step_targets") val stepTargets: Map<String, StepTargetSet>,
    @SerializedName("skip_rules") val skipRules: List<SkipRule> = emptyList(),
    @SerializedName("statistics_url_update") val statisticsUrlUpdate: StatisticsUrlUpdateConfig? = null
)
