/*
 * Base for presenters that show an ad from a stored config. The default showAd calls onAdShown
 * before applyConfig, so on a first call getConfig still throws while the callback runs.
 * Subclasses implement show with an AdCallback.
 */
package com.calsatra.android.ads4

import android.app.Activity
import com.calsatra.android.ad.callback.AdCallback
import com.calsatra.android.ad.callback.AdEventListener
import com.calsatra.android.adbean.AdConfig

abstract class AdPresenter : AdConfigHolder() {
    companion object {
    }

    open fun showAd(activity: Activity, config: AdConfig, callback: AdEventListener) {
        callback.onAdShown()
        applyConfig(config)
    }

    protected var listener: AdCallback? = null

    abstract fun show(activity: Activity, callback: AdCallback)
}
