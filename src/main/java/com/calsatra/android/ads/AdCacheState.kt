package com.calsatra.android.ads

/**
 * isComplete states are pruned from the cache lists. TIMEOUT_TEMP stays, unlike TIMEOUT.
 */
enum class AdCacheState(val isComplete: Boolean) {
    NORMAL(false),//初始
    LOADING(false),//加载中
    TIMEOUT(true),
    TIMEOUT_TEMP(false),
    LOADED(false),//加载完成
    LOAD_FAILED(true),//加载失败
    USING(true),//使用中
    USED(true),//已使用
    EXPIRED(true),//已过期
    DO_NOT_LOAD(true)
}
