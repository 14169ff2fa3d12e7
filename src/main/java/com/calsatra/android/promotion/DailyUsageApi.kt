/*
 * Sends a usage report, with the device detail and the default time zone id, to the
 * submitUsageLimit endpoint and returns the result.
 */
package com.calsatra.android.promotion

import com.calsatra.android.model.BaseHttpResult
import com.calsatra.android.model.DailyUsageConfig
import com.calsatra.android.model.UsageReport
import com.calsatra.android.retrofit.RetrofitManager
import com.calsatra.android.store.DataStore2
import java.util.TimeZone

class DailyUsageApi {

    suspend fun fetchDailyUsageConfig(time: Long, onceApiStatistic: Boolean): BaseHttpResult<DailyUsageConfig> {
        // Negative times are sent as 0, and a null reply becomes an empty BaseHttpResult.
        return RetrofitManager.getApiService().submitUsageLimit(
            DataStore2.deviceDetail, UsageReport(
                time = time.coerceAtLeast(0L),
                tz = TimeZone.getDefault().id
            ), onceApiStatistic
        ) ?: BaseHttpResult()
    }

}
