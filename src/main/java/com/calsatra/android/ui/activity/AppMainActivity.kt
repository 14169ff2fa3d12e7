/*
 * Hosts the main screen: a drawer layout whose content frame holds a MainFragment or a
 * HomeFragment, and routes touches, activity results and back presses to whichever is there.
 * onCreate can finish early on the pending flag or an exit extra. Otherwise it reports a launch
 * event, inflates the layout, leaves drawer setup for the main looper's first idle moment, builds
 * the dialog and pay helpers, and adds a MainFragment on a fresh start. Other code shares state
 * through the weak static instance and the stop-pending accessors. The ad session starts once, 300
 * ms after the first resume.
 */
package com.calsatra.android.ui.activity

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.activity.viewModels
import androidx.core.view.GravityCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.DialogFragment
import com.galtenor.kxqp.util.LogUtil
import com.galtenor.kxqp.util.UpdateUtil
import com.facebook.appevents.AppEventsLogger
import com.landerex.ui.fragment.MainFragment
import com.calsatra.admobad.AdDataStore
import com.calsatra.android.R
import com.calsatra.android.ads.AdSdkFactory
import com.calsatra.android.analytics3.Analytics
import com.calsatra.android.tasks.ThreadUtils
import com.calsatra.android.store.DataStore2
import com.calsatra.android.store.SessionInfo
import com.calsatra.android.databinding.ConstraintStubBaseBinding
import com.calsatra.android.databinding.DrawerLayoutBinding
import com.calsatra.android.dialog.DialogHost
import com.calsatra.android.extension.runCatchingOrNull
import com.calsatra.android.home2.HomeFragment
import com.calsatra.android.report.EventReporter
import com.calsatra.android.delegate.DrawerMenuClickListener
import com.calsatra.android.delegate.PayResultHandler
import com.calsatra.android.delegate.ServerSlowDialogHelper
import com.calsatra.android.utils2.VpnEventReporter
import com.calsatra.android.startup3.TaskQueue
import com.calsatra.android.ads3.ThemedActivity
import com.facebook.FacebookSdk
import com.calsatra.android.viewmodel3.MainActivityViewModel
import dagger.hilt.android.AndroidEntryPoint
import org.json.JSONObject
import java.lang.ref.WeakReference

@AndroidEntryPoint
class AppMainActivity : Hilt_AppMainActivity(), ThemedActivity, DialogHost {
    companion object {
        /**
         * The reference is weak, so this static field does not keep a destroyed activity alive. It
         * is set in onCreate only after the early-finish check and cleared in onDestroy, so
         * getInstance returns null before setup, after destruction or once the activity is
         * collected.
         */
        private var instanceRef: WeakReference<AppMainActivity>? = null

        fun getInstance(): AppMainActivity? = instanceRef?.get()
    }

    lateinit var binding: DrawerLayoutBinding
    private val viewModel: MainActivityViewModel by viewModels()
    private lateinit var drawerDelegate: DrawerMenuClickListener
    private lateinit var serverSlowDelegate: ServerSlowDialogHelper
    /**
     * Makes onResume start the ad session only on this instance's first resume.
     */
    private var resumed = false

    /** A stop asked for while connecting; MainFragment carries it out once Connected arrives. */
    private var stopPending = false

    fun isStopPending(): Boolean = stopPending

    fun setStopPending(pending: Boolean) {
        stopPending = pending
    }

    private lateinit var payResultHandler: PayResultHandler

    /**
     * Returns null when the content frame holds any other fragment or none, so callers must handle
     * a missing result.
     */
    fun findMainFragment(): MainFragment? {
        return supportFragmentManager.findFragmentById(R.id.content_frame) as? MainFragment
    }

    fun findResultFragment(): HomeFragment? {
        return supportFragmentManager.findFragmentById(R.id.content_frame) as? HomeFragment
    }

    /**
     * Passing true unlocks the drawer and false locks it closed. The call does nothing before
     * onCreate sets binding, or on an instance that finished early.
     */
    fun setDrawerLocked(enable: Boolean) {
        if (::binding.isInitialized) {
            binding.drawerLayout.setDrawerLockMode(if (enable) DrawerLayout.LOCK_MODE_UNLOCKED else DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        }
    }

    /**
     * Both lookups read the same content frame fragment, and each forward is skipped when its cast
     * fails.
     */
    fun dispatchActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        findMainFragment()?.dispatchActivityResult(requestCode, resultCode, data)
        findResultFragment()?.forwardActivityResult(requestCode, resultCode, data)
    }

