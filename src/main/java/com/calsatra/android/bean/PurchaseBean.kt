/*
 * Mutable purchase record: product id and token start null, and skuType starts at 0.
 */
package com.calsatra.android.bean

class PurchaseBean {
    var productId: String? = null
    var skuType = 0
    var purchaseToken: String? = null

    override fun toString(): String {
        // Logs show this record under the label PurchasesBean.
        return "PurchasesBean{" +
                "productId='" + productId + '\'' +
                ", skuType=" + skuType +
                ", purchaseToken='" + purchaseToken + '\'' +
                '}'
    }

}
