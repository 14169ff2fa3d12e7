package com.calsatra.android.model

import com.google.gson.annotations.SerializedName
import com.calsatra.android.banner.ApiResult
import java.io.Serializable

open class ExtraHttpResult<T, Extra> : Serializable, ApiResult<T, Extra> {

    @SerializedName("code")
    override var code: Int = 0

    /**
     * Fields are val with null defaults, so only reflection-based parsing such as Gson's sets
     * them.
     */
    @SerializedName("msg")
    val message: String? = null

    @SerializedName("data")
    val data: T? = null

    @SerializedName("extraData")
    val extra: Extra? = null

    override fun message(): String? {
        return message
    }

    override fun data(): T? {
        return data
    }

    override fun extra(): Extra? {
        return extra
    }

    /**
     * Omits extra and reuses the BaseHttpResult label.
     */
    override fun toString(): String {
        return "BaseHttpResult{" +
                "code='" + code + '\'' +
                ", msg='" + message + '\'' +
                ", data=" + data +
                '}'
    }
}
