/*
 * Gson model for a purchase record read from JSON, with each property mapped to a JSON key.
 */
package com.calsatra.android.model

import com.google.gson.annotations.SerializedName

/**
 * Flags such as acknowledged and autoRenewing are Int, not Boolean, so callers must compare them
 * as numbers.
 */
data class PurchaseDataResponse (
    @SerializedName("purchaseTime")
    val purchaseTime: Long,
    @SerializedName("skuType")
    val skuType: Int,
    @SerializedName("acknowledged")
    val acknowledged: Int,
    @SerializedName("purchaseState")
    val purchaseState: Int,
    @SerializedName("orderId")
    val orderId: String,
    @SerializedName("productId")
    val productId: String,
    @SerializedName("autoRenewing")
    val autoRenewing: Int,

    @SerializedName("currency")
    val currency: String,

    @SerializedName("revenue")
    val revenue: Long,
)
