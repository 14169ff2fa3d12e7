/*
 * Ad rule data holder; time and minintertime have no defaults, and reqcount takes
 * AdSettings.requestCount() for each new instance.
 */
package com.calsatra.android.bean

import com.calsatra.admobad.AdSettings

data class AdRulesBean(
    var position: Int = 0,//广告位
    var adplatid: Int = -1,//广告商 -1:全部
    var stoptime: Long = 3000,
    var time: Int,
    var minintertime: Int, //同一广告位触发最小间隔
    var reqcount: Int = AdSettings.requestCount() //单次请求返回个数
)
