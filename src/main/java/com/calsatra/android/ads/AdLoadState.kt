/*
 * Lists ad load states; isComplete is true for failures, every timeout state and IMPRESSION_ERROR.
 */
package com.calsatra.android.ads

enum class AdLoadState(val isComplete: Boolean) {
    NORMAL(false),//初始
    LOADING(false),//加载中
    LOADED(false),//加载完成
    LOAD_FAILED(true),//加载失败
    TIMEOUT(true),
    TIMEOUT_LOADED(true),//超时后加载完成
    TIMEOUT_LOAD_FAILED(true),//超时后加载失败
    IMPRESSION_ERROR(true),
    IMPRESSION_SUCCESS(false)
}
