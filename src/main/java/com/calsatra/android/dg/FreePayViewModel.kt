package com.calsatra.android.dg

import android.content.Context
import androidx.lifecycle.ViewModel
import com.calsatra.android.billing.PayDetails
import com.calsatra.android.billing2.SkuDetailsUtil
import com.calsatra.android.store.DataStore2
import com.galtenor.kxqp.gs.util.KeyValueStore

/**
 * The trial page's plan: its period (from the deeplink's product, else yearly), the GMP discount,
 * the base plan queried for users who cannot take the trial, and the discounted product picked
 * from the query's answer.
 */
class FreePayViewModel : ViewModel() {
    /** 2 quarterly, 3 monthly, 4 weekly, anything else yearly. */
    var skuType = 1
        private set
    var discountPercent = 0
        private set
    var ineligibleProductId: String? = null
        private set
    var recommendProductId: String? = null
        private set
    var selectedSku: PayDetails? = null
        private set

    fun init(context: Context, isExpired: Boolean) {
        val deeplinkProduct = DataStore2.getYearSubsP().orEmpty()
        skuType = when {
            "_q_" in deeplinkProduct -> 2
            "_m_" in deeplinkProduct -> 3
            "_w_" in deeplinkProduct -> 4
            else -> 1
        }
        discountPercent = KeyValueStore.getInstance().getInt("i_gmp_discount", 0)
        ineligibleProductId = if (isExpired) {
            when (skuType) {
                2 -> SkuDetailsUtil.getQuarterProductId()
                3 -> SkuDetailsUtil.getMonthProductId(context)
                4 -> SkuDetailsUtil.getWeeklySku(context)
                else -> SkuDetailsUtil.getYearProductId(context)
            }
        } else null
        val trialProduct = when (skuType) {
            2 -> SkuDetailsUtil.getQuarterDay3ProductId(context)
            3 -> SkuDetailsUtil.getMonthDay3ProductId(context)
            4 -> SkuDetailsUtil.getWeekDay3ProductId(context)
            else -> SkuDetailsUtil.getYearDay3BaseSku(context)
        }
        recommendProductId = if (discountPercent != 0) "${trialProduct}_$discountPercent" else null
    }

    /** Picks the discounted product when the query found it; the page falls back to its own pick. */
    fun setSkuList(skuList: List<PayDetails>) {
        selectedSku = SkuDetailsUtil.getInstance().findDetailsByProductId(skuList, recommendProductId)
    }
}
