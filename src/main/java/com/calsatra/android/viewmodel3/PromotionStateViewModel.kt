/*
 * Thin view model over PromotionRepository. Every member forwards one call, and the properties use
 * getters, so the repository is consulted on each access rather than cached here.
 */
package com.calsatra.android.viewmodel3

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.calsatra.android.bean.PromotionInfo
import com.calsatra.android.promotion.PromotionRepository
import kotlinx.coroutines.flow.StateFlow

class PromotionStateViewModel(application: Application,
                              private val promotionRepository: PromotionRepository
) : AndroidViewModel(application) {

    /**
     * 清除促销信息
     */
    fun clearPromotion(){
        // Forwards to the repository's fetchPromotionInfo and keeps no state of its own.
        promotionRepository.fetchPromotionInfo()
    }

    /**
     * 获取促销信息
     */
    val promotionResult get() = promotionRepository.resolvePromotion()
    /**
     * 获取促销信息
     */
    val promotion get() = promotionRepository.getCurrentPromotion()

    /** The current promotion; the main page refreshes its node banner when it changes. */
    val nodeState: StateFlow<PromotionInfo?>
        get() = promotionRepository.promotionState
    /**
     * 是否加载中
     */
    val isActive get() = promotionRepository.isFetching()
    /**
     * 设置促销信息
     */
    fun setPromotion(promotion: PromotionInfo?) {
        // Forwards the value, null included, to the repository's cache.
        promotionRepository.cachePromotionInfo(promotion)
    }

    companion object
}
