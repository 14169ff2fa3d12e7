/*
 * Gson-mapped ad placement settings: every field is nullable and defaults to null, so a key
 * missing from the JSON leaves its field null rather than zero, and callers must pick their own
 * fallback.
 */
package com.galtenor.kxqp.ads.model

import com.google.gson.annotations.SerializedName

/**
 * splashOutTime1 accepts either splash_out_time or add_pull_time through Gson's alternate names,
 * and when both keys are present the last one in the JSON wins.
 */
data class AdConfig(
    @SerializedName("place_id")
    var placeId: Int? = null,
    @SerializedName("start_time")
    var startTime: Int? = null,
    @SerializedName("loop_time")
    var loopTime: Long? = null,
    @SerializedName("interval_time")
    var intervalTime: Long? = null,
    @SerializedName("failed_limit")
    var failedLimit: Int? = null,
    @SerializedName("resume_pull_time")
    var resumePullTime: Long? = null,
    @SerializedName("native_banner_pages")
    var nativeBannerPages: Int? = null,

    // 注：服务端有时字段名为 add_pull_time，有时为 splash_out_time
    @SerializedName(value = "splash_out_time", alternate = ["add_pull_time"])
    var splashOutTime1: Long? = null,
    @SerializedName("direct_pull_time")
    var splashOutTime2: Long? = null,
)
