package com.calsatra.android.warmup

import android.content.Context
import com.calsatra.android.retrofit.RetrofitManager
import com.calsatra.android.store.DataStore2

/**
 * WarmUpTask's work once the agreement is accepted: builds the lazily made HTTP client and API
 * service and reads the stored token, so the splash's first requests do not pay for them.
 */
object WarmUpHelper {
    fun warmUp(context: Context) {
        RetrofitManager.getHttpClient()
        RetrofitManager.getApiService()
        DataStore2.getAuthToken()
    }
}
