/*
 * Gson model holding one nullable string under the key dyn_limit_rate.
 */
package com.calsatra.android.model

import com.google.gson.annotations.SerializedName

data class AccNodeExtra(
    @SerializedName("dyn_limit_rate") var dynLimitRate: String?,
)
