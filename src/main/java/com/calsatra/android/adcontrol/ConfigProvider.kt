package com.calsatra.android.adcontrol

import com.calsatra.android.admob.AdUnitIds

/**
 * Implementers may compute config on each read, so callers should not assume the value is cached.
 */
interface ConfigProvider {
    /**
     * 提供广告单元配置
     * @return AdUnitIds 返回广告单元配置
     */
    val config: AdUnitIds
}
