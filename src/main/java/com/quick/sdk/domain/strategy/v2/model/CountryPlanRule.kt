/*
 * Gson-mapped rule that assigns one plan to a list of countries and can be switched off.
 */
package com.quick.sdk.domain.strategy.v2.model

import com.google.gson.annotations.SerializedName

data class CountryPlanRule(
    @SerializedName("id") val id: String,
    @SerializedName("enabled") val enabled: Boolean = true,
    @SerializedName("countries") val countries: List<String>,
    @SerializedName("plan") val plan: PlanWrapper
)
