/*
 * Supplies the ids for platform code 102. parallelCache2Ids is not overridden, so that slot gets
 * the interface default.
 */
package com.calsatra.android.ads

class SecondaryAdUnits internal constructor() : AdUnitSource {

    override val connectedId: String get() = "YOUR_SECONDARY_CONNECTED_PLACEMENT_ID"

    // 冷启动
    override val appOpenId: String get() = "YOUR_SECONDARY_APP_OPEN_PLACEMENT_ID"

    // 热启动
    override val appResumeId: String get() = "YOUR_SECONDARY_APP_RESUME_PLACEMENT_ID"

    /**
     * Only one parallel cache id is given here, unlike the four in the primary source.
     */
    override val disconnectVpnId: String get() = "YOUR_SECONDARY_DISCONNECT_PLACEMENT_ID"

    // 并行预缓存
    override val parallelCacheIds: List<String> get() = listOf("YOUR_SECONDARY_PARALLEL_CACHE_PLACEMENT_ID")

}
