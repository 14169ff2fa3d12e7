/*
 * Keeps the app's catalogue of store product ids and looks up fetched product details by those
 * ids. The companion object builds every id from the package name and groups the ids into sets.
 * getVipTypeInfo, getAllProductIds and the trial checks read those sets. The lazy singleton holds
 * the shared state: the fetched details list, a pending list, the selected details and two event
 * holders. loadSkuDetailsIfEmpty fills the details list from a background query, and the find
 * methods then pick one entry from any list by exact id, falling back from a discounted id to the
 * plain one.
 */
package com.calsatra.android.billing2

import android.content.Context
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import com.android.billingclient.api.Purchase
import com.calsatra.android.billing.PayDetails
import com.calsatra.android.extension.runCatchingOrNull
import com.calsatra.android.livedata.EventLiveData
import com.calsatra.android.store.DataStore2
import com.calsatra.android.utils2.PackageConstants
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.concurrent.CopyOnWriteArrayList

class SkuDetailsUtil private constructor() {

    companion object {
        /**
         * Read once when the companion loads; every id built from appId below takes its value at
         * that moment.
         */
        val appId: String = PackageConstants.packageName
        val rpdPrefix: String = "rpd"
        val oneDaySku: String = appId + ".subs_1day_0.99"
        val oneDay049Sku: String = appId + ".subs_1day_0.49"
        val sevenDaySku: String = appId + ".subs_7day_0.99"
        val week499Sku: String = appId + ".subs_w_4.99"
        val weekBaseSku: String = appId + ".subs_w_base"
        val week699Sku: String = appId + ".subs_w_6.99"
        val weekExclusiveSku: String = appId + ".subs_w_exclusive"
        private val month999Sku: String = appId + ".subs_m_9.99"
        private val month599Sku: String = appId + ".subs_m_5.99"
        private val month799Sku: String = appId + ".subs_m_7.99"
        private val month1199Sku: String = appId + ".subs_m_11.99"
        private val month999AltSku: String = appId + ".subs_m_9.99"
        val monthBaseSku: String = appId + ".subs_m_base"
        val monthExclusiveSku: String = appId + ".subs_m_exclusive"
        val quarterSku: String = appId + ".subs_q_19.99"
        val quarterDay3Sku: String = appId + ".subs_q_day3_19.99"
        val weekDay3Sku: String = appId + ".subs_w_day3_4.99"
        private val year2999Sku: String = appId + ".subs_y_29.99"
        private val year3999Sku: String = appId + ".subs_y_39.99"
        private val year5999Sku: String = appId + ".subs_y_59.99"
        private val year4999Sku: String = appId + ".subs_y_49.99"
        val year5999AltSku: String = appId + ".subs_y_59.99"
        private val yearBaseSku: String = appId + ".subs_y_base"
        val yearExclusiveSku: String = appId + ".subs_y_exclusive"
        val yearEx4199Sku: String = appId + ".subs_y_ex_41.99"
        val yearEx2699Sku: String = appId + ".subs_y_ex_26.99"
        private val monthDay3_999Sku: String = appId + ".subs_m_day3_9.99"
        private val monthDay3BaseSku: String = appId + ".subs_m_day3_base"
        private val monthDay3_599Sku: String = appId + ".subs_m_day3_5.99"
        private val monthDay3_799Sku: String = appId + ".subs_m_day3_7.99"
        private val monthDay3_1199Sku: String = appId + ".subs_m_day3_11.99"
        private val monthDay3_999AltSku: String = appId + ".subs_m_day3_9.99"
        private val monthDay7_1199Sku: String = appId + ".subs_m_day7_11.99"
        /**
         * This id and promoYearDay3Sku do not start with appId, so replacing appId with rpdPrefix
         * leaves them unchanged.
         */
        private val proMonth1199Sku: String = "pro.75first.subs_m_11.99"
        private val yearDay3BaseSku: String = appId + ".subs_y_day3_base"
        private val yearDay3_5999Sku: String = appId + ".subs_y_day3_59.99"
        private val yearDay3_2999Sku: String = appId + ".subs_y_day3_29.99"
        private val yearDay3_3999Sku: String = appId + ".subs_y_day3_39.99"
        private val yearDay3_5999AltSku: String = appId + ".subs_y_day3_59.99"
        private val yearDay3_4999Sku: String = appId + ".subs_y_day3_49.99"
        private val yearDay7_4999Sku: String = appId + ".subs_y_day7_49.99"
        val promoYearDay3Sku: String = "0.01.subs_y_day3_49.99"

        /**
         * Kotlin's lazy is synchronized by default, so concurrent first calls still build one
         * instance.
         */
        val instance: SkuDetailsUtil by lazy { SkuDetailsUtil() }

        @JvmStatic
        @JvmName("instanceOf") // the property's getter already takes getInstance()
        fun getInstance(): SkuDetailsUtil = instance

        /** Id prefixes of one-time (in-app) products; every other id is a subscription. */
        fun getInAppIdPrefix(): String = "$appId.inapp"

        /**
         * No trailing dot, so an id matches this prefix whether or not a dot follows "onetime".
         */
        fun getOneTimeIdPrefix(): String = "$appId.onetime"

        /** Every subscription id the app sells, the one-day passes included. */
        fun getSubscriptionSkuIds(): Set<String> = instance.getAllProductIds().toSet() + getOneDaySkus()

        /** Whether the billing client is connected, so a purchase can start. */
        fun isBillingAvailable(): Boolean = BillingUtils.getInstance().isReady()

        /**
         * setOf drops repeated text in each of these group sets, so two fields or builders that
         * give the same id count as one entry.
         */
        private fun weekDay3Skus(): Set<String> {
            return setOf(weekDay3Sku)
        }

        private fun yearTrialSkus(): Set<String> {
            return setOf(
                buildYearDay3_4999Sku(),
                yearDay3BaseSku,
                yearDay3_5999Sku,
                yearDay7_4999Sku,
                promoYearDay3Sku,
                yearDay3_2999Sku,
                yearDay3_3999Sku,
                yearDay3_5999AltSku,
                yearDay3_4999Sku
            )
        }

        private fun monthlySkus(): Set<String> {
            return setOf(
                month999Sku,
                monthBaseSku,
                monthExclusiveSku,
                month599Sku,
                month799Sku,
                month1199Sku,
                month999AltSku
            )
        }

        private fun quarterlySkus(): Set<String> {
            return setOf(quarterSku)
        }

        private fun weeklySkus(): Set<String> {
            return setOf(week499Sku, weekBaseSku, week699Sku, weekExclusiveSku)
        }

        /**
         * Public because other code reads the yearly group; both alt and plain 59.99 fields give
         * the same id.
         */
        fun yearlySkus(): Set<String> {
            return setOf(
                year5999AltSku,
                yearBaseSku,
                buildSubYear4999Sku(),
                yearExclusiveSku,
                yearEx4199Sku,
                yearEx2699Sku,
                year2999Sku,
                year3999Sku,
                year5999Sku,
                year4999Sku
            )
        }

        private fun buildSubYear4999Sku(): String {
            return appId + ".subs_y_49.99"
        }

        private fun buildYearDay3_4999Sku(): String {
            return appId + ".subs_y_day3_49.99"
        }

        /**
         * Character.isDigit accepts any Unicode decimal digit, not just ASCII 0-9; -1 means the
         * string has none.
         */
        private fun indexOfFirstDigit(str: String): Int {
            for (i in 0 until str.length) {
                if (Character.isDigit(str[i])) {
                    return i
                }
            }
            return -1
        }

        /**
         * The union of the monthly, quarterly, yearly and weekly trial sets; isSubscriptionSku
         * reads only this union.
         */
        private fun freeTrialSkus(): Set<String> {
            return monthTrialSkus() + quarterDay3Skus() + yearTrialSkus() + weekDay3Skus()
        }

        private fun monthTrialSkus(): Set<String> {
            return setOf(
                monthDay3_999Sku,
                monthDay3BaseSku,
                monthDay7_1199Sku,
                proMonth1199Sku,
                monthDay3_599Sku,
                monthDay3_799Sku,
                monthDay3_1199Sku,
                monthDay3_999AltSku
            )
        }

        private fun quarterDay3Skus(): Set<String> {
            return setOf(quarterDay3Sku)
        }

        /**
         * Strips the literal text, not appId, and keeps the leading dot, e.g.
         * "com.calsatra.android.subs_w_4.99" becomes ".subs_w_4.99".
         */
        fun removePackagePrefix(sku: String): String {
            return sku.replace("com.calsatra.android", "")
        }

        /**
         * This getter and the other id getters taking a Context never read it, so any context,
         * null included, gives the same fixed id.
         */
        fun getWeeklySku(context: Context?): String {
            return week499Sku
        }

        fun getWeekDay3ProductId(context: Context?): String {
            return weekDay3Sku
        }

        fun getYearProductId(context: Context?): String {
            return buildSubYear4999Sku()
        }

        fun getYearDay3BaseSku(context: Context?): String {
            return buildYearDay3_4999Sku()
        }

        /**
         * Once DataStore2.isVipCheckPassed is true this gives false, whatever the event holder
         * contains; the other two checks below work the same way.
         */
        fun hasPendingPurchaseEvent(): Boolean {
            return !DataStore2.isVipCheckPassed && instance.purchaseEvents.value != null
        }

        fun hasPendingDetailsEvent(): Boolean {
            return !DataStore2.isVipCheckPassed && instance.detailsEvents.value != null
        }

        fun hasSelectedDetails(): Boolean {
            return !DataStore2.isVipCheckPassed && instance.selectedDetails != null
        }

        // Returns the currency symbol, i.e. everything in the price before its first digit
        fun getCurrencySymbol(details: PayDetails?): String {
            if (details != null) {
                val price: String = details.formattedPrice
                if (!TextUtils.isEmpty(price)) {
                    val index = indexOfFirstDigit(price)
                    if (index != -1) {
                        return price.substring(0, index)
                    }
                }
            }
            // Null details, an empty price or a price with no digit all end here with an empty
            // string.
            return ""
        }

        fun getMonthProductId(context: Context?): String {
            return month999Sku
        }

        fun getMonthDay3ProductId(context: Context?): String {
            return monthDay3_999Sku
        }

        fun getQuarterProductId(): String {
            return quarterSku
        }

        fun getQuarterDay3ProductId(context: Context?): String {
            return quarterDay3Sku
        }

        fun getOneDaySkus(): Set<String> {
            return setOf(oneDaySku, oneDay049Sku, sevenDaySku)
        }

        fun getExclusiveSkus(): Set<String> {
            return setOf(weekExclusiveSku, monthExclusiveSku, yearExclusiveSku, yearEx4199Sku, yearEx2699Sku)
        }
    }

