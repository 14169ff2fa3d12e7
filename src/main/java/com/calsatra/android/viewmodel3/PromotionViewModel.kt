/*
 * Thin view model over PromotionBannerRepository. Each member forwards a single call, and
 * promotionState is read through a getter on every access.
 */
package com.calsatra.android.viewmodel3

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.calsatra.android.bean.PromotionInfo
import com.calsatra.android.promotion.PromotionBannerRepository
import kotlinx.coroutines.flow.StateFlow

class PromotionViewModel(application: Application,private val repository: PromotionBannerRepository) : AndroidViewModel(application) {

    /**
     * 获取促销活动
     */
    fun logMessage(msg: String) {
        // Forwards msg unchanged as the argument of the repository's fetch.
        repository.fetchPromotionInfo(msg)
    }

    /**
     * 获取促销信息
     */
    fun getPromotionResult() = repository.resolvePromotion()

    /** The current banner promotion; the main page refreshes its VIP views when it changes. */
    val promotionState: StateFlow<PromotionInfo?>
        get() = repository.promotionState

    /**
     * 更新促销信息
     */
    fun updatePromotion(promotionInfo: PromotionInfo?) {
        repository.cachePromotionInfo(promotionInfo)
    }

    companion object
}
