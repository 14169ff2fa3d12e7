/*
 * Gson-mapped settings holding a flag, the step names treated as success, and a URL template;
 * declared defaults disable it.
 */
package com.quick.sdk.domain.strategy.v2.model

import com.google.gson.annotations.SerializedName

data class StatisticsUrlUpdateConfig(
    @SerializedName("enabled") val enabled: Boolean = false,
    @SerializedName("success_steps") val successSteps: List<String> = emptyList(),
    @SerializedName("url_template") val urlTemplate: String = ""
)
