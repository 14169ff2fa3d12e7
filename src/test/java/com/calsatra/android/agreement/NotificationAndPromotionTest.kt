/*
 * Covers notification routing and promotion checks. A tapped notification config goes through the
 * splash, which must open the nodes list on the named tab, store the sale discount and post a
 * receipt to gmp_webhook. PromotionChecker weighs a promotion's start, colour, preloaded picture,
 * expiry and any running banner, and passes an opener to its callback only when it will show.
 * NotificationNavigator turns enterpage values into flags or a deferred starter. PushHandler
 * changes the sale keys in the shared KeyValueStore only for well-formed extras.
 */
package com.calsatra.android.agreement

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import androidx.test.core.app.ApplicationProvider
import com.calsatra.android.bean.PromotionInfo
import com.calsatra.android.privacy.PrivacyHelper
import com.calsatra.android.promotion.PromotionBannerRepository
import com.calsatra.android.promotion.PromotionRepository
import com.calsatra.android.routing.ActivityRouter
import com.calsatra.android.store.DataStore2
import com.calsatra.android.ui.activity.PromotionPayActivity
import com.calsatra.android.ui.activity.Splash2Activity
import com.calsatra.android.utils2.PushHandler
import com.calsatra.android.viewmodel3.PromotionStateViewModel
import com.calsatra.android.viewmodel3.PromotionViewModel
import com.calsatra.stubserver.LocalServers
import com.galtenor.kxqp.gs.util.KeyValueStore
import com.landerex.ServersTest
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** A8 a tapped notification routes through the splash; A9 the cold-start promotion check opens the promotion page. */
@RunWith(RobolectricTestRunner::class)
class NotificationAndPromotionTest : ServersTest() {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Test
    fun tappedNotificationIsReportedAndOpensTheServerTabItNames() {
        PrivacyHelper.setPrivacyAgreed(app, true)
        // The serverStr JSON carries the log_id n1 that the webhook receipt must repeat; extra is
        // JSON nested as a string and carries the discount of 30 checked below.
        val server = """{"log_id":"n1","log_str":"spring","task_id":"t9"}"""
        val config = org.json.JSONObject().put("id", "7").put("enterpage", "stream")
            .put("extra", """{"discount":30,"salepage":"spring"}""").put("serverStr", server).toString()
        val intent = Intent(app, Splash2Activity::class.java).putExtra("notifications_config", config)
        Robolectric.buildActivity(Splash2Activity::class.java, intent).setup()
        var nodes: Intent? = null
        // Up to 600 rounds, each sleeping 10 ms and advancing the main looper by 100 ms; once the
        // nodes list is found, the remaining rounds return at once.
        repeat(600) {
            if (nodes != null) return@repeat
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            // Every queued started activity is drained each round, because other pages may be
            // started before the nodes list; only one of the nodes-list class is kept.
            while (true) {
                val next = shadowOf(app).nextStartedActivity ?: break
                if (next.component?.className == ActivityRouter.getNodesListActivityClass().name) nodes = next
            }
        }
        assertNotNull(nodes)
        assertEquals("stream", nodes!!.getStringExtra("tab"))
        assertEquals("notification", nodes!!.getStringExtra("refer"))
        assertEquals(30, KeyValueStore.defaultInstance.getInt("i_gmp_discount", 0))
        // Waits up to 100 polls of 50 ms, about 5 seconds, for the receipt; the assertion then
        // needs both log_id n1 and receipt_code 3001 in one record.
        repeat(100) { if (LocalServers.records("gmp_webhook").any { "n1" in it }) return@repeat; Thread.sleep(50) }
        assertTrue(LocalServers.records("gmp_webhook").any { "\"log_id\":\"n1\"" in it && "\"receipt_code\":3001" in it })
    }

    @Test
    fun readyPromotionOpensThePromotionPageOnColdStart() {
        // The user is marked as not having bought VIP before the promotion is checked.
        DataStore2.setVipPurchased(false)
        val state = PromotionStateViewModel(app, PromotionRepository(app, MainScope()))
        val promotion = PromotionInfo("Weekend offer", 0, "https://cdn.example/weekend.png", 24, "vip_month_promo", "1 month", "#FF7043")
        // initExpiredTime must run before the checker sees the promotion, since the expiry is one
        // of the things it checks.
        promotion.initExpiredTime()
        state.setPromotion(promotion)
        // Marks the background picture as loaded; the not-preloaded case in
        // promotionThatCannotShowIsPassedOver shows that without this flag the promotion is passed
        // over.
        DataStore2.setUrlFlag(promotion.background!!, true)
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        val checker = PromotionChecker(host, state, PromotionViewModel(app, PromotionBannerRepository(app, MainScope())))

        // The checker does not open the page itself: it hands an opener to this callback, and the
        // page starts only when the test calls it.
        var open: (() -> Unit)? = null
        val shown = runBlocking {
            // Pair(null, null) leaves the banner slot empty, so no running banner holds the
            // period.
            checker.checkAndPreparePromotion(state.promotionResult, Pair(null, null), false, SystemClock.elapsedRealtime()) { open = it }
        }
        assertTrue(shown)
        open!!()
        // The pay page must be started with trigger cold_launch, then built from that same intent
        // to show that it stays open with those extras.
        val intent = shadowOf(host).nextStartedActivity
        assertEquals(PromotionPayActivity::class.java.name, intent.component?.className)
        assertEquals("cold_launch", intent.getStringExtra("trigger"))
        val page = Robolectric.buildActivity(PromotionPayActivity::class.java, intent).setup().get()
        assertFalse(page.isFinishing)
    }

