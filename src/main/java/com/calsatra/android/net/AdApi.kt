/*
 * Retrofit declarations for ad data: one GET at a fixed absolute address and one at an address the
 * caller passes, each emitting its response as an Observable.
 */
package com.calsatra.android.net

import com.galtenor.kxqp.bean.DynamicInfo
import com.galtenor.kxqp.model.ResponseData
import retrofit2.http.GET
import retrofit2.http.Url
import io.reactivex.Observable

interface AdApi {
    @GET("https://ad.service.example/adService/ad/autoPubCnt")
    fun fetchAdCount(): Observable<ResponseData<DynamicInfo>>

    @GET
    fun fetchAdByUrl(@Url url: String): Observable<ResponseData<DynamicInfo>>
}
