/*
 * Nullable JSON flags for engine selection, a minimum app version, forced test modes and turning
 * off the HTTP probe, so readers must handle null for each field.
 */
package com.quick.sdk.domain.strategy.v2.model

import com.google.gson.annotations.SerializedName

data class EngineSwitchConfig(
    @SerializedName("use_new_engine") val useNewEngine: Boolean? = true,
    @SerializedName("min_app_version") val minAppVersion: Int? = 0,
    @SerializedName("test_force_old") val testForceOld: Boolean? = false,
    @SerializedName("test_force_new") val testForceNew: Boolean? = false,
    // Disables the HTTP probe entirely
    @SerializedName("disable_http_probe") val disableHttpProbe: Boolean? = false
)
