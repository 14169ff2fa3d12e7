/*
 * Groups Gson-mapped flags that ask for simulated failures of named paths, or a forced DNS or
 * other exception; every flag defaults to false.
 */
package com.quick.sdk.domain.strategy.v2.model

import com.google.gson.annotations.SerializedName

/**
 * Each flag is nullable, so an explicit JSON null yields null rather than false.
 */
data class TestSwitchesConfig(
    @SerializedName("simulate_main_fail") val simulateMainFail: Boolean? = false,
    @SerializedName("simulate_directip_fail") val simulateDirectIpFail: Boolean? = false,
    @SerializedName("simulate_bake_fail") val simulateBakeFail: Boolean? = false,
    @SerializedName("simulate_bestip_fail") val simulateBestIpFail: Boolean? = false,
    @SerializedName("simulate_cdn1_fail") val simulateCdn1Fail: Boolean? = false,
    @SerializedName("simulate_cdn2_fail") val simulateCdn2Fail: Boolean? = false,
    @SerializedName("force_dns_exception") val forceDnsException: Boolean? = false,
    @SerializedName("force_other_exception") val forceOtherException: Boolean? = false
)
