// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads, served but unresolvable here):
// no ad network runs on this host. Initialises at once; every load answers "no fill" unless a test has
// called fillNextLoad(); a filled ad reports shown and closed when shown, and the value the test's fill
// carries (none by default) to its OnPaidEventListener.
package com.google.android.gms.ads

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper

object MobileAds {
    private var fillNext = false
    private var fillValue: AdValue? = null

    @JvmStatic
    fun initialize(context: Context) {}

    /** Test hook: the next load fills; the ad earns [value] when it shows. */
    @JvmStatic
    @JvmOverloads
    fun fillNextLoad(value: AdValue? = null) { fillNext = true; fillValue = value }

    internal fun takeFill(): Boolean = fillNext.also { fillNext = false }

    internal fun takeValue(): AdValue? = fillValue.also { fillValue = null }

    internal fun post(block: () -> Unit) { Handler(Looper.getMainLooper()).post(block) }
}

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}


open class AdError(val code: Int, val message: String, val domain: String) {
    override fun toString() = "AdError(code=$code, message=$message, domain=$domain)"
}

class LoadAdError(code: Int, message: String, domain: String, cause: AdError?, val responseInfo: ResponseInfo?) :
    AdError(code, message, domain)

class AdapterResponseInfo(
    val adapterClassName: String, val adError: AdError?, val adSourceName: String,
    val adSourceId: String, val adSourceInstanceName: String, val adSourceInstanceId: String
)

class ResponseInfo(
    val responseId: String?, val mediationAdapterClassName: String?,
    val adapterResponses: List<AdapterResponseInfo>, val loadedAdapterResponseInfo: AdapterResponseInfo?,
    val responseExtras: Bundle
)

class AdValue(val precisionType: Int, val currencyCode: String, val valueMicros: Long)

fun interface OnPaidEventListener {
    fun onPaidEvent(adValue: AdValue)
}

abstract class FullScreenContentCallback {
    open fun onAdClicked() {}
    open fun onAdDismissedFullScreenContent() {}
    open fun onAdFailedToShowFullScreenContent(adError: AdError) {}
    open fun onAdImpression() {}
    open fun onAdShowedFullScreenContent() {}
}

abstract class AdLoadCallback<AdT> {
    open fun onAdLoaded(ad: AdT) {}
    open fun onAdFailedToLoad(loadAdError: LoadAdError) {}
}
