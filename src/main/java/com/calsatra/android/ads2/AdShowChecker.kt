/*
 * Decides whether an ad at a position may be shown yet, using the rules found for that position. A
 * showtimeUnit of 2 defers to the ad SDK's first-show-day check. A unit of 1 compares stored show
 * counts against showtimeVal and, when the count falls short, returns a blocking status with a
 * "showtimeVal,countTwo,countOne" detail string. Any other unit, or no rules, yields null.
 */
package com.calsatra.android.ads2

import android.content.Context
import com.calsatra.admobad.AdDataStore
import com.calsatra.android.ads.AdSdkFactory
import com.calsatra.android.ads3.AdPosition
import com.calsatra.android.ads3.findAdRules
import com.calsatra.android.admob.AdStatus

object AdShowChecker {
    fun checkShowAllowed(
        context: Context,
        checkShow: Boolean,
        position: AdPosition,
    ): Pair<AdStatus, String>? {
        val adRules = position.findAdRules()
        return when (adRules?.showtimeUnit) {
            2 -> AdSdkFactory.adSdk.getFirstShowDayStatus(position, adRules.showtimeVal)

            1 -> {
                val sum = AdDataStore.getCountTwo(context) + AdDataStore.getCountOne(context)
                // App open counts only countOne, resume counts only countTwo, and every other
                // position counts their sum.
                val count = if (position == AdPosition.AD_I_APP_OPEN) {
                    AdDataStore.getCountOne(context)
                } else if (position == AdPosition.AD_I_APP_RESUME) {
                    AdDataStore.getCountTwo(context)
                } else {
                    sum
                }
                // Resume with checkShow false needs one fewer show: for showtimeVal 3 and countTwo
                // 2, 2 < 2 is false and the result is null, while checkShow true gives 2 < 3 and
                // blocks.
                val maxRequiredCount = if (position == AdPosition.AD_I_APP_RESUME && !checkShow) {
                    adRules.showtimeVal - 1
                } else {
                    adRules.showtimeVal
                }

                if (count < maxRequiredCount) {
                    Pair(
                        AdStatus.CHECK_FIRST_SHOW_FALSE,
                        "${adRules.showtimeVal},${AdDataStore.getCountTwo(context)},${
                            AdDataStore.getCountOne(context)
                        }"
                    )
                } else null
            }

            else -> null
        }
    }
}
