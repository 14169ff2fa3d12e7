package com.landerex

import com.calsatra.android.ui.activity.AppMainActivity
import com.calsatra.stubserver.LocalServers
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The README's start command (not a test: surefire runs it only when named with -Dtest=StartApp):
 * starts the server stand-ins, lets Robolectric create com.landerex.App, launches the splash and prints
 * each screen that shows with its visible texts, until the main screen shows.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    companion object {
        @JvmStatic
        @BeforeClass
        fun servers() {
            println("server stand-ins at " + LocalServers.start())
        }
    }

    @Test
    fun start() {
        val main = StartDriver { activity, texts ->
            println("== " + activity.javaClass.simpleName + (if (activity.isFinishing) " (closing)" else ""))
            texts.forEach { println("   " + it) }
        }.run({ it is AppMainActivity && it.findViewById<android.view.View>(com.calsatra.android.R.id.connect_button)?.isShown == true })
        println(if (main != null) "main screen:\n   " + StartDriver.texts(main).joinToString("\n   ") else "the main screen did not show")
    }
}
