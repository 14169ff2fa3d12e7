/*
 * Hosts a NodesTabsFragment inside a highlight layout and sets up its toolbar in one of two ways.
 * Under AppMainActivity the toolbar gets a centered tab title and no navigation icon; under any
 * other host it gets the VIP title and a back arrow that finishes the activity. The filter menu
 * item collects the node lists from up to three ViewPager pages, sends them as Gson JSON to a
 * search activity, and handles its RESULT_OK in onActivityResult. A guide overlay can be shown
 * once at a given on-screen anchor, and dismissing it returns a result through NodesListActivity
 * and finishes it. rootView is assigned in onCreateView, so the guide methods must not be called
 * before the view exists.
 */
package com.calsatra.android.agreement

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import com.galtenor.kxqp.util.LogUtil
import com.google.gson.Gson
import com.landerex.bean.AccNodeBean
import com.landerex.widget.HighlightConstraintLayout
import com.calsatra.android.ads5.StateConstants
import com.calsatra.android.ads5.StatusBarHelper
import com.calsatra.android.common.CommonUtil
import com.calsatra.android.databinding.HighlightBaseBinding
import com.calsatra.android.extension.runCatchingOrNull as runSafely
import com.calsatra.android.home2.HomeFragment
import com.calsatra.android.analytics3.Analytics
import com.calsatra.android.nodelist.LocationsOrVipFragment
import com.calsatra.android.nodelist.NodesTabsFragment
import com.calsatra.android.routing.ActivityRouter
import com.calsatra.android.store.DataStore2
import com.calsatra.android.ui.activity.AppMainActivity
import com.calsatra.android.ui.activity.NodesListActivity
import com.calsatra.android.utils2.ViewHelper
import com.calsatra.android.R

class LocationAndVipFragment : Fragment(), Toolbar.OnMenuItemClickListener {
    private lateinit var binding: HighlightBaseBinding
    /**
     * Assigned in onCreateView; showGuideAt or dismissGuideIfShown called before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var rootView: View
    /**
     * Null until showGuide finds guide_view; dismissGuideIfShown only acts while this view is
     * VISIBLE.
     */
    private var guideView: HighlightConstraintLayout? = null
    private val logTag = "LocationAndVipActivity"

    /**
     * Stays 0 until the guide is first shown, then holds the positive anchor, which makes every
     * later showGuide call return early.
     */
    private var tabBottomInScreen = 0f

    /**
     * onCreateView does not keep the fragment it adds, so openDataSourceActivity looks it up in
     * childFragmentManager and caches it here.
     */
    private var contentFragment: NodesTabsFragment? = null

    /**
     * Null when the host is AppMainActivity, so isShowGuide is false there and dismissGuide
     * finishes nothing.
     */
    private val nodesListActivity get() = activity as? NodesListActivity

    fun isShowGuide() = nodesListActivity?.isShowGuide() ?: false

    /**
     * Returns true only when the guide is visible and root_view is found, so the caller can tell
     * whether the guide was closed.
     */
    fun dismissGuideIfShown(): Boolean {
        val currentGuide = guideView
        if (currentGuide?.visibility == View.VISIBLE) {
            rootView.findViewById<HighlightConstraintLayout>(com.ironsource.adapters.admob.R.id.root_view)?.let { rootView ->
                dismissGuide(rootView, currentGuide)
                return true
            }
        }
        return false
    }

