/*
 * Gson-mapped wrapper holding the single EntryPlan read from the "entry" key.
 */
package com.quick.sdk.domain.strategy.v2.model

import com.google.gson.annotations.SerializedName

data class PlanWrapper(
    @SerializedName("entry") val entry: EntryPlan
)
