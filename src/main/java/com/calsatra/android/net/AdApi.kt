package com.calsatra.android.net

import com.galtenor.kxqp.bean.DynamicInfo
import com.galtenor.kxqp.model.ResponseData
import com.calsatra.android.ir.GET
import com.calsatra.android.ir.Url
import com.calsatra.android.xl.f

/**
 * Both endpoints use absolute URLs, so the Retrofit base URL in NetworkClient never applies here.
 */
interface AdApi {
    @GET("https://ad.backend.example/adService/ad/autoPubCnt")
    fun fetchAdCount(): f<ResponseData<DynamicInfo>>

    /**
     * The caller supplies the full URL on each call.
     */
    @GET
    fun fetchAdByUrl(@Url url: String): f<ResponseData<DynamicInfo>>
}