    /**
     * The cast throws ClassCastException if root_view is not a HighlightConstraintLayout.
     */
    fun showGuideAt(anchorBottomInScreen: Float) {
        if (isShowGuide()) {
            val view: View = rootView.findViewById(com.ironsource.adapters.admob.R.id.root_view)
            showGuide(view as HighlightConstraintLayout, anchorBottomInScreen)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK for the search request is handled; cancelled or other results leave the
        // screen unchanged.
        if (requestCode == REQUEST_CODE_DATASOURCE_FRAGMENT) {
            when (resultCode) {
                Activity.RESULT_OK  -> {
                    activity.let {
                        // With a null activity this check fails and nodesListActivity is also
                        // null, so nothing happens.
                        if (it is AppMainActivity) {
                            it.dispatchActivityResult(requestCode, resultCode, data)
                        } else {
                            nodesListActivity?.setResult(Activity.RESULT_OK, data)
                            nodesListActivity?.finish()
                        }
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (LogUtil.isDebuggable()) {
            LogUtil.logDebugSpace(logTag, "KEY_LogEvent_V12,onCreate", this)
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = DataBindingUtil.inflate(
            inflater, R.layout.highlight_base,
            container, false
        )
        // Runs each time the view is created, so the content slot always holds a new
        // NodesTabsFragment and any earlier cached reference may be stale.
        childFragmentManager.beginTransaction().replace(R.id.content, NodesTabsFragment()).commit()
        rootView = binding.root
        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onMenuItemClick(item: MenuItem): Boolean {
        if (item.itemId == R.id.menu_filter) {
            openDataSourceActivity()
            return true
        }
        // Returning false lets items other than the filter fall through to other handlers.
        return false
    }

    override fun onPause() {
        super.onPause()
        if (LogUtil.isDebuggable()) {
            LogUtil.logDebugSpace(logTag, "KEY_LogEvent_V12,onPause", this)
        }
    }

    override fun onResume() {
        if (LogUtil.isDebuggable()) {
            LogUtil.logDebug(logTag, "v26,1,onResume->")
        }
        (this.parentFragment as? HomeFragment)?.let { homeFragment ->
            val currentPage = homeFragment.currentPage

            val stateConnected = StateConstants.stateConnected

            if (currentPage != null && currentPage == stateConnected) {
                DataStore2.let { dataStore ->

                    val connectionStatus = dataStore.connectionStatus

                    if (connectionStatus != "unknown") {
                        Analytics.logEvent(
                            dataStore.getApplicationInstance(),
                            Analytics.EventNames.getRefererUnknownEvent(),
                            mapOf("refer" to connectionStatus)
                        )
                        dataStore.connectionStatus = "unknown"
                    }

                }
            }
        }
        super.onResume()
    }

    override fun onStop() {
        super.onStop()
        if (LogUtil.isDebuggable()) {
            LogUtil.logDebugSpace(logTag, "KEY_LogEvent_V12,onStop", this)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both branches inflate the toolbar ViewStub once per created view; a second inflate on
        // the same stub would throw.
        if(activity is AppMainActivity) {
            val viewStub = rootView.findViewById<ViewStub>(com.ironsource.adapters.admob.R.id.toolbar)
            val inflatedView = viewStub.inflate()

            val toolbar = inflatedView as? Toolbar
            toolbar?.apply {
                title = getString(R.string.nodes_list_tab_title)
                inflateMenu(R.menu.menu_datasource)
                // getItem(0) throws on an empty menu, which is why tinting is wrapped in
                // runSafely.
                runSafely {
                    tintMenuIcon(toolbar, view)
                }

                this.navigationIcon = null
                // Centering is deferred with post so it runs after the toolbar has added and laid
                // out its title view.
                this.post {
                    centerToolbarTitle(this)
                }

                this.setOnMenuItemClickListener(this@LocationAndVipFragment)
            }
        } else {
            val viewStub = rootView.findViewById<ViewStub>(com.ironsource.adapters.admob.R.id.toolbar)
            val inflatedView = viewStub.inflate()

            val toolbar = inflatedView as? Toolbar
            toolbar?.apply {

                title = getString(R.string.nodes_list_tab_title_vip)
                inflateMenu(R.menu.menu_datasource)
                runSafely {
                    tintMenuIconAlt(toolbar, view)
                }

                val res = view.context.resources
                // Replaces the default navigation icon with the back drawable tinted white;
                // tapping it finishes the host activity.
                this.navigationIcon = res.getDrawable(R.drawable.ic_back).also {
                    it.setTint(res.getColor(R.color.white))
                }
                this.setNavigationOnClickListener {
                    finishHostActivity(this@LocationAndVipFragment, it)
                }

                this.setOnMenuItemClickListener(this@LocationAndVipFragment)
            }
        }

    }

    companion object {
        /**
         * Passed to startActivityForResult in openDataSourceActivity and matched again in
         * onActivityResult.
         */
        const val REQUEST_CODE_DATASOURCE_FRAGMENT = 2

        private fun finishHostActivity(fragment: LocationAndVipFragment, view: View) {
            fragment.activity?.finish()
        }

        private fun handleGuideClick(
            fragment: LocationAndVipFragment,
            rootView: HighlightConstraintLayout,
            view: View
        ) {
            fragment.dismissGuide(rootView, view)
        }

        /**
         * Adds top padding equal to the status bar height only when the layout starts at screen y
         * = 0 (drawn under the status bar). Example: y 0 and a 72 px status bar give paddingTop
         * 72; any other y resets the padding to 0.
         */
        private fun applyStatusBarPadding(it: HighlightConstraintLayout,fragment: LocationAndVipFragment) {
            val position = IntArray(2)
            it.getLocationOnScreen(position)
            if (position[1] == 0) {
                it.setPadding(
                    0,
                    StatusBarHelper.getStatusBarHeight(fragment.context),
                    0,
                    0
                )
            } else {
                it.setPadding(0, 0, 0, 0)
            }
        }

        // Special groups hold their nodes per country, so they are flattened into one list
        private fun flattenCountryNodes(list: List<AccNodeBean>?): List<AccNodeBean>? {
            // Only the first element's flag is checked. A null list gives null, and an empty list
            // is returned unchanged. Example: two special groups with 3 and 2 country children
            // give one list of 5; a group with null countryChild adds nothing.
            if (list == null) return null
            var firstResult = list
            if (firstResult.firstOrNull()?.isSpecialGroup == true) {
                val destination = mutableListOf<AccNodeBean>()
                list.forEach { accNodeBean ->
                    val source = accNodeBean.countryChild ?: emptyList()
                    destination.addAll(source)
                }
                firstResult = destination.toList()
            }
            return firstResult
        }

        /**
         * Assumes the toolbar's second child is the title TextView; if it is something else,
         * nothing changes. The title is stretched to full width, centered, and given a size_14
         * start padding.
         */
        private fun centerToolbarTitle(toolbar: Toolbar) {
            (toolbar.getChildAt(1) as? TextView)?.apply {
                val params = layoutParams as? ViewGroup.MarginLayoutParams
                params?.width = ViewGroup.LayoutParams.MATCH_PARENT
                gravity = Gravity.CENTER
                setPaddingRelative(
                    DataStore2.getApplicationInstance().resources.getDimension(
                        R.dimen.size_14
                    ).toInt(), 0, 0, 0
                )
                layoutParams = params
            }
        }

        /**
         * Tints the first menu item's icon white; both tint helpers do the same thing.
         */
        private fun tintMenuIcon(toolbar: Toolbar?, view: View) {
            toolbar?.menu?.getItem(0)?.icon?.setTint(
                ContextCompat.getColor(
                    view.context,
                    R.color.white
                )
            )
        }

        private fun tintMenuIconAlt(toolbar: Toolbar?, view: View) {
            toolbar?.menu?.getItem(0)?.icon?.setTint(
                ContextCompat.getColor(
                    view.context,
                    R.color.white
                )
            )
        }
    }

    private fun postStatusBarPadding(rootView:HighlightConstraintLayout) {
        runSafely {
            applyStatusBarPadding(rootView,this)
        }
    }

    /**
     * Padding is applied before the early-return check, so calls that do not show the guide still
     * update the status-bar padding.
     */
    private fun showGuide(it: HighlightConstraintLayout, tabBottomInScreen: Float) {
        postStatusBarPadding(it)

        // Shows the guide at most once per fragment instance, and only for a positive anchor.
        if (this.tabBottomInScreen > 0 || tabBottomInScreen <= 0) {
            return
        }
        this.tabBottomInScreen = tabBottomInScreen

        // Logged only when DataStore2.isAppInstalledWithin24Hours() is false.
        if (!DataStore2.isAppInstalledWithin24Hours()) {
            Analytics.logEvent(context, Analytics.EventNames.getGuideShownEvent())
        }

        // This tag marks the layout as highlighting; dismissGuide sets it back to false.
        it.setTag(R.id.highlight_tag,true)

        guideView = it.findViewById<HighlightConstraintLayout>(R.id.guide_view)?.apply {
            visibility = View.VISIBLE
            setOnClickListener { clicked ->
                handleGuideClick(this@LocationAndVipFragment, it, clicked)
            }
        }

        val highlightView = it.findViewById<View>(R.id.highlight_view).apply {
            setTag(R.id.highlight_tag, true)
        }
        // The anchor is in screen coordinates, while the margin is measured inside the padded
        // layout, so the top padding is subtracted; the status bar height is used when the padding
        // is 0. Example: anchor 300 and padding 72 give topMargin 228.
        val paddingTop = -(if (it.paddingTop == 0) StatusBarHelper.getStatusBarHeight(context) else it.paddingTop)
        (highlightView.layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
            this.topMargin = tabBottomInScreen.toInt()+ paddingTop
        }

        it.findViewById<View>(R.id.gesture_view).apply {
            ViewHelper.attach(this)
        }

        it.findViewById<View>(R.id.tab_title_container).isSelected = true
    }

    /**
     * Under NodesListActivity this returns RESULT_OK carrying extra_b_show_guide with the current
     * isShowGuide value and finishes; under other hosts the guide is only hidden.
     */
    private fun dismissGuide(
        it: HighlightConstraintLayout,
        view: View
    ) {
        it.setTag(R.id.highlight_tag,false)
        view.visibility = View.GONE
        (activity as? NodesListActivity)?.setResult(
            Activity.RESULT_OK, Intent().putExtra(
                "extra_b_show_guide", isShowGuide()
            )
        )
        (activity as? NodesListActivity)?.finish()
    }

    private fun openDataSourceActivity() {
        // The lookup is repeated when the cached fragment is missing or no longer added, for
        // example after the view was recreated.
        if (this.contentFragment?.isAdded != true) {
            val fragment = childFragmentManager.findFragmentById(R.id.content)
            if (fragment is NodesTabsFragment) {
                this.contentFragment = fragment
            }
        }

        val viewPager = contentFragment?.getViewPager()

        // Pages that are missing or not LocationsOrVipFragment become null, and their lists are
        // sent as null.
        val leftFragment = viewPager?.adapter?.instantiateItem(viewPager, 0) as? LocationsOrVipFragment
        val middleFragment = viewPager?.adapter?.instantiateItem(viewPager, 1) as? LocationsOrVipFragment
        // The adapter's page count, not the attached page views, decides whether a third page exists.
        val rightFragment = if ((viewPager?.adapter?.count ?: 0) > 2) {
            viewPager?.adapter?.instantiateItem(viewPager, 2) as? LocationsOrVipFragment
        } else {
            null
        }

        val leftList = flattenCountryNodes(
            leftFragment?.adapterItems
        )


        val middleList = flattenCountryNodes(
            middleFragment?.adapterItems
        )

        val rightList = flattenCountryNodes(
            rightFragment?.adapterItems
        )

        // Gson serializes a null list as the string "null", so every extra is present even for
        // absent pages.
        val json1 = Gson().toJson(leftList)
        val json2 = Gson().toJson(middleList)
        val json3 = Gson().toJson(rightList)

        // Extras 1 to 3 carry the left, middle and right page lists in that order.
        val intent = Intent(context,ActivityRouter.getNodeSearchActivityClass()).apply {
            putExtra("extra_s_datasource_fragment1", json1)
            putExtra("extra_s_datasource_fragment2", json2)
            putExtra("extra_s_datasource_fragment3", json3)
        }
        startActivityForResult(intent, REQUEST_CODE_DATASOURCE_FRAGMENT)
    }
}
