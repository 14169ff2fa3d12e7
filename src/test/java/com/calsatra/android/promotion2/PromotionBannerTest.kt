/*
 * Fetches the server's promotion through the repository and builds a plain activity with a banner
 * slot and a text slot. It selects the year plan priced from the promotion's sku and calls
 * showPromotionBanner with different promotion arguments. The fifth argument together with "ready"
 * puts a SkuCountdownView in the banner and hides the text slot, while the fourth argument with an
 * empty string puts a DiscountCountdownView there. Once a VIP purchase is recorded, the banner is
 * hidden. Each call reports an int state to its callback, and the tests collect these states.
 */
package com.calsatra.android.promotion2

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.test.core.app.ApplicationProvider
import com.calsatra.android.bean.PromotionInfo
import com.calsatra.android.billing.PayDetails
import com.calsatra.android.billing2.SkuDetailsUtil
import com.calsatra.android.promotion.PromotionBannerRepository
import com.calsatra.android.store.DataStore2
import com.calsatra.android.vip.VipPurchaseTest.Companion.unpaid
import com.calsatra.android.vip.VipPurchaseTest.Companion.waitFor
import com.calsatra.android.vip.VipPurchaseTest.Companion.yearPlan
import com.calsatra.android.widget2.DiscountCountdownView
import com.calsatra.android.widget2.SkuCountdownView
import com.landerex.ServersTest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** D9: the server's promotion counts down in the banner container, priced with the promotion's product; VIP users see none. */
@RunWith(RobolectricTestRunner::class)
class PromotionBannerTest : ServersTest() {
    @Test
    fun promotionFromTheServerShowsACountdownBannerUntilVip() {
        unpaid()
        val (info, activity, banner, text) = promotionPage()
        assertEquals("Weekend offer", info.activityName)
        // Its countdown runs from now for the server's count_down hours.
        info.initExpiredTime()
        // initExpiredTime sets the end time relative to now, so the remaining time is checked
        // against a window of 23 to 24 hours in milliseconds.
        assertTrue(info.expiredTime!! - System.currentTimeMillis() in 23 * 3_600_000L..24 * 3_600_000L)
        val states = mutableListOf<Int>()
        PromotionBanner.showPromotionBanner(activity, banner.id, text.id, null, info, "ready") { states += it }
        // Posted main-thread work is run before the banner's first child is inspected.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(banner.getChildAt(0) is SkuCountdownView)
        assertEquals(View.GONE, text.visibility)
        // Exactly one state, 4, is reported for this call.
        assertEquals(listOf(4), states)

        states.clear()
        PromotionBanner.showPromotionBanner(activity, banner.id, text.id, info, null, "") { states += it }
        assertTrue(banner.getChildAt(0) is DiscountCountdownView)
        // The DiscountCountdownView call reports 1 and is checked with no looper idling.
        assertEquals(listOf(1), states)

        // With VIP marked as purchased, the banner is hidden even though both promotions are
        // passed, and the state reported is 5.
        DataStore2.setVipPurchased(true)
        states.clear()
        PromotionBanner.showPromotionBanner(activity, banner.id, text.id, info, info, "ready") { states += it }
        assertEquals(View.GONE, banner.visibility)
        assertEquals(listOf(5), states)
    }

    @Test
    fun theSecondPromotionReplacesTheFirstOnesBanner() {
        unpaid()
        val (info, activity, banner, text) = promotionPage()
        info.initExpiredTime()
        PromotionBanner.showPromotionBanner(activity, banner.id, text.id, info, null, "") {}
        assertTrue(banner.getChildAt(0) is DiscountCountdownView)
        // The first promotion has ended and the second one is eligible.
        PromotionBanner.showPromotionBanner(activity, banner.id, text.id, null, info, "ready") {}
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(banner.getChildAt(0) is SkuCountdownView)
    }

    /** The server's promotion with a page holding a banner slot and a text slot, the year plan selected. */
    private fun promotionPage(): PromotionPage {
        // The repository runs in its own IO scope, and waitFor then polls until the fetched
        // promotion has a name.
        val repository = PromotionBannerRepository(ApplicationProvider.getApplicationContext<Application>(), CoroutineScope(Dispatchers.IO))
        repository.fetchPromotionInfo("test")
        waitFor { repository.promotionState.value?.activityName != null }
        val info = repository.promotionState.value!!
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val banner = FrameLayout(activity).apply { id = View.generateViewId() }
        val text = FrameLayout(activity).apply { id = View.generateViewId() }
        activity.setContentView(LinearLayout(activity).apply { addView(banner); addView(text) })
        // The selected product is the year plan built from the promotion's skuID at $19.99, and
        // the banner takes its price from this product.
        SkuDetailsUtil.getInstance().selectedDetails = PayDetails(yearPlan(info.skuID!!, "$19.99"))
        return PromotionPage(info, activity, banner, text)
    }

    /**
     * Each test destructures this in the order info, activity, banner, text.
     */
    private data class PromotionPage(val info: PromotionInfo, val activity: Activity, val banner: FrameLayout, val text: FrameLayout)
}
