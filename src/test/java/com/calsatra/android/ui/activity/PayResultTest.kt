/*
 * Tests for PayResultActivity. The first test presses back on a page opened from the vip_page root
 * and expects the main activity started with pay_success set. Its PayResultHandler then reports
 * that result only once over two calls. The second recreates the page and counts its container
 * fragments. The third buys the year plan on VipActivity and expects a PayResultActivity start and
 * no main start. It then picks Singapore on that page and waits for main to connect once it has
 * the main intent.
 */
package com.calsatra.android.ui.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import com.calsatra.android.R
import com.calsatra.android.home.PayAutoConnectTest
import com.calsatra.android.vip.VipPayFragment
import com.calsatra.android.vip.VipPurchaseTest.Companion.tap
import com.calsatra.android.vip.VipPurchaseTest.Companion.payYearVerified
import com.calsatra.android.vip.VipPurchaseTest.Companion.unpaid
import com.calsatra.android.vip.VipPurchaseTest.Companion.waitFor
import com.landerex.ServersTest
import com.landerex.ui.fragment.MainScreen
import androidx.test.core.app.ApplicationProvider
import com.calsatra.android.delegate.PayResultHandler
import com.calsatra.android.routing.ActivityRouter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowVpnService

/** D5: the pay result page returns to the main screen with the paid result, which the main screen takes once; a purchase shows it once. */
@RunWith(RobolectricTestRunner::class)
class PayResultTest : ServersTest() {
    @Test
    fun backGoesToMainWithAPaidResultThatIsHandledOnce() {
        // The vip root extra is what the back press carries into the main-screen intent checked
        // below.
        val intent = Intent(ApplicationProvider.getApplicationContext(), PayResultActivity::class.java).putExtra("extra_s_vip_root", "vip_page")
        val page = Robolectric.buildActivity(PayResultActivity::class.java, intent).setup().get()
        page.onBackPressedDispatcher.onBackPressed()
        assertTrue(page.isFinishing)
        val main = shadowOf(page).nextStartedActivity
        // The main class comes from ActivityRouter, so the test follows whatever class the router
        // names.
        assertEquals(ActivityRouter.instance.getAppMainActivityClass().name, main.component!!.className)
        assertTrue(main.getBooleanExtra("pay_success", false))

        val results = mutableListOf<Pair<Int, Int>>()
        // The handler's second argument yields null. Its callback records each request code and
        // result code and ignores the third value.
        val handler = PayResultHandler(page, { null }) { request, result, _ -> results += request to result }
        handler.handle(main)
        handler.handle(main)
        // Two handle calls on one intent give a single (2, RESULT_OK) pair.
        assertEquals(listOf(2 to Activity.RESULT_OK), results)
        // Read with a default of true, false can only mean the extra is now present and set to
        // false, so a second handle sees no pay result.
        assertFalse(main.getBooleanExtra("pay_success", true))
    }

    @Test
    fun aRotatedPayResultPageListsTheServersOnce() {
        // recreate() rebuilds the activity as a configuration change does; a count of 1 shows the
        // restored fragment is not added a second time.
        val page = Robolectric.buildActivity(PayResultActivity::class.java).setup().recreate().get()
        assertEquals(1, page.supportFragmentManager.fragments.count { it.id == R.id.container_fragment })
    }

    @Test
    fun purchaseOnTheVipPageShowsThePayResultOnceWhereAPickedNodeConnects() {
        ShadowVpnService.setPrepareResult(null) // VPN permission granted earlier
        unpaid()
        payYearVerified("GPA.d5")
        val main = MainScreen.open()
        // Free-try type 2 is passed to VipActivity through the intent built by VipPayFragment.
        val vip = Robolectric.buildActivity(VipActivity::class.java, VipPayFragment.createVipIntent(main).putExtra("EXTRA_I_FREE_TRY_TYPE", 2)).setup().get()
        val fragment = vip.supportFragmentManager.findFragmentById(R.id.pay_fragment) as VipPayFragment
        // The plan row is only tapped once the product has loaded.
        waitFor { fragment.isSkuLoaded() }
        // The tap goes to the title's parent, the row that takes the click.
        tap(vip.findViewById<View>(R.id.tv_plan_title).parent as View)
        waitFor { vip.isFinishing }
        MainScreen.idle()
        val screens = setOf(AppMainActivity::class.java.name, PayResultActivity::class.java.name)
        // generateSequence drains every start recorded on the application until none is left,
        // keeping only main and pay-result screens, so a second pay result or any main start fails
        // the assertion.
        val shown = generateSequence { shadowOf(main.application).nextStartedActivity }.filter { it.component?.className in screens }.toList()
        assertEquals(listOf(PayResultActivity::class.java.name), shown.map { it.component!!.className })

        // Building from the recorded intent keeps the extras the app put on it.
        val page = Robolectric.buildActivity(PayResultActivity::class.java, shown[0]).setup().get()
        PayAutoConnectTest.tapRow(page, "Singapore")
        // The connection is awaited only after main has been handed the recorded AppMainActivity
        // start.
        MainScreen.deliver(main, MainScreen.started(AppMainActivity::class.java)!!)
        waitFor { PayAutoConnectTest.connected(main) }
    }
}
