/*
 * Holds a parsed response with its price lists, current prices and pay UI settings, plus the raw
 * JSON text it came from. The SerializedName annotations tell Gson to fill allSku and currSku from
 * the JSON keys allPrice and current. Equality is decided by the raw JSON alone.
 */
package com.galtenor.kxqp.model

import android.text.TextUtils
import com.google.gson.annotations.SerializedName

class OrderDeployResponse {

    @SerializedName("allPrice")
    var allSku: AllSku? = null

    @SerializedName("current")
    var currSku: CurrSku? = null

    /**
     * With no SerializedName, Gson reads this from the JSON key payUiConfig.
     */
    var payUiConfig: PayUiConfig? = null

    /** 原始 json。  */
    var originJson: String? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false
        val response = other as OrderDeployResponse
        // Two responses with the same originJson are equal even if their parsed fields differ, and
        // TextUtils.equals treats two nulls as equal.
        return TextUtils.equals(originJson, response.originJson)
    }

    override fun hashCode(): Int {
        var result = allSku?.hashCode() ?: 0
        result = 31 * result + (currSku?.hashCode() ?: 0)
        result = 31 * result + (payUiConfig?.hashCode() ?: 0)
        result = 31 * result + (originJson?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "OrderDeployResponse{" +
                "allSku=" + allSku +
                ", currSku=" + currSku +
                ", payUiConfig=" + payUiConfig +
                ", originJson='" + originJson + '\''.toString() +
                '}'.toString()
    }

}