    @Test
    fun notificationPagesPickTheirRouteAndBadDataRoutesNowhere() {
        val splash = Robolectric.buildActivity(Activity::class.java).setup().get()
        // nav wraps a page name in an enterpage JSON object; a null name gives a null config.
        fun nav(page: String?) = NotificationNavigator.navigateFromNotification(splash,
            page?.let { org.json.JSONObject().put("enterpage", it).toString() }, true)
        // Each call builds a fresh result, and the VIP and free-trial flags must never both be
        // set.
        assertTrue(nav("freetrial").extraEnterFreeTry && !nav("freetrial").extraEnterVip)
        assertTrue(nav("vip").extraEnterVip && !nav("vip").extraEnterFreeTry)
        val location = nav("location")
        // location does not resume the app; it returns a deferred starter that, once called, opens
        // the nodes list with no tab and with mock_resume_app true.
        assertFalse(location.mockResumeApp)
        location.startTask2LocationPage!!()
        val opened = shadowOf(splash).nextStartedActivity
        assertEquals(ActivityRouter.getNodesListActivityClass().name, opened.component?.className)
        assertFalse(opened.hasExtra("tab"))
        assertTrue(opened.getBooleanExtra("mock_resume_app", false))
        // An unknown page, a null config and malformed JSON all fall back to resuming the app,
        // with no starter and neither flag set.
        for (bad in listOf(nav("news"), nav(null), NotificationNavigator.navigateFromNotification(splash, "{not json", true))) {
            assertEquals(null, bad.startTask2LocationPage)
            assertFalse(bad.extraEnterVip || bad.extraEnterFreeTry)
            assertTrue(bad.mockResumeApp)
        }
    }

    @Test
    fun promotionThatCannotShowIsPassedOver() {
        DataStore2.setVipPurchased(false)
        val state = PromotionStateViewModel(app, PromotionRepository(app, MainScope()))
        val checker = PromotionChecker(app, state, PromotionViewModel(app, PromotionBannerRepository(app, MainScope())))
        // check asserts that the return value and whether the opener was called agree, so each
        // case below tests both.
        fun check(p: PromotionInfo): Boolean {
            var opened = false
            val shown = runBlocking { checker.checkAndPreparePromotion(Pair(p, null), Pair(null, null), false, SystemClock.elapsedRealtime()) { opened = true } }
            assertEquals(shown, opened)
            return shown
        }
        fun offer(start: Int = 0, img: String = "https://cdn.example/a.png", color: String = "#FF7043") =
            PromotionInfo("Offer", start, img, 24, "vip_month_promo", "1 month", color).apply { initExpiredTime() }
        // Only the default picture URL is marked loaded, so the not-loaded case differs from the
        // passing one by its picture alone.
        DataStore2.setUrlFlag("https://cdn.example/a.png", true)
        // Gives the first-install time under the app package's store a value of now before the
        // checks.
        KeyValueStore.getInstance(app, app.packageName).putLong("l_app_first_install_mill", System.currentTimeMillis())
        // Defaults: start 0, loaded picture and a colour the page can paint; this one must show.
        assertTrue(check(offer()))
        assertFalse(check(offer(start = 30)))            // not started yet
        assertFalse(check(offer(color = "orange-ish")))  // colour the page cannot paint
        assertFalse(check(offer(img = "https://cdn.example/not-loaded.png")))  // picture not preloaded
        // An expiry one millisecond in the past must keep the promotion from showing.
        val expired = offer().apply { expiredTime = System.currentTimeMillis() - 1 }
        assertFalse(check(expired))
        // A promotion whose countdown has not started shows, unless a running banner holds the period:
        // then it is cancelled and stamped expired.
        assertTrue(check(offer().apply { expiredTime = 0L }))
        // held has expiredTime 0, a countdown not yet started, and banner is a running offer;
        // passing banner in the second pair makes the checker cancel held and set its expiredTime,
        // which is read below.
        val held = offer().apply { expiredTime = 0L }
        val banner = offer()
        val shown = runBlocking { checker.checkAndPreparePromotion(Pair(held, null), Pair(banner, null), false, SystemClock.elapsedRealtime()) { } }
        assertFalse(shown)
        assertTrue(held.expiredTime!! > 0)
    }

    @Test
    fun pushExtrasChangeTheSaleOnlyFromWellFormedData() {
        val store = KeyValueStore.defaultInstance
        // Starts the discount at 20 so that any change is visible.
        store.putInt("i_gmp_discount", 20)
        assertEquals(null, PushHandler.handleNotification(app, "{broken"))
        fun push(extra: String) = PushHandler.handleNotification(app, org.json.JSONObject().put("extra", extra).toString())
        // An extra that is not JSON leaves the discount at 20.
        push("discount=50")
        assertEquals(20, store.getInt("i_gmp_discount", 0))
        // A salepage on its own changes only the salepage.
        push("""{"salepage":"s2"}""")
        assertEquals(20, store.getInt("i_gmp_discount", 0))
        assertEquals("s2", store.getString("s_gmp_salepage", null))
        // A discount on its own sets the discount to 40 and clears the salepage.
        push("""{"discount":40}""")
        assertEquals(40, store.getInt("i_gmp_discount", 0))
        assertEquals("", store.getString("s_gmp_salepage", null))
    }
}
