/*
 * Interface with default string getters; implementing classes can override any of the three.
 */
package com.calsatra.android.admob

interface AdUnitIds {
    val firstAdUnitId: String
        get() = "YOUR_AD_UNIT_ID_1"
    val secondAdUnitId: String
        get() = "YOUR_AD_UNIT_ID_2"

    val thirdAdUnitId: String
        get() = "YOUR_AD_UNIT_ID_3"
}
