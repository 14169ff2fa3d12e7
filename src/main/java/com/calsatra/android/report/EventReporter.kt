package com.calsatra.android.report

import com.calsatra.android.t2.a
import org.json.JSONObject

/** Hands a BI event, with or without params, to the BI SDK. */
object EventReporter {
    fun report(key: String) = a.onEvent(key, null)

    fun report(key: String, data: JSONObject?) = a.onEvent(key, data)
}