    /**
     * Every assignment, null included, posts true to vipChangedData, so observers hear of the
     * change even when the value is the same.
     */
    var selectedDetails: PayDetails? = null
        set(value) {
            // The field is stored before the post, so an observer reacting to the post reads the
            // new value.
            field = value
            DataStore2.vipChangedData.postValue(true)
        }

    private val detailsLiveData = MutableLiveData<PayDetails>()
    val detailsEvents = EventLiveData<PayDetails>()
    val purchaseEvents = EventLiveData<Pair<PayDetails, PayDetails>>()
    /**
     * Copy-on-write lists let callers iterate while the background query callback replaces the
     * contents.
     */
    val skuDetailsList: MutableList<PayDetails> = CopyOnWriteArrayList()
    private val pendingDetails: MutableList<PayDetails> = CopyOnWriteArrayList()
    val productIdSet: MutableSet<String> = LinkedHashSet()

    fun setPendingDetails(details: List<PayDetails>?) {
        // Null or empty input keeps the old contents; only clearPendingDetails empties the list.
        if (details.isNullOrEmpty()) return
        // Clear then addAll is two steps, so a reader between them can see an empty list.
        pendingDetails.clear()
        pendingDetails.addAll(details)
    }

    fun setSkuDetails(details: List<PayDetails>?) {
        // As with the pending list, a null or empty result leaves the previous details in place.
        if (details.isNullOrEmpty()) return
        skuDetailsList.clear()
        skuDetailsList.addAll(details)
    }

