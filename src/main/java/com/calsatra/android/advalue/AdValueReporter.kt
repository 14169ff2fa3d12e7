/*
 * Hands each ad value record straight to whichever ad SDK the factory returns.
 */
package com.calsatra.android.advalue

import android.content.Context
import com.calsatra.android.ads.AdSdkFactory

object AdValueReporter {
    fun report(context: Context, bean: AdValueStatisticBean) {
        AdSdkFactory.getAdSdk().reportAdValue(bean)
    }
}
