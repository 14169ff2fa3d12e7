/*
 * Drives ApiAdSplashActivity and BlockActivity under Robolectric. Each test calls a start helper
 * from a plain host activity, takes the intent it fired and builds that intent into a real
 * activity. The first test follows the countdown to the close button and checks which callbacks
 * have run at each point. The second checks that the ad view survives recreation, and the third
 * that BlockActivity runs the lifecycle callbacks it was started with.
 */
package com.android.app.ads.api

import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.android.app.ui.BlockActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** A11: the house-ad splash shows the ad, counts down, then lets the user close it and go on. */
@RunWith(RobolectricTestRunner::class)
class ApiAdSplashActivityTest {

    @Test
    fun countdownEndsInACloseButtonThatGoesOn() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val steps = mutableListOf<String>()
        // The host only serves to capture the intent that start fires;
        // shadowOf(host).nextStartedActivity hands it back below.
        val host = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        // The supplier adds a TextView labelled "house ad" so the test can find it as the first
        // child of container R.id.a; onNext finishes the activity it is given.
        ApiAdSplashActivity.start(host, viewSupplier = { act, container -> container.addView(TextView(act).apply { text = "house ad" }) },
            onStart = { steps += "start" }, onNext = { steps += "next"; it.finish() })
        val intent = shadowOf(host).nextStartedActivity
        val activity = Robolectric.buildActivity(ApiAdSplashActivity::class.java, intent).setup().get()
        val close = activity.findViewById<View>(R.id.c)
        val countdown = activity.findViewById<TextView>(R.id.g)
        assertEquals("house ad", (activity.findViewById<android.view.ViewGroup>(R.id.a).getChildAt(0) as TextView).text)
        assertEquals(View.VISIBLE, countdown.visibility)
        assertTrue(countdown.text.toString().toInt() > 0)
        assertEquals(View.GONE, close.visibility)

        // Back during the countdown does not end the splash: steps still holds only "start", so
        // onNext has not run.
        activity.onBackPressedDispatcher.onBackPressed()
        assertEquals(listOf("start"), steps)

        // The countdown depends on real time as well as the main looper, so each pass both sleeps
        // and idles the looper 100 ms, giving up after 8 seconds.
        val deadline = System.currentTimeMillis() + 8_000
        while (close.visibility != View.VISIBLE && System.currentTimeMillis() < deadline) {
            Thread.sleep(100); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
        // The countdown text is put in the message, so a timeout shows how far it got.
        assertEquals("countdown " + countdown.text, View.VISIBLE, close.visibility)
        close.performClick()
        assertEquals(listOf("start", "next"), steps)
        assertTrue(activity.isFinishing)

        // A splash built from a bare intent, without start's setup, is already finishing after
        // onCreate.
        val stale = Robolectric.buildActivity(ApiAdSplashActivity::class.java, Intent(app, ApiAdSplashActivity::class.java)).create().get()
        assertTrue(stale.isFinishing)
    }

    @Test
    fun aRecreatedSplashKeepsItsAd() {
        val host = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        ApiAdSplashActivity.start(host, viewSupplier = { act, container -> container.addView(TextView(act).apply { text = "house ad" }) })
        val controller = Robolectric.buildActivity(ApiAdSplashActivity::class.java, shadowOf(host).nextStartedActivity).setup()
        // recreate() destroys and rebuilds the activity, as a configuration change does.
        val activity = controller.recreate().get()
        assertFalse(activity.isFinishing)
        assertEquals("house ad", (activity.findViewById<android.view.ViewGroup>(R.id.a).getChildAt(0) as TextView).text)
    }

    @Test
    fun theLifecycleHostRunsTheConfigItWasStartedWith() {
        val steps = mutableListOf<String>()
        val host = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        BlockActivity.start(host, BlockActivity.LifecycleConfig(onCreate = { steps += "create" }, onResume = { steps += "resume" }))
        val activity = Robolectric.buildActivity(BlockActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        assertFalse(activity.isFinishing)
        assertEquals(listOf("create", "resume"), steps)
    }
}
