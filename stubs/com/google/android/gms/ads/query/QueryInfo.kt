// Stand-in for Google Mobile Ads' query info (see com.google.android.gms.ads.MobileAds): with no ad
// SDK present no signal can be generated, so generate() answers onFailure.
package com.google.android.gms.ads.query

import android.content.Context
import com.google.android.gms.ads.AdFormat
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds

abstract class QueryInfoGenerationCallback {
    open fun onSuccess(queryInfo: QueryInfo) {}
    open fun onFailure(error: String) {}
}

class QueryInfo private constructor(val query: String) {
    companion object {
        @JvmStatic
        fun generate(context: Context, format: AdFormat, request: AdRequest?, callback: QueryInfoGenerationCallback) {
            MobileAds.post { callback.onFailure("Internal error: no ad SDK on this host.") }
        }
    }
}
