/*
 * Decides which promotion banner, if any, fills an activity's banner container, and fills the
 * promotion price labels. showPromotionBanner first tries promotionInfo, shown as a
 * DiscountCountdownView whose taps count and log the promotion. Failing that, it tries
 * promotionInfo2, which showBanner turns into a SkuCountdownView for the billing manager's
 * selected product on the UI thread. Otherwise it empties both containers. Progress reaches the
 * caller through onStateChange codes 1 to 5. bindPromotionPrices runs bindPriceTexts for
 * week/month and month/year pairs, hiding labels whenever a product or the configured discount is
 * missing or out of range.
 */
package com.calsatra.android.promotion2

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.kxqp.pay.R
import com.calsatra.android.ads5.BillingManager
import com.calsatra.android.ads5.ResourceUtils
import com.calsatra.android.analytics3.Analytics
import com.calsatra.android.bean.PromotionInfo
import com.calsatra.android.billing.PayDetails
import com.calsatra.android.billing2.BillingManager as PurchaseLauncher
import com.calsatra.android.billing2.SkuDetailsUtil
import com.calsatra.android.extension.ClickThrottle
import com.calsatra.android.extension.nullToDash
import com.calsatra.android.extension.orZero
import com.calsatra.android.extension.runCatchingOrNull
import com.calsatra.android.store.DataStore2
import com.calsatra.android.tasks.ThreadUtils
import com.calsatra.android.utils2.EventConfig
import com.calsatra.android.widget2.DiscountCountdownView
import com.calsatra.android.widget2.SkuCountdownView
import kotlin.math.round

object PromotionBanner {
    private fun parseBannerColor(promotionInfo: PromotionInfo): Int {
        return android.graphics.Color.parseColor(promotionInfo.backgroundColor)
    }

    private fun parseBannerTextColor(promotionInfo: PromotionInfo): Int {
        return android.graphics.Color.parseColor(promotionInfo.backgroundColor)
    }

    /**
     * Reads the monthly or yearly default price from EventConfig, or returns null when context is
     * null; bindPriceTexts treats this value as a discount percentage.
     */
    private fun loadPriceForPeriod(context: Context?, isMonth: Boolean): Double? {
        return context?.let {
            if (isMonth) EventConfig.getOrCreate(it).getDefaultPriceMonth(it)
            else EventConfig.getOrCreate(it).getDefaultPriceYear(it)
        }
    }

    /**
     * The let result is compared with true, so a null promotion gives false, as does a passed VIP
     * check or a promotion whose isValid is false.
     */
    fun shouldShowPromotion(promotionInfo2: PromotionInfo?): Boolean {
        return !DataStore2.isVipCheckPassed() && promotionInfo2?.let { it.isValid() } == true
    }

    /**
     * orZero turns a null expiredTime into 0. An unstarted timer (0) needs a DataStore2 flag for
     * the background and a parseable backgroundColor; a started one only needs isValid. For
     * example, a null expiredTime with the flag set and a valid color gives true, while a set
     * expiredTime whose isValid is false gives false.
     */
    fun isPromotionEligible(promotionInfo2: PromotionInfo?): Boolean {
        if (DataStore2.isVipCheckPassed()) return false
        if (promotionInfo2 == null) return false
        if (!promotionInfo2.isStarted()) return false
        return (promotionInfo2.expiredTime.orZero() == 0L
                && DataStore2.getUrlFlag(promotionInfo2.background.nullToDash())
                && runCatchingOrNull { parseBannerColor(promotionInfo2) } != null) ||
                (promotionInfo2.expiredTime.orZero() != 0L && promotionInfo2.isValid())
    }

