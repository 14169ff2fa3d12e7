/*
 * Gson-mapped rule naming steps to skip for a path pattern, optionally restricted to listed
 * countries; its declared default marks it enabled.
 */
package com.quick.sdk.domain.strategy.v2.model

import com.google.gson.annotations.SerializedName

data class SkipRule(
    @SerializedName("id") val id: String,
    @SerializedName("enabled") val enabled: Boolean = true,
    @SerializedName("path_pattern") val pathPattern: String,
    @SerializedName("skip_steps") val skipSteps: List<String>,
    @SerializedName("skip_for_countries") val skipForCountries: List<String>? = null
)
