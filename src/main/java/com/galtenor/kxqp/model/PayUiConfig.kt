/*
 * Holds image and text strings for a banner, a pay activity and a pay dialog, all nullable, with a
 * toString for logging.
 */
package com.galtenor.kxqp.model

class PayUiConfig {

    var bannerImg: String? = null

    var payActivityOffImg: String? = null

    var payActivityOffText: String? = null

    var payDialogOffImg: String? = null

    var payDialogOffText: String? = null

    override fun toString(): String {
        // Fields print in a different order from their declarations, each quoted, and null values
        // print as null.
        return "PayUiConfig{" +
                "bannerImg='" + bannerImg + '\''.toString() +
                ", payDialogOffImg='" + payDialogOffImg + '\''.toString() +
                ", payDialogOffText='" + payDialogOffText + '\''.toString() +
                ", payActivityOffImg='" + payActivityOffImg + '\''.toString() +
                ", payActivityOffText='" + payActivityOffText + '\''.toString() +
                '}'.toString()
    }
}
