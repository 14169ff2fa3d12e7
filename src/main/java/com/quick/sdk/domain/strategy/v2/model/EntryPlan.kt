/*
 * A plan made of a mode string and ordered start steps, with optional named fallback rings.
 */
package com.quick.sdk.domain.strategy.v2.model

import com.google.gson.annotations.SerializedName

data class EntryPlan(
    @SerializedName("mode") val mode: String,
    @SerializedName("start_steps") val startSteps: List<String>,
    @SerializedName("fallback_rings") val fallbackRings: Map<String, List<String>>? = null
)
