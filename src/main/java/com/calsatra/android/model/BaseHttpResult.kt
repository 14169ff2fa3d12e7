/*
 * Gson-mapped response envelope of code, msg, data and extraData, which it exposes through
 * ApiResult with EmptyHolder as the extra type.
 */
package com.calsatra.android.model

import com.google.gson.annotations.SerializedName
import com.calsatra.android.banner.ApiResult
import com.calsatra.android.banner.EmptyHolder
import java.io.Serializable

open class BaseHttpResult<T> : Serializable, ApiResult<T, EmptyHolder> {

    @SerializedName("code")
    override var code: Int = 0

    @SerializedName("msg")
    var msg: String? = null

    /**
     * Gives an empty string when msg is null, while message() returns msg unchanged, null
     * included.
     */
    override val message: String
        get() = msg ?: ""

    @SerializedName("data")
    var data: T? = null

    @SerializedName("extraData")
    private var extraData: EmptyHolder? = null

    override val extra: EmptyHolder?
        get() = extraData

    fun message(): String? {
        return msg
    }

    @Suppress("UNCHECKED_CAST")
    override fun data(): T {
        return data as T
    }

    fun extra(): EmptyHolder? {
        return extraData
    }

    override fun toString(): String {
        return "BaseHttpResult{" +
                "code='" + code + '\'' +
                ", msg='" + message + '\'' +
                ", data=" + data +
                '}'
    }
}
