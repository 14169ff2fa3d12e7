package com.calsatra.android.adconfig

import android.content.Context

/**
 * AdMob settings applied around MobileAds.initialize. The AdMob stand-in in stubs/ takes no
 * request configuration, so there is nothing to set here.
 */
object AdMobConfig {
    fun init(context: Context) {}

    fun showExternalDisabler(context: Context) {}
}
