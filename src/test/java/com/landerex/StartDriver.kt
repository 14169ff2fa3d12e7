/*
 * Drives an app launch under Robolectric by polling. It builds the splash, then on each round
 * advances the main looper, clicks the splash's agreement button once if it is shown, builds every
 * activity the app has started, and stops when a live screen satisfies the caller's predicate.
 * screens keeps each built activity in build order, and agreementShown tells callers whether the
 * agreement appeared. texts collects a screen's visible non-blank texts.
 */
package com.landerex

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.calsatra.android.R
import com.calsatra.android.ui.activity.Splash2Activity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Runs the app as a user starts it, under Robolectric: launches the splash, lets the main looper and the
 * app's worker threads run, opens each activity the app starts, and hands each new screen to [onScreen].
 */
class StartDriver(private val acceptAgreement: Boolean = true, private val onScreen: (Activity, List<String>) -> Unit = { _, _ -> }) {
    val screens = mutableListOf<Activity>()
    var agreementShown = false
        private set

    // Returns the newest unfinished screen that matches until. It returns null when the agreement
    // shows and acceptAgreement is false, or when seconds*10 rounds pass without a match. Each
    // round sleeps 10 ms and advances the looper by 100 ms, so the default 60 gives 600 rounds.
    fun run(until: (Activity) -> Boolean, seconds: Int = 60): Activity? {
        open(Robolectric.buildActivity(Splash2Activity::class.java).setup().get())
        val app = shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>())
        repeat(seconds * 10) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            val splash = screens.firstOrNull() as? Splash2Activity
            val accept = splash?.findViewById<View>(R.id.view_confirm_version_3)
            // agreementShown keeps the agreement from being reported and clicked again on later
            // rounds while it is still visible.
            if (accept != null && accept.isShown && !agreementShown) {
                agreementShown = true
                onScreen(splash, texts(splash))
                if (acceptAgreement) accept.performClick() else return null
            }
            while (true) {
                val intent = app.nextStartedActivity ?: break
                // Intents without a component are skipped, and continue moves on to the next
                // queued intent.
                val name = intent.component?.className ?: continue
                @Suppress("UNCHECKED_CAST")
                val cls = Class.forName(name) as Class<out Activity>
                open(Robolectric.buildActivity(cls, intent).setup().get())
            }
            // lastOrNull prefers the most recently opened match, and the isFinishing check
            // excludes screens that are already closing.
            screens.lastOrNull { !it.isFinishing && until(it) }?.let { shadowOf(Looper.getMainLooper()).idle(); return it }
        }
        return null
    }

    private fun open(activity: Activity) {
        screens += activity
        shadowOf(Looper.getMainLooper()).idle()
        onScreen(activity, texts(activity))
    }

    companion object {
        fun texts(activity: Activity): List<String> {
            val out = mutableListOf<String>()
            fun walk(v: View) {
                // isShown is false when the view or any ancestor is hidden, so a hidden group
                // prunes its whole subtree.
                if (!v.isShown) return
                if (v is TextView && v.text.isNotBlank()) out += v.text.toString()
                if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
            }
            walk(activity.window.decorView)
            return out
        }
    }
}
