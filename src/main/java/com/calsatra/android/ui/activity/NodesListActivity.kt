/*
 * Hosts LocationAndVipFragment and shows a loading dialog driven by a DataStore2 key. onCreate
 * reads the guide flag, registers this activity as a DataStore2 listener (removed again in
 * onDestroy), reports a server-list page event with the caller's refer value, and requests a
 * cached ad when the VIP check has not passed. The back handler first lets the fragment dismiss
 * its guide and only otherwise falls through to the default back behaviour. onKeyChanged reacts
 * only to "key_show_loading".
 */
package com.calsatra.android.ui.activity

import android.app.Dialog
import android.os.Bundle
import android.view.WindowManager
import androidx.activity.OnBackPressedCallback
import com.galtenor.kxqp.util.LogUtil
import com.calsatra.android.R
import com.calsatra.android.ads.SplashAdManager
import com.calsatra.android.ads3.AdPosition
import com.calsatra.android.listener.ChangeListener
import com.calsatra.android.agreement.LocationAndVipFragment
import com.calsatra.android.analytics3.Analytics
import com.calsatra.android.extension.nullToDash as nonEmptyOrDash
import com.calsatra.android.extension.runCatchingOrNull
import com.calsatra.android.promotion2.DialogManager
import com.calsatra.android.store.DataStore2
import com.calsatra.android.ui3.BaseActivity
import com.calsatra.android.utils2.VpnEventReporter

/**
 * 地点页面，包括展示地点列表、ＶＩＰ等可用性信息
 */
class NodesListActivity : BaseActivity(), ChangeListener {

    private var progressDialog: Dialog? = null
    private var showGuide = false

    private val logTag: String = "NodesListActivity"
    /**
     * The singleton is fetched on first use, which is the first time a loading dialog is built.
     */
    private val manager: DialogManager by lazy(::createManager)

    override fun getStatusBarColorRes(): Int {
        return super.getStatusBarColorRes()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        showGuide = intent.getBooleanExtra("extra_b_show_guide", false)
        if (showGuide) {
            // These window flags are added before setContentView, and only when the caller asked
            // for the guide.
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN)
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        }

        setContentView(R.layout.activity_nodes_list)
        super.forceSetUpInsets()

        DataStore2.addListener(this)

        // Replaces the container's content on every onCreate, including after the activity is
        // recreated.
        supportFragmentManager.beginTransaction().replace(R.id.container_fragment, LocationAndVipFragment()).commit()
        val analytics = Analytics.instance
        val name = analytics.serverListPageEvent()
        val params = analytics.buildParams(analytics.getBaseParams())
        // A missing refer extra is passed through nonEmptyOrDash before being sent.
        params["refer"] = intent.getStringExtra("refer").nonEmptyOrDash()
        VpnEventReporter.sendEvent(this, name, params)

        Analytics.EventNames.trackLaunchIntent(intent)

        if (!DataStore2.isVipCheckPassed()) {
            SplashAdManager.requestCache(this, AdPosition.AD_I_PARALLEL_CACHE.ordinal, "server_list_page")
        }

        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (getNodeFragment()?.dismissGuideIfShown() == true) return
                // Disabling this callback makes the dispatcher skip it and run the next handler or
                // the default back action. Enabling it again means later presses still reach the
                // guide check first.
                isEnabled = false
                onBackPressedDispatcher.onBackPressed()
                isEnabled = true
            }
        })
    }

    override fun onDestroy() {
        DataStore2.removeListener(this)
        super.onDestroy()
    }

    override fun onRestart() {
        super.onRestart()
        if (LogUtil.isLoggingEnabled) {
            LogUtil.logDebugSpace(logTag, "KEY_LogEvent_V12,onRestart", this)
        }
    }

    override fun onStart() {
        super.onStart()
        if (LogUtil.isLoggingEnabled) {
            LogUtil.logDebugSpace(logTag, "KEY_LogEvent_V12,onStart", this)
        }
    }

    override fun onKeyChanged(key: String) {
        when (key) {
            "key_show_loading" -> {
                if (DataStore2.showLoading) {
                    val msg = resources.getString(R.string.loading)
                    // Each true value builds a new dialog and keeps only the latest one in
                    // progressDialog. The false branch dismisses that one only if it is showing.
                    progressDialog = manager.buildDialog(this, msg, false, null)
                } else runCatchingOrNull { progressDialog?.run {
                    if (isShowing) dismiss()
                } }
            }
        }
    }

    private fun createManager(): DialogManager {
        return DialogManager.getInstance()
    }

    fun getNodeFragment(): LocationAndVipFragment? {
        // The safe cast returns null when the container is empty or holds another fragment type,
        // so the back handler then treats the guide as not shown.
        return supportFragmentManager.findFragmentById(R.id.container_fragment) as? LocationAndVipFragment
    }

    fun isShowGuide(): Boolean {
        return showGuide
    }
}
