/*
 * Base for records that round-trip through JSONObject; toString always emits the toJson output.
 */
package com.calsatra.android.applog

import org.json.JSONObject

abstract class JsonRecord {
  abstract fun fromJson(json: JSONObject)
  abstract fun toJson(): JSONObject
  final override fun toString(): String {
    return toJson().toString()
  }
}