    fun showPromotionBanner(
        activity: Activity,
        promotionBannerContainerId: Int,
        promotionTextContainerId: Int,
        promotionInfo: PromotionInfo?,
        promotionInfo2: PromotionInfo?,
        promotionStatus2: String,
        onStateChange: (Int) -> Unit
    ) {
        val container = activity.findViewById<ViewGroup?>(promotionBannerContainerId)
        val textContainer = activity.findViewById<ViewGroup?>(promotionTextContainerId)
        val window = activity.window
        val decorView = window?.decorView

        // The first path needs a window and a visible decor view, and it outranks promotionInfo2,
        // which is only considered when this check fails.
        if (window != null && decorView != null && decorView.visibility == View.VISIBLE &&
            shouldShowPromotion(promotionInfo)
        ) {
            // If promotionInfo2 would also have qualified, a failure event with reason
            // promotion_v1_period is logged for it, because the container goes to the first
            // promotion.
            if (isPromotionEligible(promotionInfo2)) {
                Analytics.logEvent(
                    DataStore2.getApplicationInstance(),
                    Analytics.promotionFailedEvent(),
                    mapOf(
                        "name" to promotionInfo2?.activityName.nullToDash(),
                        "failed_reason" to "promotion_v1_period"
                    )
                )
            }
            container?.visibility = View.VISIBLE
            // The countdown targets the first promotion's expiredTime, or 0 when it or the
            // promotion is null.
            val promotionView = DiscountCountdownView(activity, promotionInfo?.expiredTime.orZero())
            if (container is FrameLayout) {
                // -1 is MATCH_PARENT, so the banner fills the frame in both directions.
                promotionView.layoutParams = FrameLayout.LayoutParams(-1, -1)
            }
            // Clearing before adding leaves exactly one child even when this is called again.
            container?.removeAllViews()
            container?.addView(promotionView)

            promotionView.setOnClickListener {
                // Rapid repeat taps are dropped before the gift count is raised and state 2 is
                // reported.
                if (ClickThrottle.isThrottled(promotionView)) return@setOnClickListener
                logPromotionShown(activity, promotionInfo)
                onStateChange(2)
            }

            textContainer?.removeAllViews()
            textContainer?.visibility = View.GONE
            // State 1 is reported only after the banner is attached and the text container hidden.
            onStateChange(1)
            return
        }

        // The second path is reached when promotionInfo does not qualify but the window is still
        // visible.
        if (window != null && decorView != null && decorView.visibility == View.VISIBLE) {
            val promotionBannerEligible = isPromotionEligible(promotionInfo2)

            // A promotion that is "ready" but ineligible, and whose color string does not parse,
            // is logged with failure reason "color".
            if (!promotionBannerEligible && promotionStatus2 == "ready" && promotionInfo2 != null &&
                runCatchingOrNull { parseBannerTextColor(promotionInfo2) } == null
            ) {
                Analytics.logEventWithTag(
                    DataStore2.getApplicationInstance(),
                    Analytics.promotionFailedEvent(),
                    mapOf("name" to (promotionInfo2.activityName ?: ""), "failed_reason" to "color"),
                    "PromotionBannerStateHolder"
                )
            }

            if (promotionBannerEligible) {
                // The selected product is read on the calling thread and the banner is built later
                // on the UI thread; the return skips the clearing below.
                val productDetails = BillingManager.getInstance(DataStore2.getApplicationInstance()).selectedProduct
                ThreadUtils.runOnUiThread(Runnable{
                    showBanner(productDetails, container, promotionInfo2, onStateChange, activity, textContainer)
                })
                return
            }
        }

        // This is reached when there is no window, the decor view is not visible, or neither
        // promotion qualifies; both containers are emptied, hidden and reported as state 5.
        container?.removeAllViews()
        container?.visibility = View.GONE
        textContainer?.removeAllViews()
        textContainer?.visibility = View.GONE
        onStateChange(5)
    }

