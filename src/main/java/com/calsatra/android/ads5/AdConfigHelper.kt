/*
 * Builds and checks ad configuration for the SD3 source. buildAdConfig wraps a single parallel ad
 * entry, filled from DynamicInfoUtil and the given timeout, in an AdConfig keyed by the position's
 * ordinal. isSd3AdAllowed gates SD3 on the strategy label and two positions, and isConfigValid
 * rejects configs without a group time.
 */
package com.calsatra.android.ads5

import com.galtenor.kxqp.ads.bean.ParallelAdBean
import com.galtenor.kxqp.util.DynamicInfoUtil
import com.calsatra.android.ads3.AdPosition
import com.calsatra.android.store.DataStore2
import com.calsatra.android.adbean.AdConfig

object AdConfigHelper {

    fun buildAdConfig(position: AdPosition, userGroupTime: Int, timeout: Int): AdConfig {
        val parallelAdBean = ParallelAdBean().apply {
            platform = 9
            val dynamicInfo = DynamicInfoUtil
            adUnitId = dynamicInfo.getAdUnitId()
            outTime = timeout.toLong()
            price = dynamicInfo.getPrice().toDouble()
            tag = "SD3"
            uvTag = "SD3"
            this.userGroupTime = userGroupTime
        }
        // The config id is the enum ordinal, so reordering the AdPosition constants changes the id
        // each position gets.
        return AdConfig(position.ordinal).apply {
            this.userGroupTime = userGroupTime
            setParallelAdBeanList(listOf(parallelAdBean))
        }
    }

    fun isSd3AdAllowed(position: AdPosition): Boolean {
        return DataStore2.attrStrategyLabel.value.contains("SD3") &&
                (position == AdPosition.AD_I_APP_OPEN || position == AdPosition.AD_I_CONNECTED)
    }

    fun isConfigValid(config: AdConfig?): Boolean {
        // A null config falls back to 0, so it is invalid in the same way as a userGroupTime of 0.
        return (config?.userGroupTime ?: 0) != 0
    }
}
