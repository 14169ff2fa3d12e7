/*
 * Contract for per-slot ad unit ids; unoverridden slots yield a blank id or a one-element blank
 * list.
 */
package com.calsatra.android.ads

interface AdUnitSource {
    val connectedId: String get() = ""
    val appOpenId: String get() = ""
    val appResumeId: String get() = ""
    val disconnectVpnId: String get() = ""
    val parallelCacheIds: List<String> get() = listOf("")
    val parallelCache2Ids: List<String> get() = listOf("")
}
