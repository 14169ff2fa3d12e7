/*
 * Callback that redraws the ad area of the main screen. It reads the stored ad data and the
 * ad-enabled switch. It then hands both, with the binding's ad container and label, to
 * MainActivity.updateAdViews with refresh set.
 */
package com.landerex.ui.fragment

import com.calsatra.android.adbean.AdInfo
import com.calsatra.android.core.AppSingletons
import com.calsatra.android.databinding.FragmentMainBinding
import com.calsatra.android.manager.AdInfoStore

internal class AdRefreshAction(
    private val binding: FragmentMainBinding?,
    private val activity: MainActivity
) : (Boolean) -> Unit {

    override fun invoke(connected: Boolean) {
        refreshAd(connected)
    }

    private fun refreshAd(connected: Boolean) {
        // Cast to a nullable type, so an empty store passes null ad data on instead of throwing.
        val adData = AdInfoStore.liveData().value as AdInfo?

        val adSwitch = AppSingletons.ServiceLocator.get().adEnabled().value == true

        // With no binding, both views are null and are passed on as null.
        val adContainer = binding?.adContainer
        val adLabel = binding?.adLabel

        MainActivity.updateAdViews(
            activity,
            adSwitch,
            adData,
            adContainer,
            adLabel,
            refresh = true
        )
    }
}
