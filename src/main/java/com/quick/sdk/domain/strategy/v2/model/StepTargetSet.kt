/*
 * Gson-mapped per-step target choice: an optional default TargetDef, string-keyed overrides, and a
 * persist_cursor flag that defaults to true.
 */
package com.quick.sdk.domain.strategy.v2.model

import com.google.gson.annotations.SerializedName

data class StepTargetSet(
    @SerializedName("persist_cursor") val persistCursor: Boolean = true,
    @SerializedName("default") val default: TargetDef? = null,
    @SerializedName("overrides") val overrides: Map<String, TargetDef>? = null
)
