package com.calsatra.android.extension

import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase

/** The product a purchase is for: its first product id, or null. */
fun Purchase?.productIdOf(): String? = this?.products?.firstOrNull()

/** The phases of the product's first subscription offer; null for a one-time product. */
private val ProductDetails.phases: List<ProductDetails.PricingPhase>?
    get() = subscriptionOfferDetails?.firstOrNull()?.pricingPhases?.pricingPhaseList

/** The price paid now: the one-time price, or the first phase of the first subscription offer. */
val ProductDetails.formattedPrice: String
    get() = oneTimePurchaseOfferDetails?.formattedPrice ?: phases?.firstOrNull()?.formattedPrice.orEmpty()

val ProductDetails.priceAmountMicros: Long
    get() = oneTimePurchaseOfferDetails?.priceAmountMicros ?: phases?.firstOrNull()?.priceAmountMicros ?: 0L

val ProductDetails.priceCurrencyCode: String
    get() = oneTimePurchaseOfferDetails?.priceCurrencyCode ?: phases?.firstOrNull()?.priceCurrencyCode.orEmpty()

/** The regular price that follows a discounted first phase; null when the offer has no discount. */
val ProductDetails.formattedIntroductoryPrice: String?
    get() = phases?.takeIf { it.size > 1 }?.last()?.formattedPrice

/** The token of the first subscription offer, or "" for a one-time product. */
val ProductDetails.offerToken: String
    get() = subscriptionOfferDetails?.firstOrNull()?.offerToken.orEmpty()

/** The subscription offer whose first phase is free (the free trial), or null. */
fun findFreeTrialOffer(details: ProductDetails?): ProductDetails.SubscriptionOfferDetails? =
    details?.subscriptionOfferDetails?.firstOrNull { it.pricingPhases.pricingPhaseList.firstOrNull()?.priceAmountMicros == 0L }

/** The base plan: the first subscription offer with no free phase, or null. */
fun findBasePlanOffer(details: ProductDetails?): ProductDetails.SubscriptionOfferDetails? =
    details?.subscriptionOfferDetails?.firstOrNull { offer -> offer.pricingPhases.pricingPhaseList.none { it.priceAmountMicros == 0L } }
