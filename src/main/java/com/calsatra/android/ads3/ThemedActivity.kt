package com.calsatra.android.ads3

/**
 * A screen that ads are shown over: AdShowController checks that it is visible before showing one.
 * The members have defaults, so a plain ad host only marks itself with the type.
 */
interface ThemedActivity {
    fun getLightThemeRes(): Int = 0

    fun getDarkThemeRes(): Int = 0

    fun hasNotificationsConfig(): Boolean = false
}
