package com.calsatra.android.adplace

/** Prefix of the per-placement keys in the ad switcher store (failed count, last time). */
object AdPlaceKeys {
    fun keyOf(placeId: Int): String = "place_${placeId}_"
}
