/*
 * A splash screen that reports the app-open event and, after 1000 ms, replaces itself with
 * GuideActivity if no privacy agreement is stored, or with MainActivity otherwise.
 */
package com.mibelor.naos.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.google.firebase.l
import com.calsatra.android.R
import com.calsatra.android.privacy.PrivacyAgreement
import com.calsatra.android.report.PageEventReporter

class Splash2Activity : Activity() {

    /**
     * Bound to the main looper, so the delayed navigation runs on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        PageEventReporter.report(this, "vpn_app_open", l.a("app_open_time"))
        if (!PrivacyAgreement.hasAgreed(this)) {
            handler.postDelayed({ navigateToGuide(this@Splash2Activity) }, 1000)
        } else {
            scheduleNavigateToMain()
        }
    }

    private fun scheduleNavigateToMain() {
        handler.postDelayed({ navigateToMain(this) }, 1000)
    }

    private fun navigateToMain(splash2Activity: Splash2Activity) {
        startActivity(Intent(splash2Activity, MainActivity::class.java))
        finish()
    }

    private fun navigateToGuide(splash2Activity: Splash2Activity) {
        startActivity(Intent(splash2Activity, GuideActivity::class.java))
        finish()
    }

    override fun onDestroy() {
        Log.v(this.javaClass.simpleName, "onDestroy")
        // Clearing the pending callbacks stops navigation from starting after the splash is
        // destroyed within that second, for example when the user leaves early.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }
}