    fun loadSkuDetailsIfEmpty() {
        // The emptiness check happens before the query starts, so a call made while a query is
        // still running can start another.
        if (skuDetailsList.isEmpty()) {
            runCatchingOrNull {
                CoroutineScope(Dispatchers.IO).launch {
                    // The query uses the whole id list from getAllProductIds, and its callback may
                    // run on a background thread, which the copy-on-write list tolerates.
                    BillingManager.getInstance().querySkuList(
                        instance.getAllProductIds(),
                        { result, detailsList ->
                            if (BillingUtils.isSuccessCode(result.responseCode)) {
                                setSkuDetails(detailsList)
                            }
                        }
                    )
                }
            }
        }
    }

    fun clearPendingDetails() {
        if (pendingDetails.isNotEmpty()) {
            pendingDetails.clear()
        }
    }

    fun clearSkuDetails() {
        if (skuDetailsList.isNotEmpty()) {
            skuDetailsList.clear()
        }
    }

    /**
     * sku_id is passed through unchanged; an empty id gives null.
     */
    fun findDetailsBySku(skuDetailsList: List<PayDetails>?, sku_id: String): PayDetails? {
        return findDetailsByProductId(skuDetailsList, sku_id)
    }

    fun findMonthDetails(skuDetailsList: List<PayDetails>?, context: Context?): PayDetails? {
        return findDetailsByProductId(skuDetailsList, getMonthProductId(context))
    }

