/*
 * Request body that wraps a list of UserParamItem under the JSON key "params".
 */
package com.calsatra.android.model

import com.google.gson.annotations.SerializedName

data class UserParamsUpdateRequest(@SerializedName("params") private val params: List<UserParamItem>)
