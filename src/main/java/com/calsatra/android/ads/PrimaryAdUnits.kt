/*
 * Supplies the ids for platform code 9 and overrides all six slots of AdUnitSource with fixed
 * values.
 */
package com.calsatra.android.ads

class PrimaryAdUnits internal constructor() : AdUnitSource {

    override val connectedId: String get() = "YOUR_PRIMARY_CONNECTED_AD_UNIT_ID"

    // 冷启动
    override val appOpenId: String get() = "YOUR_PRIMARY_APP_OPEN_AD_UNIT_ID"

    // 热启动
    override val appResumeId: String get() = "YOUR_PRIMARY_APP_RESUME_AD_UNIT_ID"

    override val disconnectVpnId: String get() = "YOUR_PRIMARY_DISCONNECT_AD_UNIT_ID"

    // 并行预缓存
    override val parallelCacheIds: List<String> get() = listOf(
        "YOUR_PRIMARY_PARALLEL_CACHE_AD_UNIT_ID_1",
        "YOUR_PRIMARY_PARALLEL_CACHE_AD_UNIT_ID_2",
        "YOUR_PRIMARY_PARALLEL_CACHE_AD_UNIT_ID_3",
        "YOUR_PRIMARY_PARALLEL_CACHE_AD_UNIT_ID_4"
    )

    /**
     * Each getter builds a fresh list on every read. The parallel cache slot supplies four ids in
     * a fixed order, and this slot supplies one.
     */
    override val parallelCache2Ids: List<String> get() = listOf("YOUR_PRIMARY_PARALLEL_CACHE_2_AD_UNIT_ID")

}
