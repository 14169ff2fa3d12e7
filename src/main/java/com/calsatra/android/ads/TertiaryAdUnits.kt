/*
 * Supplies the ids for platform code 107. Its parallel cache list matches the interface default,
 * and parallelCache2Ids is inherited.
 */
package com.calsatra.android.ads

class TertiaryAdUnits internal constructor() : AdUnitSource {

    /**
     * Getters return constants, so each read yields the same id.
     */
    override val connectedId: String get() = "YOUR_TERTIARY_CONNECTED_AD_UNIT_ID"

    // 冷启动
    override val appOpenId: String get() = "YOUR_TERTIARY_APP_OPEN_AD_UNIT_ID"

    // 热启动
    override val appResumeId: String get() = "YOUR_TERTIARY_APP_RESUME_AD_UNIT_ID"

    override val disconnectVpnId: String get() = "YOUR_TERTIARY_DISCONNECT_AD_UNIT_ID"

    // 并行预缓存
    override val parallelCacheIds: List<String> get() = listOf("")

}
