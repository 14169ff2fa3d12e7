package com.calsatra.android.model

import com.google.gson.annotations.SerializedName
import com.calsatra.android.banner.ApiResult
import com.calsatra.android.banner.EmptyHolder
import java.io.Serializable

/**
 * Mutable fields with defaults let Gson fill them; code stays 0 if the response lacks it.
 */
open class BaseHttpResult<T> : Serializable, ApiResult<T, EmptyHolder> {

    @SerializedName("code")
    override var code: Int = 0

    @SerializedName("msg")
    var message: String? = null

    @SerializedName("data")
    var data: T? = null

    /**
     * extraData fills a private field read only through extra(); toString leaves it out.
     */
    @SerializedName("extraData")
    private var extra: EmptyHolder? = null

    override fun message(): String? {
        return message
    }

    override fun data(): T? {
        return data
    }

    override fun extra(): EmptyHolder? {
        return extra
    }

    override fun toString(): String {
        return "BaseHttpResult{" +
                "code='" + code + '\'' +
                ", msg='" + message + '\'' +
                ", data=" + data +
                '}'
    }
}
