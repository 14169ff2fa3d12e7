/*
 * Holds one purchase as a product id, an integer type and a purchase token, with a toString for
 * logging.
 */
package com.galtenor.kxqp.model

class PurchaseBean {

    /**
    商品SkuID
     */
    var productId: String? = null

    /**
    商品SkuID对应的类型
     */
    var skuType: Int = 0

    /**
    订单标识
     */
    var purchaseToken: String? = null

    override fun toString(): String {
        return "PurchasesBean{" +
                "productId='" + productId + '\''.toString() +
                ", skuType=" + skuType +
                ", purchaseToken='" + purchaseToken + '\''.toString() +
                '}'.toString()
    }
}
