/*
 * Holds one ad value record, as taken by the reporter's report call.
 */
package com.calsatra.android.advalue

import com.calsatra.android.ads3.AdPosition

class AdValueStatisticBean(
    val currency: String,
    val precision: Int,
    val value: Long,
    val adUnitId: String,
    val posName: String,
    val scenePos: AdPosition,
    val platform: Int
) {

    /**
     * Prints only currency, precision, value and ad unit id; the position fields and platform are
     * left out.
     */
    override fun toString(): String {
        return "AdValueStatisticBean(currency='$currency', precision=$precision, value=$value, adUnitId='$adUnitId')"
    }
}
