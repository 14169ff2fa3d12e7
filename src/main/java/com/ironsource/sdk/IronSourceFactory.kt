/*
 * Supplies the ironSource versions of the AdFactory ads. One lazily built shared factory returns a
 * new banner, interstitial or native ad object on each access, the last two keyed by an index.
 * init passes the shared init counter to the SDK wrapper and then reports completion, even when
 * that setup throws.
 */
package com.ironsource.sdk

import android.content.Context
import com.calsatra.android.a9.IronSourceSdk
import com.calsatra.android.c4.AdFactory
import com.calsatra.android.c4.BannerAd
import com.calsatra.android.c4.InterstitialAd
import com.calsatra.android.c4.NativeAd
import com.calsatra.android.e4.InitCallback
import com.calsatra.android.z3.IronSourceBannerAd
import com.calsatra.android.z3.IronSourceInterstitialAd
import com.calsatra.android.z3.IronSourceNativeAd
import java.util.concurrent.atomic.AtomicInteger

class IronSourceFactory private constructor() : com.calsatra.android.c4.AdFactory {
    companion object {
        /**
         * Created on first access; the private constructor keeps this the only factory.
         */
        val instance: IronSourceFactory by kotlin.lazy { IronSourceFactory() }
    }

    /**
     * Handed to IronSourceSdk.init and read by AdFactory.Defaults.isInited through inited.
     */
    override val init: AtomicInteger = AtomicInteger(0)

    val bannerAd: BannerAd
        get() = IronSourceBannerAd()

    val inited: Boolean
        get() = AdFactory.Defaults.isInited(this)

    override fun getInterstitialAd(index: Int): InterstitialAd {
        return IronSourceInterstitialAd(index)
    }

    override fun getNativeAd(index: Int): NativeAd {
        return IronSourceNativeAd(index)
    }

    override fun init(context: Context, callback: InitCallback?) {
        try {
            IronSourceSdk.instance.init(context, init)
        } catch (_: Exception) {
        }
        // Runs whether or not the SDK call threw, since the exception is swallowed above.
        callback?.onComplete()
    }
}