    /**
     * Refreshes the drawer once the main thread is idle, if it has been set up.
     */
    fun refreshDrawerOnIdle() {
        // Returning false removes the handler after one run. The check skips the refresh when
        // setupDrawer has not yet built drawerDelegate.
        Looper.getMainLooper().queue.addIdleHandler {
            if (::drawerDelegate.isInitialized) {
                drawerDelegate.refreshVipState()
            }
            false
        }
    }

    override fun getLightThemeRes(): Int = 2131099778
    override fun getDarkThemeRes(): Int = 2131099740

    override fun onDialogCreated(dataBinding: ViewDataBinding?, dialog: Dialog, dialogFragment: DialogFragment) {
        if (dataBinding is ConstraintStubBaseBinding) {
            serverSlowDelegate.setupDialog(dataBinding, dialog, dialogFragment)
        }
    }

    /**
     * The fragment in the content frame sees each touch first, and a true result consumes the
     * event before the view tree gets it. For a HomeFragment its mainFragment is asked, and a null
     * mainFragment falls through to normal dispatch.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        val fragment = supportFragmentManager.findFragmentById(R.id.content_frame)
        if (fragment is MainFragment) {
            if (fragment.handleTouchEvent(ev)) return true
        } else if (fragment is HomeFragment) {
            if (fragment.mainFragment?.handleTouchEvent(ev) == true) return true
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Results arriving through this callback reach the fragments after the superclass has handled
     * them.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        dispatchActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // getAndSet(false) clears the flag as it reads it, so only one launch is finished per set
        // flag. An "exit" launch (consent withdrawn) is finished too. binding then stays unset.
        if (DataStore2.pendingFlag.getAndSet(false) || intent.getBooleanExtra("exit", false)) {
            finish()
            return
        }

        // When openPlay is true, the launch event, pay handling and update check below are all
        // skipped.
        val openPlay = intent.getBooleanExtra("extra_b_browser", false)
        if (LogUtil.isLoggingEnabled()) {
            LogUtil.logDebug("MainFragment", "v33,2023/8/14,onCreate,refer:${intent?.getStringExtra("refer")}")
        }

        val enterPage = intent?.getStringExtra("enter_page")
        // These three pages also skip the launch event. For example, enter_page "game" makes
        // fromDeepCalc true, so nothing is sent even when openPlay is false.
        val fromDeepCalc = enterPage == "stream" || enterPage == "location" || enterPage == "game"

        if (!openPlay && !fromDeepCalc) {
            val context = applicationContext
            val sCountry = Analytics.getSystemCountry()
            val params = Analytics.buildParams(Analytics.getBaseParams())
            params["count"] = AdDataStore.getCountOne(DataStore2.getApplicationInstance())
            params["refer"] = "app_launch"
            // launchSource is reset only on launches that send the launch event.
            DataStore2.launchSource = "unknown"
            VpnEventReporter.sendEvent(context, sCountry, params)
        }

        if (intent?.getStringExtra("refer") == Analytics.getReferKey()) {
            Analytics.logEvent(this, Analytics.getDefaultSource())
        }

        instanceRef = WeakReference(this)

        binding = DataBindingUtil.setContentView(this, R.layout.activity_main_container)
        cancelDelayedInsets(true)
        // Sizes the status bar view and the bottom navigation view from the system bar insets each
        // time insets are applied.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById<View>(R.id.drawer_layout)) { view, insets ->
            applyWindowInsets(view, insets)
        }

        // Drawer inflation runs the first time the main thread goes idle after this point.
        // Returning false unregisters the handler, and until it runs drawerDelegate is
        // uninitialized.
        Looper.getMainLooper().queue.addIdleHandler {
            setupDrawer()
            false
        }

        serverSlowDelegate = ServerSlowDialogHelper(this, this)
        // The lambdas look up the fragment at call time, so the handler reaches whichever fragment
        // is current rather than one captured now.
        payResultHandler = PayResultHandler(
            this,
            { findMainFragment() },
            { returnCode, resultCode, data -> dispatchActivityResult(returnCode, resultCode, data) }
        )

        // On recreation the fragment manager restores the previous fragment, so a new MainFragment
        // is added only on a fresh start. commitNow makes it findable before
        // payResultHandler.handle runs below.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.content_frame, MainFragment())
                .commitNow()
        }

        if (!openPlay && intent != null) {
            payResultHandler.handle(intent)
        }

        if (!openPlay) {
            TaskQueue.post { checkAppUpdate() }
        }

        // Back closes an open drawer first, and the exit confirmation shows only when the drawer
        // is closed.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (binding.drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    binding.drawerLayout.closeDrawers()
                } else {
                    showExitConfirmOnMain()
                }
            }
        })

        viewModel.initialize(openPlay)
        viewModel.loadCachedApps()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (LogUtil.isLoggingEnabled()) {
            LogUtil.logDebug("MainFragment", "V51,,V55,,2023/9/25,onDestroy")
        }
        // This runs on every destroy, including configuration changes and early finishes: it
        // releases ad resources and clears the static reference.
        AdSdkFactory.getAdSdk().releaseResources()
        instanceRef = null
    }

    /**
     * Handles an intent delivered to a running instance. Referral and named events are logged, and
     * an exit extra calls finish, but the pay handler still receives the intent afterward.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        if (LogUtil.isLoggingEnabled()) {
            LogUtil.logDebug("MainFragment", "v33,2023/8/14,onNewIntent,refer:${intent.getStringExtra("refer")},flow_ez1")
        }
        val refer = intent.getStringExtra("refer")
        if (refer == Analytics.getReferKey()) {
            Analytics.logEvent(this, Analytics.getDefaultSource())
        }
        val eventName = intent.getStringExtra("eventName")
        // An empty eventName is ignored, as a missing one is.
        if (eventName != null && eventName.length > 0) {
            Analytics.logEvent(this, eventName)
        }

        if (intent.getBooleanExtra("exit", false)) {
            finish()
        }

        payResultHandler.handle(intent)
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onResume() {
        super.onResume()
        // The session starts once per instance, 300 ms after the first resume, so a recreated
        // activity starts it again.
        if (!resumed) {
            resumed = true
            ThreadUtils.postDelayed({ startSession() }, 300L)
        }
        // compareAndSet(true, false) consumes the flag, so the server-slow dialog shows at most
        // once each time the flag is set, on whichever resume sees it first.
        if (SessionInfo.getInitialized().compareAndSet(true, false)) {
            serverSlowDelegate.showServerSlowDialog()
        }
        // When the SDK is not initialized, only an exception event is reported, and
        // runCatchingOrNull swallows anything it throws.
        if (FacebookSdk.isInitialized()) {
            AppEventsLogger.activateApp(application)
        } else {
            runCatchingOrNull {
                activateApp()
            }
        }
    }

    /**
     * Reads the top status bar inset and the bottom navigation bar inset. For example, a top of 63
     * px sets the status bar view's height to 63, and a bottom of 48 px sets the navigation view's
     * bottom margin to 48. Views that are not found are skipped, and the insets are returned
     * unconsumed.
     */
    private fun applyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val statusHeight = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top
        val navHeight = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom

