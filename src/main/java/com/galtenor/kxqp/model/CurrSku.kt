/*
 * Holds the current price texts as nullable strings and prints them for logging; nothing here
 * parses or checks them.
 */
package com.galtenor.kxqp.model

class CurrSku {

    var trialPrice: String? = null

    var yearPrice: String? = null

    var weeklyPrice: String? = null

    var monthPrice: String? = null

    override fun toString(): String {
        // Each price is wrapped in single quotes, and a null price prints as null.
        return "CurrSku{" +
                "monthPrice='" + monthPrice + '\''.toString() +
                ", weeklyPrice='" + weeklyPrice + '\''.toString() +
                ", yearPrice='" + yearPrice + '\''.toString() +
                ", trialPrice='" + trialPrice + '\''.toString() +
                '}'.toString()
    }
}
