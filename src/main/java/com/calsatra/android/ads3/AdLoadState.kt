/*
 * Lists the stages and failure reasons an ad load can be in, each tied to a private lowercase
 * string value that is not otherwise read in the enum.
 */
package com.calsatra.android.ads3

/**
 * 加载状态
 */
enum class AdLoadState(private val referValue: String) {
    //初始状态
    IDLE("idle"),
    //已缓存了广告数据
    SELF_CACHE("self_cache"),
    //请求广告数据中
    REQUEST("request"),
    //没有网络
    NO_NETWORK("no_network"),
    //请求广告三方失败
    REQUEST_FAILED("request_failed"),
    //请求广告三方超时
    TIME_OUT("time_out"),
    //达到请求次数上限
    FAILED_COUNT("failed_count"),
    //从池子里面获取广告
    CACHE_POOL("cache_pool"),
    CHECK_CANCEL("check_cancel"),
    GDPR_FAILED("gdpr_failed"),
    ERROR_UNSUPPORTED_PLATFORM("unsupported_platform")
    ;
}
