/*
 * Mutable holder of a banner image plus image and text pairs for the pay dialog and the pay
 * activity, all null until set.
 */
package com.calsatra.android.bean

class PayUiConfig {
    var bannerImg: String? = null
    var payDialogOffImg: String? = null
    var payDialogOffText: String? = null
    var payActivityOffImg: String? = null
    var payActivityOffText: String? = null
    override fun toString(): String {
        // Unset fields print as 'null' wrapped in quotes.
        return "PayUiConfig{" +
                "bannerImg='" + bannerImg + '\'' +
                ", payDialogOffImg='" + payDialogOffImg + '\'' +
                ", payDialogOffText='" + payDialogOffText + '\'' +
                ", payActivityOffImg='" + payActivityOffImg + '\'' +
                ", payActivityOffText='" + payActivityOffText + '\'' +
                '}'
    }
}
