/*
 * Shows the locations and VIP list page, which hosts a LocationAndVipFragment and inflates either
 * a search bar or a classic toolbar depending on AbTestConfig.isNewUi. A launch flag switches on
 * guide mode. In that mode, the first positive offset passed to showGuideAt shows a highlight
 * overlay. A click on the overlay, or back, dismisses it and finishes with RESULT_OK and the flag.
 * Search serializes the items of the pager's first three pages to JSON and opens
 * NodeSearchActivity with request code 2, whose OK result is handed back to this page's caller.
 * Lifecycle callbacks log, track the page, request a cached ad and load product details after
 * resume.
 */
package com.calsatra.android.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.WindowManager
import androidx.appcompat.widget.Toolbar
import com.google.gson.Gson
import com.calsatra.android.R
import com.calsatra.android.ads.SplashAdManager
import com.calsatra.android.ads3.AdPosition
import com.calsatra.android.analytics3.Analytics
import com.calsatra.android.extension.isFastClick
import com.calsatra.android.tasks.ThreadUtils as MainHandler
import com.calsatra.android.utils2.ViewHelper
import com.calsatra.android.utils2.VpnEventReporter
import com.calsatra.android.report.ReportPage
import com.calsatra.android.report.ReportTracker
import com.calsatra.android.store.DataStore2
import com.calsatra.android.ui3.BaseActivity
import com.calsatra.android.ui.fragment.LocationAndVipFragment
import com.calsatra.android.nodelist.LocationsOrVipFragment
import com.calsatra.android.ui.view.HighlightConstraintLayout
import com.calsatra.android.common.AbTestConfig
import com.galtenor.kxqp.util.LogUtil as AppLog
import com.calsatra.android.billing2.SkuDetailsUtil
import com.calsatra.android.ads5.StatusBarHelper
import java.util.concurrent.TimeUnit

class LocationAndVipActivity : BaseActivity(), Toolbar.OnMenuItemClickListener {
    /**
     * Read once from the launching intent in onCreate. While it is false, showGuideAt does
     * nothing.
     */
    private var showGuide: Boolean = false
    /**
     * Set only when the content fragment is a LocationAndVipFragment. openNodeSearch reads its
     * pager.
     */
    private var fragment: LocationAndVipFragment? = null
    /**
     * Null until the guide is first shown. onBackPressed checks its visibility to decide whether
     * back dismisses the guide instead of leaving.
     */
    private var highlightLayout: HighlightConstraintLayout? = null
    /**
     * Stays zero until the guide is shown. The first positive offset is stored here and blocks
     * later set-ups, so the overlay is prepared at most once.
     */
    private var guideOffset: Float = 0F

    override fun getStatusBarColorRes(): Int {
        return if (AbTestConfig.isNewUi()) {
            R.color.color_15CEA9
        } else {
            super.getStatusBarColorRes()
        }
    }

    fun isShowGuide(): Boolean {
        return showGuide
    }

