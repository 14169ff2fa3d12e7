/*
 * Makes the same AdLoader.loadAd call as LoadInterstitialAction, but with an extra trailing true
 * argument, and returns its Boolean result.
 */
package com.landerex.ui.fragment

import com.calsatra.android.ads.AdLoader
import com.calsatra.android.common.PayChannel
import com.calsatra.android.ui3.BaseActivity

internal class ShowInterstitialAction(
    private val activity: MainActivity
) : () -> Boolean {
    /**
     * The safe cast passes null when the host activity is not a BaseActivity.
     */
    override fun invoke(): Boolean =
        AdLoader.loadAd(
            PayChannel.application(),
            false,
            true,
            activity.getActivity() as? BaseActivity,
            true
        )
}
