package com.calsatra.android.selector

import android.content.Context
import com.google.android.ump.UserMessagingPlatform

/**
 * Picks the mediation platform of the default bid beans: LevelPlay (102) while AdMob may not
 * request ads (no consent yet), as AdFactoryProvider gives AdMob (9) no factory then.
 */
object AdPlatformSelector {
    fun isAltPlatform(context: Context): Boolean =
        !UserMessagingPlatform.getConsentInformation(context).canRequestAds()
}