    fun findMonthDay3Details(skuDetailsList: List<PayDetails>?, context: Context?): PayDetails? {
        return findDetailsByProductId(skuDetailsList, getMonthDay3ProductId(context))
    }

    fun getAllProductIds(): List<String> {
        // A HashSet drops duplicates across groups, so the returned list order is unspecified and
        // a new list is built on each call.
        val set = HashSet<String>()
        set.addAll(weeklySkus())
        set.addAll(monthlySkus())
        set.addAll(quarterlySkus())
        set.addAll(yearlySkus())
        // Already in yearlySkus, so the set keeps a single copy.
        set.add(year5999AltSku)
        set.addAll(freeTrialSkus())
        set.add(appId + ".subs_m_day3_9.99")
        set.add(appId + ".subs_q_day3_19.99")
        set.add(appId + ".subs_y_day3_29.99")
        // This id and the fn3 id below appear only here, so getVipTypeInfo gives 0 for them.
        set.add(appId + ".subs_y_day3_34.99")
        set.add(appId + ".subs_y_day3_fn3")
        return ArrayList(set)
    }

    fun findDetailsByProductId(skuDetailsList: List<PayDetails>?, productId: String?): PayDetails? {
        // An empty or null product id, or an empty or null list, gives null without searching.
        // Otherwise the first element whose productId matches is returned.
        return if (TextUtils.isEmpty(productId) || skuDetailsList.isNullOrEmpty()) {
            null
        } else {
            skuDetailsList.find { it.productId == productId }
        }
    }

    /**
     * Returns null for a null list, or when no entry has state 1 (the Play Billing purchased
     * state); pending purchases are ignored.
     */
    fun findLatestPurchase(purchases: List<Purchase?>?): Purchase? {
        return purchases
            ?.filter { it != null && it.purchaseState == 1 }
            ?.maxByOrNull { it!!.purchaseTime }
    }

    fun findQuarterDetails(skuDetailsList: List<PayDetails>?): PayDetails? {
        return findDetailsByProductId(skuDetailsList, getQuarterProductId())
    }

    fun findQuarterDay3Details(skuDetailsList: List<PayDetails>?, context: Context?): PayDetails? {
        return findDetailsByProductId(skuDetailsList, getQuarterDay3ProductId(context))
    }

