/*
 * Asks AdLoader.loadAd, with flags false and true, to load an ad for the application and returns
 * its Boolean result.
 */
package com.landerex.ui.fragment

import com.calsatra.android.ads.AdLoader
import com.calsatra.android.common.PayChannel
import com.calsatra.android.ui3.BaseActivity

internal class LoadInterstitialAction(
    private val activity: MainActivity
) : () -> Boolean {
    /**
     * The safe cast passes null rather than throwing when the host is not a BaseActivity.
     */
    override fun invoke(): Boolean =
        AdLoader.loadAd(
            PayChannel.application(),
            false,
            true,
            activity.getActivity() as? BaseActivity
        )
}
