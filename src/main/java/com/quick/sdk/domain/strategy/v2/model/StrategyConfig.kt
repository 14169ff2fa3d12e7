/*
 * Holds a versioned strategy configuration mapped from snake_case JSON keys through Gson, pairing
 * one global plan with optional country rules and host settings, plus an enable flag and step
 * limits.
 */
package com.quick.sdk.domain.strategy.v2.model

import com.google.gson.annotations.SerializedName

/**
 * globalPlan is the only parameter without a default, so Kotlin callers must always pass it.
 */
data class StrategyConfig(
    @SerializedName("version") val version: Int = 1,
    @SerializedName("enabled") val enabled: Boolean = true,

    @SerializedName("min_config_version_supported") val minConfigVersionSupported: Int? = null,
    @SerializedName("max_steps_per_request") val maxStepsPerRequest: Int = 6,
    @SerializedName("max_steps_per_request_hard_cap") val maxStepsPerRequestHardCap: Int = 8,
    @SerializedName("config_comment") val configComment: String? = null,

    @SerializedName("global_plan") val globalPlan: PlanWrapper,

    @SerializedName("country_plans") val countryPlans: List<CountryPlanRule> = emptyList(),

    @SerializedName("host_configs") val hostConfigs: List<HostConfig> = emptyList()
)
