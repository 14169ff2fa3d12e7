/*
 * Holds a payment configuration response, with Gson mapping the JSON keys "allPrice" and "current"
 * onto the sku fields. Equality and hashing use only originJson, so two instances with equal raw
 * JSON, or both null, are equal whatever their parsed fields hold.
 */
package com.calsatra.android.bean

import android.text.TextUtils
import com.google.gson.annotations.SerializedName

class OrderDeployResponse {

    @SerializedName("allPrice")
    var allSku: AllSku? = null

    @SerializedName("current")
    var currSku: CurrSku? = null//当前sku信息
    var payUiConfig: PayUiConfig? = null

    //原始json字符串
    var originJson: String? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false
        val that = other as OrderDeployResponse
        return TextUtils.equals(originJson, that.originJson)
    }

    override fun hashCode(): Int {
        // A null originJson hashes to 0, which is consistent with TextUtils.equals treating two
        // nulls as equal.
        return originJson.hashCode()
    }

    override fun toString(): String {
        return "OrderDeployResponse{" +
                "allSku=" + allSku +
                ", currSku=" + currSku +
                ", payUiConfig=" + payUiConfig +
                ", originJson='" + originJson + '\'' +
                '}'
    }
}
