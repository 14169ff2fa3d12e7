/*
 * Resolves the ad unit ids for a platform code and ad slot by picking one of three lazily built
 * sources, or a fresh default, and then reading the matching property. Slots with a single id come
 * back wrapped in a one-element list, so callers handle every slot alike.
 */
package com.calsatra.android.ads

import com.calsatra.android.ads3.AdPosition

object AdUnits {

    private fun createPrimary(): AdUnitSource {
        return PrimaryAdUnits()
    }

    /**
     * Built on first access; Kotlin's lazy is synchronized by default, so one instance is shared
     * after that.
     */
    private val primaryIds by lazy {
        createPrimary()
    }

    private val primary: AdUnitSource
        get() = primaryIds

    private val secondary: AdUnitSource
        get() = secondaryIds

    private val tertiary: AdUnitSource
        get() = tertiaryIds

    private val secondaryIds by lazy {
        createSecondary()
    }

    private val tertiaryIds by lazy {
        createTertiary()
    }

    private fun createSecondary(): AdUnitSource {
        return SecondaryAdUnits()
    }

    private fun createTertiary(): AdUnitSource {
        return TertiaryAdUnits()
    }

    /**
     * Slots are matched by AdPosition ordinal, so reordering that enum changes which id each slot
     * gets. For example, platform 9 with placeId equal to AD_I_CONNECTED.ordinal returns
     * listOf(primary.connectedId).
     */
    fun getAdUnitIds(platform: Int?, placeId: Int): List<String> {
        // Unknown platforms fall back to empty ids
        val source = when (platform) {
            9 -> primary
            107 -> tertiary
            102 -> secondary
            else -> DefaultAdUnits()
        }

        if (placeId == AdPosition.AD_I_APP_OPEN.ordinal)
            return listOf(source.appOpenId)
        if (placeId == AdPosition.AD_I_APP_RESUME.ordinal)
            return listOf(source.appResumeId)
        if (placeId == AdPosition.AD_I_CONNECTED.ordinal)
            return listOf(source.connectedId)
        if (placeId == AdPosition.AD_DISCONNECT_VPN.ordinal)
            return listOf(source.disconnectVpnId)
        if (placeId == AdPosition.AD_I_PARALLEL_CACHE.ordinal)
            return source.parallelCacheIds
        if (placeId == AdPosition.AD_I_PARALLEL_CACHE_2.ordinal)
            return source.parallelCache2Ids
        // Any other placeId yields a one-element list, not an empty one.
        return listOf("")
    }

    fun getAppId(): String {
        return "YOUR_APP_ID"
    }

    fun getAccountKey(): String {
        return "YOUR_APP_KEY"
    }

    fun getConfigToken(): String {
        return "YOUR_CONFIG_KEY"
    }

}
