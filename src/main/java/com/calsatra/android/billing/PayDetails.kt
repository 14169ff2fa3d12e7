/*
 * Wraps a Play Billing ProductDetails and copies its id, price strings, micros and currency code
 * into fields at construction through extension properties. Later changes to productDetails do not
 * reach those fields. displayPrice is read on each access and prefers a non-empty priceOverride,
 * otherwise falling back to the offerToken extension. toString shows only the id and the formatted
 * price.
 */
package com.calsatra.android.billing

import com.android.billingclient.api.ProductDetails
import com.calsatra.android.extension.formattedIntroductoryPrice
import com.calsatra.android.extension.formattedPrice
import com.calsatra.android.extension.offerToken
import com.calsatra.android.extension.priceAmountMicros
import com.calsatra.android.extension.priceCurrencyCode

class PayDetails(val productDetails: ProductDetails) {

    /* 商品 ID */
    val productId: String = productDetails.productId

    /* 商家提供的商品售卖价格 */
    val formattedPrice: String = this.productDetails.formattedPrice

    /* 商品的原价格, 如果当前商品的销售方案中没有优惠则为空 */
    val originalPrice: String? = this.productDetails.formattedIntroductoryPrice

    /**
     * 商品价格、单位为微，表示百万分之一个货币单位
     */
    val priceMicros: Long = this.productDetails.priceAmountMicros

    /**
     * 商品货币
     */
    val trialPeriod: String = productDetails.priceCurrencyCode

    /**
     * Mutable. A non-empty value replaces what displayPrice returns, while null or an empty string
     * keeps the fallback.
     */
    var priceOverride: String? = null

    /* 货币和数字金额 */
    val displayPrice: String
        get() {
            return priceOverride?.takeIf { it.isNotEmpty() } ?: productDetails.offerToken
        }

    override fun toString(): String {
        return "PayDetails(productId='$productId', formattedPrice='$formattedPrice')"
    }

    companion object
}
