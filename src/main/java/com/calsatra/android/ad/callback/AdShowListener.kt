/*
 * Callbacks for events while an ad is shown: clicks, show info, show failures, paid revenue, ad
 * types and extra data. Every method has an empty default body, so an implementer overrides only
 * the events it cares about.
 */
package com.calsatra.android.ad.callback

import com.calsatra.android.adbean.AdConstants
import com.calsatra.android.adbean.AdError2
import com.calsatra.android.adbean.AdRevenue

interface AdShowListener {

    /** 广告点击 */
    fun onAdClick() {}

    /** 广告展示 */
    fun onAdShowInfo(adShowInfo: AdConstants) {}

    /** 广告展示失败 */
    fun onAdShowFailed(adError: AdError2) {}

    /** 广告收益 */
    fun onAdPaid(adPaidInfo: AdRevenue) {}

    /** 广告类型 */
    fun onAdTypes(type: List<Int>) {}

    /** 额外数据 */
    fun onAdExtras(extras: Map<String, Any?>?) {}

    companion object
}
