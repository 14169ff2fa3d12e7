/*
 * Gson type token that keeps the Map<String, Int> type for deserialization.
 */
package com.calsatra.android.viewmodel

import com.google.gson.reflect.TypeToken

internal class StrategyGroupSizeMapTypeToken : TypeToken<Map<String, Int>>()