    private fun showBanner(
        currentSkuDetails: PayDetails?,
        promotionBannerContainer: ViewGroup?,
        promotionInfo2: PromotionInfo?,
        onStateChange: (Int) -> Unit,
        activity: Activity,
        promotionTextContainer: ViewGroup?
    ) {
        // Without a product there is no price to show; a container already holding this banner
        // is left as is, so repeated calls do nothing.
        if (currentSkuDetails == null || promotionBannerContainer?.getChildAt(0) is SkuCountdownView) return

        promotionBannerContainer?.visibility = View.VISIBLE

        // An expiredTime of 0 or null means the countdown has not begun. initExpiredTime sets it,
        // a start event records whether the app was installed within 24 hours, and state 3 is
        // reported.
        if(promotionInfo2?.expiredTime.orZero() == 0L) {
            promotionInfo2?.initExpiredTime()
            Analytics.logEvent(
                DataStore2.getApplicationInstance(),
                Analytics.promotionStartEvent(),
                mapOf(
                    "isInstall" to if(DataStore2.isAppInstalledWithin24Hours()) "Yes" else "No",
                    "name" to promotionInfo2?.activityName.nullToDash(),
                )
            )
            onStateChange(3)
        }

        // expiredTime is read after initExpiredTime, so the countdown uses the freshly set value.
        // An unparseable backgroundColor becomes null rather than throwing.
        val promotionView = SkuCountdownView(
            activity,
            promotionInfo2?.expiredTime.orZero(),
            currentSkuDetails.formattedPrice,
            currentSkuDetails.originalPrice.orEmpty(),
            promotionInfo2?.skuDescription.orEmpty(),
            promotionInfo2?.background.orEmpty(),
            runCatchingOrNull { Color.parseColor(promotionInfo2?.backgroundColor) }
        )
        if (promotionBannerContainer is FrameLayout) {
            promotionView.layoutParams = FrameLayout.LayoutParams(-1, -1)
        }
        promotionBannerContainer?.removeAllViews()
        promotionBannerContainer?.addView(promotionView)

        promotionView.setOnClickListener {
            if (ClickThrottle.isThrottled(promotionView)) return@setOnClickListener
            Analytics.logEvent(
                activity, Analytics.promotionBannerClickEvent(),
                mapOf("name" to promotionInfo2?.activityName.nullToDash())
            )
            // The product id is recorded in SkuDetailsUtil before the purchase starts, and the
            // activity name (or "promotion_banner") is passed as its source.
            SkuDetailsUtil.getInstance().productIdSet.add(currentSkuDetails.productId)

            PurchaseLauncher.launchPurchase(activity, currentSkuDetails, promotionInfo2?.activityName ?: "promotion_banner")
        }
        // When the countdown view fires its visible listener, state 5 is reported.
        promotionView.setVisibleListener {
            onStateChange(5)
        }

        promotionTextContainer?.removeAllViews()
        promotionTextContainer?.visibility = View.GONE
        // State 4 follows the banner being attached and the text container hidden.
        onStateChange(4)
    }

    /**
     * productDetails1 is the shorter-period plan and productDetails2 the longer one. If either is
     * missing or the discount check fails, the original-price and discount labels are hidden. The
     * per-unit label is only written for the yearly pair.
     */
    private fun bindPriceTexts(
        context: Context?,
        productDetails1: PayDetails?,
        productDetails2: PayDetails?,
        monthlyOriginalPrice: TextView?,
        monthlyWeeklyPrice: TextView?,
        monthlyDiscount: TextView?,
        isMonth: Boolean
    ) {
        if (productDetails1 == null) {
            monthlyOriginalPrice.hideAll(monthlyDiscount)
            return
        }
        if (productDetails2 == null) {
            monthlyOriginalPrice.hideAll(monthlyDiscount)
            return
        }
        val currencySign = SkuDetailsUtil.getCurrencySymbol(productDetails1)
        // priceMicros counts millionths of a currency unit, so 1,000,000 equals 1.0.
        val originalPriceMicro = productDetails1.priceMicros.toDouble()
        val priceMicro = productDetails2.priceMicros.toDouble()
        val discount = loadPriceForPeriod(context, isMonth)
        if (isDiscountValid(discount, originalPriceMicro, priceMicro, isMonth)) {
            applyPriceTexts(
                context, monthlyOriginalPrice, monthlyDiscount, currencySign,
                discount!!, originalPriceMicro, priceMicro, isMonth
            )
            if (!isMonth && monthlyWeeklyPrice != null) {
                applyNewPriceText(
                    context, monthlyWeeklyPrice, currencySign, priceMicro, isMonth
                )
            }
        } else {
            monthlyOriginalPrice.hideAll(monthlyDiscount)
        }
    }

