/*
 * Gson type token that keeps the List<AccNodeBean> type for runtime deserialization.
 */
package com.calsatra.android.viewmodel

import com.google.gson.reflect.TypeToken
import com.landerex.bean.AccNodeBean

internal class NodesListTypeToken : TypeToken<List<AccNodeBean>>()
