/*
 * Mutable holder of four price strings, all null until assigned.
 */
package com.calsatra.android.bean

class CurrSku {
    var monthPrice: String? = null
    var weeklyPrice: String? = null
    var yearPrice: String? = null
    var trialPrice: String? = null
    override fun toString(): String {
        // An unset price prints as 'null' inside quotes, just like the literal text null.
        return "CurrSku{" +
                "monthPrice='" + monthPrice + '\'' +
                ", weeklyPrice='" + weeklyPrice + '\'' +
                ", yearPrice='" + yearPrice + '\'' +
                ", trialPrice='" + trialPrice + '\'' +
                '}'
    }
}
