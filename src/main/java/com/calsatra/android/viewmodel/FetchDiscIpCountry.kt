/*
 * Looks up the device's IP country and, if no country is stored yet, saves the result and reports
 * it to three analytics sinks. fetchDiscIpCountry starts the lookup, handleIpCountry runs from its
 * callback, and reportIpCountry runs as a ThreadUtils task.
 */
package com.calsatra.android.viewmodel

import android.text.TextUtils
import com.android.staticslio.StatisticsManager
import com.calsatra.android.bi.BiManager
import com.calsatra.android.analytics3.TrackProvider
import com.calsatra.android.store.DataStore2
import com.calsatra.android.tasks.ThreadUtils
import com.calsatra.android.utils2.IpCountryUtil
import com.calsatra.android.viewmodel3.PromotionViewModel

suspend fun fetchDiscIpCountry(activity: PromotionViewModel) {
    try {
        val countryUtil = IpCountryUtil()
        countryUtil.fetchCountryWithCallback { ipCountry ->
            handleIpCountry(activity, ipCountry)
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

private fun handleIpCountry(activity: PromotionViewModel, ipCountry: String) {
    // An already stored non-empty country wins, so later callbacks change nothing.
    if (!TextUtils.isEmpty(DataStore2.getDiscIpCountry())) {
        return
    }
    // An empty result is still saved, which leaves the stored value empty so a later callback can
    // replace it.
    DataStore2.setDiscIpCountry(ipCountry)
    activity.logMessage("disConnectIpCountry")
    // Reporting is skipped for an empty country.
    if (!TextUtils.isEmpty(ipCountry)) {
        ThreadUtils.execute {
            reportIpCountry(ipCountry)
        }
    }
}

private fun reportIpCountry(ipCountry: String) {
    // getInstance may yield null, and then only this put is skipped.
    val staticsManager = StatisticsManager.getInstance(DataStore2.getApplicationInstance())
    staticsManager?.putExtra_common_info("ipCountry", ipCountry)
    BiManager.setUserCommonField("disconnected_ip_country", ipCountry)
    TrackProvider.setPublicAttr("disconnected_ip_country", ipCountry)
}
