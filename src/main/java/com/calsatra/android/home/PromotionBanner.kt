/*
 * Shows a promotion banner on the connect screen through the promotion2 PromotionBanner helper and
 * reacts to the action codes it reports back. show reads the first element of each view model's
 * promotion result and passes both, together with the message, to the helper. Action 2 opens the
 * promotion pay activity and action 3 updates the promotion. Actions 4 and 5 hide or restore the
 * speed row and move the status label.
 */
package com.calsatra.android.home

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.calsatra.android.R
import com.calsatra.android.bean.PromotionInfo
import com.calsatra.android.databinding.ConnectActivityBaseBinding
import com.calsatra.android.promotion2.PromotionBanner as PromotionBannerHelper
import com.calsatra.android.routing.ActivityRouter
import com.calsatra.android.viewmodel3.PromotionStateViewModel
import com.calsatra.android.viewmodel3.PromotionViewModel

/**
 * verticalBias is the status label's bias that is restored when the banner reports action 5.
 * updateVerticalBias applies a given bias to a view.
 */
class PromotionBanner(
    private val fragment: Fragment,
    private val binding: ConnectActivityBaseBinding,
    private val configViewModel: PromotionStateViewModel,
    private val bannerConfigViewModel: PromotionViewModel,
    private val llSpeed: ViewGroup,
    private val tvStatus: TextView,
    private val updateVerticalBias: (View, Float) -> Unit,
    private val verticalBias: Float,
) {

    /**
     * 设置速度栏透明度和状态文字位置
     */
    private fun setBannerHidden(hide: Boolean) {
        llSpeed.alpha = if (hide) 0f else 1f
        updateVerticalBias(tvStatus, if (hide) 0.07f else verticalBias)
    }

    /**
     * 显示优惠活动 Banner
     */
    fun show(msg: String) {
        // Nothing happens while the fragment has no activity.
        fragment.activity?.let { activity ->
            val stateInfo = configViewModel.promotionResult.first
            val bannerInfo = bannerConfigViewModel.getPromotionResult().first

            PromotionBannerHelper.showPromotionBanner(
                activity = activity,
                promotionBannerContainerId = R.id.promotion_banner_wrapper,
                promotionTextContainerId = R.id.promotion_banner_view,
                promotionInfo = stateInfo,
                promotionInfo2 = bannerInfo,
                promotionStatus2 = msg,
                onStateChange = { action ->
                    when (action) {
                        2 -> fragment.startActivity(
                            Intent(
                                fragment.requireContext(),
                                ActivityRouter.getPromotionPayActivityClass()
                            ).putExtra("trigger", "gift")
                        )
                        // Action 3 passes the bannerInfo read when show was called, not a fresh
                        // read.
                        3 -> bannerConfigViewModel.updatePromotion(bannerInfo)
                        4 -> setBannerHidden(true)
                        5 -> setBannerHidden(false)
                        else -> Unit
                    }
                }
            )
        }
    }
}
