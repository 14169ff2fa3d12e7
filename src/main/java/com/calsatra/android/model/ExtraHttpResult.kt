/*
 * Works like BaseHttpResult but lets the caller choose the Extra type; its fields are vals that
 * nothing here assigns, so their values come only from Gson.
 */
package com.calsatra.android.model

import com.google.gson.annotations.SerializedName
import com.calsatra.android.banner.ApiResult
import java.io.Serializable

open class ExtraHttpResult<T, Extra> : Serializable, ApiResult<T, Extra> {

    @SerializedName("code")
    override var code: Int = 0

    @SerializedName("msg")
    private val msg: String? = null

    /**
     * Gives an empty string for a null msg; message() keeps the null.
     */
    override val message: String
        get() = msg ?: ""

    @SerializedName("data")
    val data: T? = null

    @SerializedName("extraData")
    private val extraData: Extra? = null

    override val extra: Extra?
        get() = extraData

    fun message(): String? {
        return msg
    }

    @Suppress("UNCHECKED_CAST")
    override fun data(): T {
        return data as T
    }

    fun extra(): Extra? {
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