    /**
     * Takes the vertical offset at which the highlight should sit. It does nothing unless the
     * activity was started in guide mode.
     */
    fun showGuideAt(offset: Float) {
        if (showGuide) {
            val root = findViewById<HighlightConstraintLayout>(R.id.root_view)
            showGuideHighlight(root, offset)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 2 is the search screen started by openNodeSearch. Its OK result and data
        // are passed straight to this activity's caller, and this page closes.
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK, data)
            finish()
        }
    }

    override fun onBackPressed() {
        val highlight = highlightLayout
        // Back dismisses a visible guide, and the dismissal itself finishes with RESULT_OK. If the
        // root view cannot be found, normal back handling runs.
        if (highlight != null && highlight.visibility == View.VISIBLE) {
            val rootView = findViewById<HighlightConstraintLayout>(R.id.root_view)
            if (rootView != null) {
                dismissGuide(rootView, highlight)
                return
            }
        }
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (AppLog.isEnabled()) {
            AppLog.logDebugSpace("AD-LOG", "KEY_LogEvent_V12,onCreate", this)
        }

        showGuide = intent.getBooleanExtra("extra_b_show_guide", false)
        if (showGuide) {
            // In guide mode, the window may lay out over system decorations and past the screen
            // limits. TopPaddingUpdater later adds the status bar height back.
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR)
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        }

        setContentView(R.layout.layout_locations_and_vip)
        val fragmentManager = supportFragmentManager
        // Looked up right after setContentView. If the content is of another type, fragment stays
        // null.
        val content = fragmentManager.findFragmentById(R.id.content)
        if (content is LocationAndVipFragment) {
            fragment = content
        }

        // Only one of the two toolbar stubs is inflated. The new UI gets its own back and search
        // buttons. The old UI gets an action bar whose search menu item is handled in
        // onMenuItemClick.
        if (AbTestConfig.isNewUi()) {
            val stub = findViewById<ViewStub>(R.id.toolbar_search)
            val searchBar = stub.inflate()
            searchBar.findViewById<View>(R.id.iv_back).setOnClickListener {
                onBackButtonClick(this, it)
            }
            searchBar.findViewById<View>(R.id.ll_search).setOnClickListener {
                onSearchButtonClick(this, it)
            }
        } else {
            val stub = findViewById<ViewStub>(R.id.toolbar)
            stub.inflate()
            setUpActionBar(true, false)
            findViewById<Toolbar?>(R.id.toolbar).also {
                it?.setOnMenuItemClickListener(this)
            }
        }

        // Inside run, this is the Analytics instance, so the labelled this is needed to pass the
        // activity.
        Analytics.instance.run {
            VpnEventReporter.sendEvent(this@LocationAndVipActivity, serverListPageEvent(), buildParams(getBaseParams()))
            Analytics.EventNames.trackLaunchIntent(intent)
        }

        // A cached ad is requested on entering the list, only for users who have not passed the
        // VIP check.
        if (!DataStore2.isVipCheckPassed()) {
            SplashAdManager.requestCache(this, AdPosition.AD_I_PARALLEL_CACHE.ordinal, "server_list_page")
        }
    }

    /**
     * Only the old UI inflates the search menu; the new UI keeps search in its custom bar.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        return if (AbTestConfig.isNewUi()) {
            super.onCreateOptionsMenu(menu)
        } else {
            menuInflater.inflate(R.menu.menu_nodes_page, menu)
            true
        }
    }

    override fun onDestroy() {
        // Releases the page tracker that onResume resumes.
        ReportTracker.forPage(ReportPage.LocationPage).release()
        super.onDestroy()
    }

    override fun onMenuItemClick(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.menu_search -> {
                // The inner return leaves the function directly. Other items return false so they
                // stay unhandled here.
                openNodeSearch()
                return true
            }

            else -> false
        }
    }

    override fun onPause() {
        super.onPause()
        if (AppLog.isEnabled()) {
            AppLog.logDebugSpace("AD-LOG", "KEY_LogEvent_V12,onPause", this)
        }
    }

    override fun onRestart() {
        super.onRestart()
        if (AppLog.isEnabled()) {
            AppLog.logDebugSpace("AD-LOG", "KEY_LogEvent_V12,onRestart", this)
        }
    }

    override fun onResume() {
        ReportTracker.forPage(ReportPage.LocationPage).resume()
        // Product loading is posted to run 100 ms after resume.
        // TimeUnit.MILLISECONDS.toMillis(100) is simply 100.
        MainHandler.postDelayed(
            {
                onDelayedResume(
                    this@LocationAndVipActivity
                )
            },
            TimeUnit.MILLISECONDS.toMillis(100)
        )

        super.onResume()
    }

    override fun onStart() {
        super.onStart()
        if (AppLog.isEnabled()) {
            AppLog.logDebugSpace("AD-LOG", "KEY_LogEvent_V12,onStart", this)
        }
    }

    override fun onStop() {
        super.onStop()
        if (AppLog.isEnabled()) {
            AppLog.logDebugSpace("AD-LOG", "KEY_LogEvent_V12,onStop", this)
        }
    }

    private fun openNodeSearch() {
        val pager = fragment?.pager
        // Each of the first three pager pages is cast to LocationsOrVipFragment so that its
        // adapter items can be read.
        val f1 = pager?.adapter?.instantiateItem(pager, 0) as LocationsOrVipFragment
        val f2 = pager.adapter?.instantiateItem(pager, 1) as LocationsOrVipFragment
        val f3 = pager.adapter?.instantiateItem(pager, 2) as LocationsOrVipFragment

        val accList1 = f1.adapterItems
        val accList2 = f2.adapterItems
        val accList3 = f3.adapterItems

        // Each page's list goes into its own extra as a JSON string, so the search screen receives
        // all three sources.
        val gson = Gson()
        val serialized1 = gson.toJson(accList1)
        val serialized2 = gson.toJson(accList2)
        val serialized3 = gson.toJson(accList3)

        val intent = Intent(this, NodeSearchActivity::class.java)
        intent.putExtra("extra_s_datasource_fragment1", serialized1)
        intent.putExtra("extra_s_datasource_fragment2", serialized2)
        intent.putExtra("extra_s_datasource_fragment3", serialized3)

        // Request code 2 routes the search result back to onActivityResult.
        @Suppress("DEPRECATION")
        startActivityForResult(intent, 2)
    }

    private fun onSearchButtonClick(activity: LocationAndVipActivity, view: View) {
        // A tap that isFastClick reports is ignored, so rapid repeats do not open search twice.
        if (view.isFastClick()) {
            return
        }
        activity.openNodeSearch()
    }

    private fun onBackButtonClick(activity: LocationAndVipActivity, view: View) {
        // The same check keeps repeated taps on back from calling finish more than once.
        if (view.isFastClick()) {
            return
        }
        activity.finish()
    }

    private fun onDelayedResume(activity: LocationAndVipActivity) {
        // Loads the products once, so the page's renew and upgrade actions have their details.
        SkuDetailsUtil.getInstance().loadSkuDetailsIfEmpty()
    }

    private fun showGuideHighlight(layout: HighlightConstraintLayout, offset: Float) {
        val home = this
        // Posted so that it runs after layout, when the screen position is known. It is posted on
        // every call, even when the guide is already set up.
        layout.post { TopPaddingUpdater(layout, home).invoke() }

        // For example, a first call with offset 120 stores 120 and carries on. A later call
        // returns here because guideOffset is already 120. An offset of 0 or less never shows the
        // guide.
        if (guideOffset > 0 || offset <= 0) {
            return
        }

        guideOffset = offset

        // The guide-shown event is logged only when the app was not installed within the last 24
        // hours.
        if (!DataStore2.isAppInstalledWithin24Hours()) {
            Analytics.logEvent(home, Analytics.EventNames.getGuideShownEvent())
        }

        // The tag marks the layout as highlighted; dismissGuide sets it back to false.
        layout.setTag(R.id.highlight_tag, true)

        highlightLayout = findViewById<HighlightConstraintLayout>(R.id.hcl_nodes_force_guide_pro)
        highlightLayout?.run {
            this.visibility = View.VISIBLE
            this.setOnClickListener { onGuideClick(activity = home, root = layout, view = it) }
        }

        val highlightView: View = findViewById(R.id.v_highlight)
        highlightView.setTag(R.id.highlight_tag, true)
        // The padding may still be 0 because the posted update has not run yet, so the status bar
        // height is used in its place. With a top padding of 72 and an offset of 300, topMargin
        // becomes -72 + 300 = 228.
        val topPadding = if (layout.paddingTop == 0) StatusBarHelper.getStatusBarHeight(home) else layout.paddingTop
        (highlightView.layoutParams as? ViewGroup.MarginLayoutParams)?.run {
            this.topMargin = -topPadding + offset.toInt()
        }

        ViewHelper.attach(layout.findViewById<View>(R.id.iv_home_force_guide_2))
        layout.findViewById<View>(R.id.tv_description).isSelected = true
    }

    // Pads the layout by the status bar height when it is drawn at the very top of the screen
    private class TopPaddingUpdater(
        private val layout: HighlightConstraintLayout,
        private val activity: LocationAndVipActivity
    ) : () -> Unit {
        override fun invoke() {
            layout.applyTopPadding()
        }

        /**
         * A layout whose top sits at screen y 0 is drawn under the status bar and gets top padding
         * equal to the status bar height. At any other y, the padding is reset to 0, which also
         * clears padding left by an earlier call.
         */
        private fun HighlightConstraintLayout.applyTopPadding() {
            val locations = intArrayOf(0, 0)
            getLocationOnScreen(locations)
            if (locations[1] == 0) {
                val topPadding = StatusBarHelper.getStatusBarHeight(activity)
                setPadding(0, topPadding, 0, 0)
            } else {
                setPadding(0, 0, 0, 0)
            }
        }
    }

    private fun onGuideClick(activity: LocationAndVipActivity, root: HighlightConstraintLayout, view: View) {
        activity.dismissGuide(root, view)
    }

    /**
     * A guide click goes through here, and so does back while the overlay is visible.
     */
    private fun dismissGuide(layout: HighlightConstraintLayout, view: View) {
        layout.setTag(R.id.highlight_tag, false)
        view.visibility = View.GONE

        // The caller receives RESULT_OK together with the guide flag, and then the page closes.
        setResult(Activity.RESULT_OK, Intent().putExtra("extra_b_show_guide", showGuide))
        finish()
    }
}
