package com.landerex.ui.fragment

import android.app.Activity
import android.app.Application
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.calsatra.android.R
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.test.platform.app.InstrumentationRegistry
import com.calsatra.android.privacy.PrivacyHelper
import com.calsatra.android.ui.activity.AppMainActivity
import com.github.shadowsocks.Core
import com.github.shadowsocks.bg.BaseService
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowVpnService
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.time.Duration

/** The main screen after the agreement; the app picks the node itself (servers must run). */
object MainScreen {
    val app: Application get() = ApplicationProvider.getApplicationContext()
    /** The system's part for the last opened main screen (pause, stop, start, resume). */
    lateinit var controller: ActivityController<AppMainActivity>

    fun open(): AppMainActivity {
        // The user agrees once the startup waits for it (agreeing while its consent task checks would be lost).
        repeat(50) { Thread.sleep(10); idle() }
        PrivacyHelper.setPrivacyAgreed(app, true)
        if (BaseService.state == BaseService.State.Connected.ordinal) BaseService.stop()
        idle()
        controller = Robolectric.buildActivity(AppMainActivity::class.java).setup()
        val main = controller.get()
        waitFor { runCatching { Core.app }.isSuccess } // the startup inits the engine once the main screen is up
        return main
    }

    /** The system's part for an intent to the main screen (launchMode singleTask): the one main screen takes it and resumes. */
    fun deliver(main: AppMainActivity, intent: Intent) {
        val system = InstrumentationRegistry.getInstrumentation()
        system.callActivityOnPause(main)
        system.callActivityOnNewIntent(main, intent)
        // As the system resumes it: callActivityOnResume alone would leave its fragments paused.
        ReflectionHelpers.callInstanceMethod<Any>(Activity::class.java, main, "performResume",
            ClassParameter.from(Boolean::class.javaPrimitiveType, false), ClassParameter.from(String::class.java, "deliver"))
        idle()
    }

    /** Connects with the big button (VPN permission granted earlier). */
    fun connect(main: AppMainActivity): Boolean {
        ShadowVpnService.setPrepareResult(null)
        main.findViewById<View>(R.id.connect_button).performClick()
        return waitFor { main.findMainFragment()?.currentServiceState() == BaseService.State.Connected }
    }

    /** Disconnects with the big button and the confirmation. */
    fun disconnect(main: AppMainActivity): Boolean {
        main.findViewById<View>(R.id.connect_button).performClick()
        idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        return waitFor { main.findMainFragment()?.currentServiceState() == BaseService.State.Stopped }
    }

    /** The next activity of class [cls] that the app started, skipping the others. */
    fun started(cls: Class<*>): Intent? {
        var found: Intent? = null
        waitFor {
            while (found == null) found = (shadowOf(app).nextStartedActivity ?: break).takeIf { it.component?.className == cls.name }
            found != null
        }
        return found
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper and the app's worker threads until [done], for up to 60 s of app time and 30 s or more of real time (the stand-ins answer in real time). */
    fun waitFor(done: () -> Boolean): Boolean {
        repeat(600) {
            if (done()) return true
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
        return done()
    }
}
