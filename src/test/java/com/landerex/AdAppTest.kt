/*
 * Checks AdApp's return-to-app behaviour. After waiting for the resume ad rule from the local
 * servers and setting the ad store's flags, a background-then-foreground cycle must start
 * InterstitialLoading2Activity for a non-VIP user and no activity for a VIP user.
 */
package com.landerex

import android.app.Activity
import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.calsatra.admobad.AdDataStore
import com.calsatra.android.adrules.AdRuleRefresher
import com.calsatra.android.ads3.AdPosition
import com.calsatra.android.ads3.findAdRules
import com.calsatra.android.store.DataStore2
import com.calsatra.android.ui.activity.InterstitialLoading2Activity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** E9: coming back to the app opens the resume interstitial, unless the user is VIP. */
@RunWith(RobolectricTestRunner::class)
class AdAppTest : ServersTest() {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    /**
     * Runs two background/foreground cycles and drains everything the first cycle started. The
     * result is the class name of the first activity started by the second cycle, or null if it
     * started none.
     */
    private fun foregroundStarts(adApp: AdApp, activity: Activity): String? {
        val shadow = shadowOf(app)
        adApp.onActivityResumed(activity)
        adApp.onMovedToBackground()
        adApp.onMovedToForeground()
        shadowOf(Looper.getMainLooper()).idle()
        // The body is empty because each nextStartedActivity call pops one intent; the loop just
        // discards the queue.
        while (shadow.nextStartedActivity != null) Unit
        adApp.onMovedToBackground()
        adApp.onMovedToForeground()
        shadowOf(Looper.getMainLooper()).idle()
        return shadow.nextStartedActivity?.component?.className
    }

    @Test
    fun hotStartShowsTheResumeAdOnlyForNonVip() {
        AdRuleRefresher.refreshAdRules(app, false)
        val deadline = System.currentTimeMillis() + 10_000
        // Waits up to 10 seconds for the AD_I_APP_RESUME rule. If the rule never arrives, the loop
        // still ends and the non-VIP assertion fails.
        while (findAdRules(AdPosition.AD_I_APP_RESUME) == null && System.currentTimeMillis() < deadline) Thread.sleep(50)
        AdDataStore.setAdEnabled(true)
        AdDataStore.setCountTwo(app, 5)
        AdDataStore.getInterstitialState().setEnabled(false)
        AdDataStore.getAdLoadingFlag().set(false)
        val adApp = (app as App).getAdApp()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

        DataStore2.setVipPurchased(false)
        assertEquals(InterstitialLoading2Activity::class.java.name, foregroundStarts(adApp, activity))

        DataStore2.setVipPurchased(true)
        assertNull(foregroundStarts(adApp, activity))
        // Restores the non-VIP state after the VIP case.
        DataStore2.setVipPurchased(false)
    }
}
