/*
 * Opens the appearance page in light mode and taps Dark, then Light. Each tap changes the stored
 * setting and the app's default night mode. The page is recreated, so its title colour is read
 * again from the live activity after each tap.
 */
package com.calsatra.android.ui.activity

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import com.calsatra.android.R
import com.calsatra.android.store.DataStore2
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

/** F7: Dark on the appearance page recreates the screens with the night colours (own class: the recreate reaches every live screen). */
@RunWith(RobolectricTestRunner::class)
class AppearanceTest {
    @Test
    fun darkRecreatesThePageWithNightColoursAndLightTurnsItBack() {
        DataStore2.setDarkModeEnabled(false)
        val screen = Robolectric.buildActivity(AppearanceActivity::class.java).setup()
        // screen.get() is read on each call, so the colour comes from the activity that is current
        // after a recreate.
        val text = { screen.get().findViewById<TextView>(R.id.title_text).currentTextColor }
        val tap = { id: Int ->
            ShadowSystemClock.advanceBy(Duration.ofSeconds(2))
            screen.get().findViewById<View>(id).performClick()
            ShadowLooper.idleMainLooper()
        }
        // Light mode shows the title in 0xFF212121.
        assertEquals(0xFF212121.toInt(), text())
        // start_layout is the Dark choice.
        tap(R.id.start_layout)
        assertEquals(true, DataStore2.isDarkModeEnabled())
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        // After the recreate, the night colour 0xFFECEFF1 applies.
        assertEquals(0xFFECEFF1.toInt(), text())
        // end_layout is the Light choice, which restores the day colour.
        tap(R.id.end_layout)
        assertEquals(false, DataStore2.isDarkModeEnabled())
        assertEquals(0xFF212121.toInt(), text())
    }
}
