/*
 * Request body that sends one order ID under the JSON key "order_id".
 */
package com.calsatra.android.model

import com.google.gson.annotations.SerializedName

data class PurchaseRequest(@SerializedName("order_id") private val orderId: String?)
