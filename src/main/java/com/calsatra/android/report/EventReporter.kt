package com.calsatra.android.report

import com.calsatra.android.deviceid.Logger
import org.json.JSONObject

/** Hands a BI event, with or without params, to the BI SDK. */
object EventReporter {
    fun report(key: String) = Logger.onEvent(key, null)

    fun report(key: String, data: JSONObject?) = Logger.onEvent(key, data)
}
