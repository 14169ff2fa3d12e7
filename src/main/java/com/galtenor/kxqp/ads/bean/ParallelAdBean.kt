/*
 * Describes one ad source in a parallel bidding setup: Gson-read configuration, plus local load
 * state, a cached ad holder and an optional API ad response. compareTo ranks a loaded source above
 * an unloaded one and otherwise compares effective prices. The effective price falls back to the
 * API response price.
 */
package com.galtenor.kxqp.ads.bean

import com.galtenor.kxqp.model.ResponseData
import com.google.gson.annotations.SerializedName
import com.calsatra.android.ads.AdLoadState
import com.calsatra.android.ads4.AdConfigHolder
import com.calsatra.android.annotation.ExcludeField
import com.calsatra.android.annotation.LocalField
import com.calsatra.android.extension.orDefault
import java.io.Serializable

/**
 * Describe: 并行策略广告数据
 */
class ParallelAdBean: Comparable<ParallelAdBean>, Serializable {
    /**
     * 标签
     */
    @SerializedName("tag")
    var tag = ""

    /**
     * uv分组标签
     */
    @SerializedName("uv_tag")
    var uvTag: String? = ""

    /**
     * 切换时间
     */
    @SerializedName("user_group_time")
    var userGroupTime = 0

    /**
     * 该广告配置的唯一标识
     */
    @SerializedName("id")
    private var id: String = "0"

    /**
     * 广告平台
     */
    @SerializedName("ad_plat")
    @get:JvmName("getSdkPlatform")
    var platform = 0

    /**
     * 广告类型（sdk 或 api）
     */
    @SerializedName("ty")
    var type: String = "sdk"

    /**
     * key
     */
    @SerializedName("ad_id")
    var adUnitId: String? = null

    /**
     * 价格，未设置（<= 0）时取 API 广告返回的价格
     */
    @SerializedName("price")
    var price: Double = 0.0
        get() {
            // For example, a configured price of 0.0 with an API response price of 3.5 yields 3.5.
            // With no response or no data, orDefault gives 0.0.
            if (field <= 0.0) {
                return apiBeanResponseData?.data?.price.orDefault(0.0)
            }
            return field
        }

    /**
     * 不按价格排序时使用的占比
     */
    @SerializedName("ok_per")
    @ExcludeField
    private var okPer = 0

    /**
     * 超时设置
     */
    @SerializedName("out_time")
    var outTime: Long = 0

    /**
     * 业务平台
     */
    @SerializedName("logic_plat")
    @ExcludeField
    private var logicPlat: String = "0"


    /**
     * Java serialization skips this holder because it is transient, and Gson's default settings
     * also ignore transient fields.
     */
    @LocalField
    @ExcludeField
    @Transient
    var adCacheObject: AdConfigHolder? = null

    @LocalField
    @ExcludeField
    private var usePriceOrder = true

    @LocalField
    @ExcludeField
    var adState = AdLoadState.NORMAL

    @SerializedName("ad_api_fill")
    @ExcludeField
    @Transient
    private var apiBeanResponseData: ResponseData<ApiBean>? = null

    val apiBeanCode: Int?
        get() = apiBeanResponseData?.code

    val apiBean: ApiBean?
        get() = apiBeanResponseData?.data

    /**
     * Copies only tag, uvTag, userGroupTime, platform, type, outTime, adUnitId and price. id,
     * okPer, logicPlat, adState, the cached holder and the API response keep their defaults, so a
     * copy starts in the NORMAL state.
     */
    fun copy(): ParallelAdBean {
        val parallelAdBean = ParallelAdBean()
        parallelAdBean.tag = tag
        parallelAdBean.uvTag = uvTag
        parallelAdBean.userGroupTime = userGroupTime
        parallelAdBean.platform = platform
        parallelAdBean.type = type
        parallelAdBean.outTime = outTime
        parallelAdBean.adUnitId = adUnitId
        // This reads the getter, so a copy freezes the fallback: a source whose field is 0.0 with
        // an API price of 2.5 yields a copy whose own field is 2.5.
        parallelAdBean.price = price
        return parallelAdBean
    }

    val isApi: Boolean
        get() = "api" == type
    val isSdk: Boolean
        get() = "sdk" == type

    override fun compareTo(other: ParallelAdBean): Int {
        return if (usePriceOrder) {
            // Equal states, or states where neither side is LOADED, compare by price. For example,
            // NORMAL at 1.0 against another non-loaded source at 2.0 gives -1. The state decides
            // only when exactly one side is LOADED.
            if (adState === other.adState || (adState !== AdLoadState.LOADED && other.adState !== AdLoadState.LOADED)) {
                price.compareTo(other.price)
            } else // 按加载状态比较: 加载成功 > 其他状态
            {
                if (adState === AdLoadState.LOADED) 1 else -1
            }
        } else {
            // The okPer difference is reversed: okPer 30 against 10 gives 10 - 30 = -20, so an
            // ascending sort puts larger shares first.
            other.okPer - okPer
        }
    }

    fun toDebugString(): String {
        return ("ParallelAdBean{" +
                "tag=" + tag +
                ", uvTag=" + uvTag +
                ", userGroupTime=" + userGroupTime +
                ", id=" + id +
                ", adPlat=" + platform +
                ", type=" + type +
                ", adUnitId='" + adUnitId + '\'' +
                ", price=" + price +
                ", outTime=" + outTime +
                ", adState=" + adState +
                ", adCacheObject=" + adCacheObject +
                ", apiBeanResponseData = " + apiBeanResponseData +
                '}')
    }

    override fun toString(): String {
        return ("ParallelAdBean{" +
                "tag=" + tag +
                ", uvTag=" + uvTag +
                ", userGroupTime=" + userGroupTime +
                ", id=" + id +
                ", adPlat=" + platform +
                ", type=" + type +
                ", adUnitId='" + adUnitId + '\'' +
                ", price=" + price +
                ", outTime=" + outTime +
                ", adState=" + adState +
                ", adCacheObject=" + adCacheObject +
                '}')
    }

    companion object
}
