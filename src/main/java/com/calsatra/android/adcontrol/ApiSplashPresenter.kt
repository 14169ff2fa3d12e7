/*
 * Serves the house ad from the fill that the parallel bid carries. showAd reports loaded when the
 * config's parallel bean has an apiBean, and failed otherwise. show then opens ApiAdSplashActivity
 * with an image view built from that same bean. The callback hears onAdShowInfo when the page
 * starts, and onAdDismissed just before the page finishes.
 */
package com.calsatra.android.adcontrol

import android.app.Activity
import android.widget.ImageView
import com.android.app.ads.api.ApiAdSplashActivity
import com.calsatra.android.ad.callback.AdCallback
import com.calsatra.android.ad.callback.AdEventListener
import com.calsatra.android.adbean.AdConfig
import com.calsatra.android.adbean.AdConstants
import com.calsatra.android.adbean.AdError2
import com.calsatra.android.adbean.AdInfo
import com.calsatra.android.ads4.AdPresenter
import com.calsatra.android.utils2.ImageLoader

/**
 * The house ad (platform 9999, an "api" bid): loaded when the bid carries its fill, shown in
 * ApiAdSplashActivity, which goes on (onNext) when the user closes it.
 */
class ApiSplashPresenter : AdPresenter() {

    override fun showAd(activity: Activity, config: AdConfig, callback: AdEventListener) {
        super.showAd(activity, config, callback)
        if (config.getParallelAdBean()?.apiBean != null) callback.onAdLoaded(AdInfo(this, "api"))
        else callback.onAdFailed(AdError2.loadFailed)
    }

    override fun show(activity: Activity, callback: AdCallback) {
        // The fill is read again from the config at show time. A fill without an image falls back
        // to its icon, and with neither (or no fill) ImageLoader is given null.
        val fill = getConfig().getParallelAdBean()?.apiBean
        ApiAdSplashActivity.start(activity,
            viewSupplier = { host, container ->
                container.addView(ImageView(host).also { ImageLoader.load(host, fill?.image ?: fill?.icon, null, null, it) })
            },
            onStart = { callback.onAdShowInfo(AdConstants()) },
            onNext = { callback.onAdDismissed(); it.finish() })
    }
}
