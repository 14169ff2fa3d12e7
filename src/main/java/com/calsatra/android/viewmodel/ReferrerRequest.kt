/*
 * Packs install-referrer details into a Gson request body, writing each field under its
 * SerializedName key.
 */
package com.calsatra.android.viewmodel

import com.google.gson.annotations.SerializedName

/**
 * Gson reads these private fields reflectively, and with default settings it leaves null values
 * out of the JSON.
 */
data class ReferrerRequest(
    @SerializedName("installVersion") private val installVersion: String?,
    @SerializedName("installReferrer") private val installReferrer: String?,
    @SerializedName("googlePlayInstantParam") private val googlePlayInstantParam: Boolean?,
    @SerializedName("installBeginTimestampSeconds") private val installBeginTimestampSeconds: Long?,
    @SerializedName("referrerClickTimestampSeconds") private val referrerClickTimestampSeconds: Long?,
    @SerializedName("installBeginTimestampServerSeconds") private val installBeginTimestampServerSeconds: Long?,
    @SerializedName("referrerClickTimestampServerSeconds") private val referrerClickTimestampServerSeconds: Long?
) {
    /**
     * Only the referrer string has a public getter; the other fields stay private.
     */
    fun getInstallReferrer(): String? {
        return installReferrer
    }
}
