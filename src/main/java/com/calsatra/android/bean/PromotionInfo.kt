/*
 * Promotion banner read by Gson whose schedule is worked out on the device. isStarted measures
 * start_day against the install time, and initExpiredTime turns count_down hours into a fixed
 * deadline; isValid needs both to hold. generatePromotionId fills a missing id from a hash of the
 * served fields. preloadImage fetches the background through Glide and reports the result to
 * BannerGate.
 */
package com.calsatra.android.bean

import android.content.Context
import android.graphics.drawable.Drawable
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.gson.annotations.SerializedName
import com.calsatra.android.common.CommonUtil
import com.calsatra.android.extension.nullToDash
import com.calsatra.android.extension.orZero
import com.calsatra.android.hash.computeHash
import com.calsatra.android.store.DataStore2
import com.calsatra.android.utils2.CdnUrlRewriter
import com.calsatra.android.viewmodel3.BannerGate
import java.io.File

data class PromotionInfo(

    @SerializedName("label")
    val activityName: String? = null,

    @SerializedName("start_day")
    private val startDate: Int? = null,

    @SerializedName("img")
    val background: String? = null,

    @SerializedName("count_down")
    private val countdown: Int? = null,

    @SerializedName("sku_id")
    val skuID: String? = null,

    @SerializedName("sku_text")
    val skuDescription: String? = null,

    @SerializedName("bg_color")
    val backgroundColor: String? = null,

    var promotionId: String? = null,

    var expiredTime: Long? = null
) {
    @Transient
    private var preloading = false // 背景图是否正在预加载

    /**
     * Compares the nine constructor properties only.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PromotionInfo) return false

        if (activityName != other.activityName) return false
        if (startDate != other.startDate) return false
        if (background != other.background) return false
        if (countdown != other.countdown) return false
        if (skuID != other.skuID) return false
        if (skuDescription != other.skuDescription) return false
        if (backgroundColor != other.backgroundColor) return false
        if (promotionId != other.promotionId) return false
        if (expiredTime != other.expiredTime) return false
        return true
    }

    /**
     * Folds the same nine fields with a 31 multiplier, counting null as 0, so the result matches
     * equals.
     */
    override fun hashCode(): Int {
        var result = activityName?.hashCode() ?: 0
        result = 31 * result + (startDate?.hashCode() ?: 0)
        result = 31 * result + (background?.hashCode() ?: 0)
        result = 31 * result + (countdown?.hashCode() ?: 0)
        result = 31 * result + (skuID?.hashCode() ?: 0)
        result = 31 * result + (skuDescription?.hashCode() ?: 0)
        result = 31 * result + (backgroundColor?.hashCode() ?: 0)
        result = 31 * result + (promotionId?.hashCode() ?: 0)
        result = 31 * result + (expiredTime?.hashCode() ?: 0)
        return result
    }

    // 每个活动只需初始化一次
    fun initExpiredTime() {
        // A null or zero expiredTime is the only value overwritten, so later calls keep the first
        // deadline. A count_down of 24 gives now + 86,400,000 ms, and a null count_down gives now,
        // which isValid then rejects.
        if (expiredTime.orZero() == 0L) expiredTime = System.currentTimeMillis() + countdown.orZero().times(3600 * 1000)
    }

    // 有些活动数据没有 promotionID
    fun generatePromotionId() {
        // Skipped when an id is already present; expiredTime is not among the hashed fields.
        if (promotionId.isNullOrEmpty()) {
            promotionId = computeHash(
                activityName,
                startDate,
                background,
                countdown,
                skuID,
                skuDescription,
                backgroundColor
            )
        }
    }

    /**
     * A null start_day is treated as 0, so -1 is passed as the day offset.
     */
    fun isStarted(): Boolean =
        System.currentTimeMillis() > CommonUtil.getStartOfDay(
            DataStore2.installTime,
            (startDate.orZero() - 1)
        ).time

    /**
     * Until initExpiredTime runs, expiredTime reads as 0 and this is always false.
     */
    fun isValid() = (System.currentTimeMillis() < expiredTime.orZero()) && isStarted()

    fun preloadImage(context: Context, triggerType: Int = 6) {
        // Returns early when there is no URL or a load is already running, so repeated calls don't
        // stack duplicate downloads.
        val url = background?.takeIf { !preloading } ?: return
        val imageUrl = CdnUrlRewriter.rewriteDomain(url)
        // Set before the request so that a second call made before any callback sees it.
        preloading = true
        Glide.with(context)
            .asFile()
            .load(imageUrl)
            .into(object : CustomTarget<File>() {
                override fun onResourceReady(resource: File, transition: Transition<in File>?) {
                    // The cache flag is keyed by the original background, not by the rewritten
                    // imageUrl.
                    DataStore2.setUrlFlag(background.nullToDash(), true)
                    preloading = false
                    BannerGate.setBgReady(
                        true,
                        "preloadImageForCaching"
                    )
                }

                override fun onLoadCleared(placeholder: Drawable?) {}
                override fun onLoadFailed(errorDrawable: Drawable?) {
                    // Clearing the flag allows a retry. Only triggerType 7 emits a BannerGate
                    // event on failure, so the default 6 fails silently.
                    preloading = false
                    if (triggerType == 7) BannerGate.emitBannerEvent()
                }
            })
    }

}