    // A non-zero discount looks up the "rpd" variant "<sku>_<discount>s" first, then falls back to the plain sku
    fun findDetailsByType(
        skuDetailsList: List<PayDetails>?,
        type: Int,
        context: Context?,
        discount: Int
    ): PayDetails? {
        var skuDetail: PayDetails? = null
        // Types 1, 2, 3 and 7 match the month, week, year and quarter codes of getVipTypeInfo; 4
        // and 6 both look up the three-day yearly id, and 5 the three-day monthly id.
        return when (type) {
            1 -> {
                // Any non-zero discount, negative included, is written into the id as is, so -5
                // looks for "_-5s".
                if (discount != 0) {
                    skuDetail = findDetailsByProductId(
                        skuDetailsList,
                        getMonthProductId(context).replace(appId, rpdPrefix) + "_" + discount + "s"
                    )
                }
                skuDetail ?: findMonthDetails(skuDetailsList, context)
            }
            2 -> {
                if (discount != 0) {
                    skuDetail = findDetailsByProductId(
                        skuDetailsList,
                        getWeeklySku(context).replace(appId, rpdPrefix) + "_" + discount + "s"
                    )
                }
                skuDetail ?: findWeeklyDetails(skuDetailsList, context)
            }
            3 -> {
                if (discount != 0) {
                    skuDetail = findDetailsByProductId(
                        skuDetailsList,
                        getYearProductId(context).replace(appId, rpdPrefix) + "_" + discount + "s"
                    )
                }
                skuDetail ?: findYearDetails(skuDetailsList, context)
            }
            4 -> {
                if (discount != 0) {
                    skuDetail = findDetailsByProductId(
                        skuDetailsList,
                        getYearDay3BaseSku(context).replace(appId, rpdPrefix) + "_" + discount + "s"
                    )
                }
                skuDetail ?: findYearDay3Details(skuDetailsList, context)
            }
            5 -> {
                if (discount != 0) {
                    skuDetail = findDetailsByProductId(
                        skuDetailsList,
                        getMonthDay3ProductId(context).replace(appId, rpdPrefix) + "_" + discount + "s"
                    )
                }
                skuDetail ?: findMonthDay3Details(skuDetailsList, context)
            }
            6 -> {
                if (discount != 0) {
                    skuDetail = findDetailsByProductId(
                        skuDetailsList,
                        getYearDay3BaseSku(context).replace(appId, rpdPrefix) + "_" + discount + "s"
                    )
                }
                skuDetail ?: findYearDay3Details(skuDetailsList, context)
            }
            7 -> {
                if (discount != 0) {
                    skuDetail = findDetailsByProductId(
                        skuDetailsList,
                        getQuarterProductId().replace(appId, rpdPrefix) + "_" + discount + "s"
                    )
                }
                skuDetail ?: findQuarterDetails(skuDetailsList)
            }
            else -> null
        }
    }

    fun getVipType(productId: String?): Int {
        // Returns only the code; 0 stands for a null or unrecognised id.
        return getVipTypeInfo(productId).first
    }

    /**
     * The first matching set wins, in order weekly, monthly, quarterly, yearly, passes, monthly
     * trial, yearly trial; the quarterly and weekly trial ids match none and give (0, null).
     */
    fun getVipTypeInfo(productId: String?): Pair<Int, String?> {
        if (productId == null) {
            return Pair<Int, String?>(0, null)
        } else if (weeklySkus().contains(productId)) {
            return Pair<Int, String?>(2, "vip weekly")
        } else if (monthlySkus().contains(productId)) {
            return Pair<Int, String?>(1, "vip monthly")
        } else if (quarterlySkus().contains(productId)) {
            return Pair<Int, String?>(7, "vip quarterly")
        } else if (yearlySkus().contains(productId)) {
            return Pair<Int, String?>(3, "vip yearly")
        } else if (getOneDaySkus().contains(productId)) {
            // Pass ids get code 5 with no label, while other matches carry a text label.
            return Pair<Int, String?>(5, null)
        } else if (monthTrialSkus().contains(productId)) {
            return Pair<Int, String?>(4, "free trial monthly")
        } else if (yearTrialSkus().contains(productId)) {
            return Pair<Int, String?>(6, "free trial yearly")
        }
        return Pair<Int, String?>(0, null)
    }

    fun findWeeklyDetails(
        skuDetailsList: List<PayDetails>?,
        context: Context?
    ): PayDetails? {
        return findDetailsByProductId(skuDetailsList, getWeeklySku(context))
    }

    fun findWeekDay3Details(skuDetailsList: List<PayDetails>?, context: Context?): PayDetails? {
        return findDetailsByProductId(skuDetailsList, getWeekDay3ProductId(context))
    }

    fun findYearDetails(skuDetailsList: List<PayDetails>?, context: Context?): PayDetails? {
        return findDetailsByProductId(skuDetailsList, getYearProductId(context))
    }

    fun findYearDay3Details(skuDetailsList: List<PayDetails>?, context: Context?): PayDetails? {
        return findDetailsByProductId(skuDetailsList, getYearDay3BaseSku(context))
    }

    /**
     * True only for ids in the trial union, so a plain weekly or monthly id gives false.
     */
    fun isSubscriptionSku(productId: String): Boolean {
        return freeTrialSkus().contains(productId)
    }
}