    @JvmStatic
    fun bindPromotionPrices(
        context: Context?,
        week: PayDetails?,
        month: PayDetails?,
        year: PayDetails?,
        tvPriceMonthlyOrigin: TextView?,
        tvPriceMonthlyWeek: TextView?,
        tvMonthDiscount: TextView?,
        tvPriceAnnualOrigin: TextView?,
        tvPriceAnnualMonth: TextView?,
        tvAnnualDiscount: TextView?
    ) {
        bindPriceTexts(
            context, week, month,
            tvPriceMonthlyOrigin, tvPriceMonthlyWeek, tvMonthDiscount, true
        )
        bindPriceTexts(
            context, month, year,
            tvPriceAnnualOrigin, tvPriceAnnualMonth, tvAnnualDiscount, false
        )
    }

    /**
     * Hides the receiver and every listed view, skipping nulls.
     */
    private fun View?.hideAll(vararg views: View?) {
        this?.visibility = View.GONE
        views.forEach { it?.visibility = View.GONE }
    }

    /**
     * Discount must lie strictly between 1 and 100, and the longer plan must cost less than the
     * shorter one times 30/7 (weeks per month) or 12. For example, a weekly price of 2,000,000
     * micros scales to about 8,571,429, so a monthly price of 7,990,000 passes and 9,000,000
     * fails.
     */
    private fun isDiscountValid(
        discount: Double?,
        originalPriceMicro: Double,
        priceMicro: Double,
        isMonth: Boolean
    ) = discount != null &&
            discount > 1.0 &&
            discount < 100.0 &&
            originalPriceMicro * (if (isMonth) 30.0 / 7.0 else 12.0) > priceMicro

    private fun applyPriceTexts(
        context: Context?,
        monthlyOriginalPrice: TextView?,
        monthlyDiscount: TextView?,
        currencySign: String,
        discount: Double,
        originalPriceMicro: Double,
        priceMicro: Double,
        isMonth: Boolean
    ) {
        // The discount is rounded to a whole number before formatting, so 37.6 shows as 38.
        monthlyDiscount?.text = context?.getString(R.string.g, (round(discount).toInt()).toString())
        monthlyDiscount?.visibility = View.VISIBLE

        // This undoes the discount to get the pre-discount price. For example, 6,000,000 micros at
        // a discount of 40 gives 6,000,000 / 0.6 = 10,000,000, which shows as the sign plus
        // MoneyFormatter's form of 10.0.
        val discountedUnit = priceMicro / ((100 - discount) / 100.0)
        val priceText = currencySign + MoneyFormatter.format(discountedUnit / 1_000_000)
        monthlyOriginalPrice?.text = if (isMonth) {
            ResourceUtils.getFormattedString(context, R.string.e, priceText)
        } else priceText
        monthlyOriginalPrice?.visibility = View.VISIBLE
    }

    private fun applyNewPriceText(
        context: Context?,
        monthlyWeeklyPrice: TextView,
        currencySign: String,
        priceMicro: Double,
        isMonth: Boolean
    ) {
        // For the yearly call this gives a per-month price: 60,000,000 / 12 = 5,000,000 micros, or
        // 5.0. The isMonth branch would give the price × 7 / 30 instead.
        val period = if (isMonth) 30L else 12L
        val periodPriceMicro = if (isMonth) priceMicro * 7 else priceMicro
        val originalUnit = periodPriceMicro / period.toDouble()
        val priceText = currencySign + MoneyFormatter.format(originalUnit / 1_000_000)
        monthlyWeeklyPrice.text = ResourceUtils.getFormattedString(
            context, if (isMonth) R.string.f else R.string.e, priceText
        )
    }

    /**
     * A null stored count counts as 0, so the first tap logs and saves 1. The event carries the
     * new count before it is stored.
     */
    private fun logPromotionShown(context: Context, promotionInfo: PromotionInfo?) {
        val curCount = DataStore2.getPromotionGiftCount().orZero() + 1
        Analytics.logEvent(
            context, Analytics.promotionClickEvent(),
            mapOf("name" to promotionInfo?.activityName.nullToDash(), "count" to curCount)
        )
        DataStore2.setPromotionGiftCount(curCount)
    }
}