        findViewById<View>(R.id.view_id_status_bar)?.let { statusBar ->
            val lp = statusBar.layoutParams
            lp.height = statusHeight
            statusBar.layoutParams = lp
        }

        findViewById<View>(R.id.view_id_nav_bar_bottom)?.let { navBar ->
            val mp = navBar.layoutParams as ViewGroup.MarginLayoutParams
            mp.bottomMargin = navHeight
            navBar.layoutParams = mp
        }

        return insets
    }

    /**
     * Runs from the idle handler registered in onCreate, so binding must already be set. The
     * header and menu are inflated before the listener is created and bindItems is called.
     */
    private fun setupDrawer(): Boolean {
        binding.navigationView.inflateHeaderView(R.layout.nav_header)
        binding.navigationView.inflateMenu(R.menu.drawer_menu)
        drawerDelegate = DrawerMenuClickListener(this, binding).also { it.bindItems() }
        return false
    }

    private fun checkAppUpdate() {
        UpdateUtil.getInstance()?.checkToShowUpdateDialogAndRequest(this)
    }

    private fun startSession() {
        AdSdkFactory.getAdSdk().registerActivity(this)
    }

    /**
     * Reports that activation was attempted while the SDK was uninitialized, tagged with this
     * page.
     */
    private fun activateApp() {
        EventReporter.report("vpn_exception", JSONObject().apply {
            put("msg", "try activateApp")
            put("page", "AppMain")
        })
    }
}
