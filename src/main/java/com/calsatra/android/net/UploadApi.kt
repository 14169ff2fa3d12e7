package com.calsatra.android.net

import com.calsatra.android.er.x
import com.calsatra.android.ir.Headers
import com.calsatra.android.ir.Multipart
import com.calsatra.android.ir.POST
import com.calsatra.android.ir.PartMap
import com.calsatra.android.ir.Url
import okhttp3.RequestBody

interface UploadApi {

    @Headers(
            "Connection:Keep-Alive",
            "Charset:UTF-8"
    )
    /**
     * Each PartMap key becomes a part name. The target URL comes from each call.
     */
    @Multipart
    @POST
    suspend fun upload(
           @Url url: String,
           @PartMap partMap: HashMap<String, RequestBody>
    ): x<String>
}
