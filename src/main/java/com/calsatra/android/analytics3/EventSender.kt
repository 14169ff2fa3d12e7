/*
 * Turns pooled event parameters into a map without null values, adds experiment, version and
 * ad-tag fields, and hands the result to a new BiReporter under the event name.
 */
package com.calsatra.android.analytics3

import com.galtenor.kxqp.util.ExperimentManager
import com.calsatra.android.util.AppVersion
import com.calsatra.android.bi.BiManager
import com.calsatra.android.bi.BiReporter
import com.calsatra.android.store.DataStore2 as DataStore

object EventSender {
    suspend fun sendEvent(eventName: String, params: EventParams) {
        val paramMap = params.toNonNullMap()
        val campaignid = paramMap["campaignid"]
        // Only a non-empty string campaignid is stored as a user-wide common field; any other
        // value stays only in this event's map.
        if (campaignid is String && campaignid.isNotEmpty()) {
            BiManager.setUserCommonField("campaignid", campaignid)
        }
        val context = DataStore.applicationInstance
        val expManager = ExperimentManager.Companion
        var ab = expManager.buildReport(false)
        // A missing experiment report or version name is sent as "-", so the keys ab, VN and VC
        // are set on every event.
        if (ab == null) {
            ab = "-"
        }
        paramMap["ab"] = ab
        var VN = AppVersion.getVersionName(context)
        if (VN == null) {
            VN = "-"
        }
        paramMap["VN"] = VN
        paramMap["VC"] = AppVersion.getVersionCode(context)
        val adTag = expManager.getAdTag()
        if (adTag != null) {
            paramMap["ab_uv_tag"] = adTag as Any
        }
        BiReporter.create().putAll(paramMap).report(eventName)
    }
}
