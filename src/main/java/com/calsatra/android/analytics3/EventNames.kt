package com.calsatra.android.analytics3

/**
 * Event names the app tracks. Only the ad placement events are here so far; add the others where
 * their callers need them.
 */
object EventNames {

    /** Event of the app-resume interstitial placement. */
    const val adResumeEvent = "ad_i_app_resume"

    /** Prefix of the other placements' events; the placement ordinal follows it. */
    const val adPositionEventPrefix = "ad_pos_"

    /** The placement events tracked so far in this process. */
    val adPositionEvents: MutableSet<String> = java.util.Collections.synchronizedSet(mutableSetOf())
}
