/*
 * Shows a tabbed pager of LocationsOrVipFragment pages whose tab header is restyled when
 * AbTestConfig.isAlternativeUi() is true or when the host activity is MainActivity. When the view
 * is created, bindViews caches the views and adjusts the tab bar layout. initTabs then hides the
 * retry and progress views and passes the title list to setupTabs through showCategories.
 * setupTabs builds one page per title, links the TabLayout to the ViewPager, puts a custom view on
 * each tab and registers a page listener that tracks currentFragment. Every step after bindViews
 * dereferences the cached views with !!, so bindViews must run first.
 */
package com.calsatra.android.ui.fragment

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.calsatra.android.AppContext
import com.calsatra.android.R
import com.calsatra.android.pager.TabPagerAdapter as TabsPagerAdapter
import com.calsatra.android.base.BaseFragment
import com.calsatra.android.common.AbTestConfig
import androidx.core.content.ContextCompat as ContextColors
import com.calsatra.android.presenter.LocationAndVipPresenter
import com.calsatra.android.ui.activity.LocationAndVipActivity
import com.calsatra.android.ui.activity.AppMainActivity as MainActivity
import android.widget.ProgressBar as ProgressWheel
import com.calsatra.android.nodelist.LocationsOrVipFragment

class LocationAndVipFragment : BaseFragment(), View.OnClickListener, LocationAndVipPresenter.LocationAndVipView {
    private var tabLayout: TabLayout? = null
    private var firstDivider: View? = null
    private var secondDivider: View? = null
    var pager: ViewPager? = null
        private set
    private var progressWheel: ProgressWheel? = null
    private var tryView: View? = null
    private var pagerAdapter: TabsPagerAdapter? = null
    /**
     * Holds the page treated as current; setupTabs sets it to page 0 and onPageSelected replaces
     * it, and refreshCurrentFragment reads it.
     */
    private var currentFragment: Fragment? = null
    /**
     * Lazily picked once per instance; setupTabs labels tab i with titles[i], so its order must
     * match icons and the list given to setupTabs.
     */
    val titles: List<Int> by lazy {
        if (AbTestConfig.isAlternativeUi()) {
            listOf(R.string.tab_locations, R.string.social_a_stream, R.string.games)
        } else {
            listOf(R.string.tab_locations, R.string.tab_stream, R.string.tab_games)
        }
    }
    /**
     * Read by tab position only in the alternative UI; it has three entries for three titles, so a
     * fourth title would throw at icons[i].
     */
    val icons: List<Int> by lazy {
        listOf(
            R.drawable.icon_all_locations,
            R.drawable.icon_social_a_stream,
            R.drawable.icon_games
        )
    }

    // LocationAndVipView
    fun showCategories(dats: List<Int>) {
        // Each call builds a new adapter and adds another page change listener to the same pager.
        setupTabs(dats)
    }

    override fun onAttach(context: Context) {
        // The presenter gets this view before super.onAttach; no reference to it is kept here.
        LocationAndVipPresenter(this)
        super.onAttach(context)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated with a null parent and without the container, so the root's XML layout params
        // are not resolved against a parent.
        val view = LayoutInflater.from(context).inflate(R.layout.frg_locations_and_vip, null)
        return view
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews(view)
        initTabs()
    }

    private fun initTabs() {
        // Needs bindViews to have run; throws if the layout has no tv_try view.
        tryView!!.visibility = View.GONE
        hideProgressWheel()
        showCategories(titles)
    }

    private fun bindViews(view: View) {
        pager = view.findViewById(R.id.viewPager)
        tabLayout = view.findViewById(R.id.tabs)
        if (activity is MainActivity) {
            tabLayout?.setBackgroundResource(R.color.transparent)
            val layoutParams = tabLayout?.layoutParams
            // The 38dp dimension is truncated to whole pixels by toInt.
            layoutParams?.height = resources.getDimension(R.dimen.dph_38).toInt()
            tabLayout?.layoutParams = layoutParams
            if (layoutParams is RelativeLayout.LayoutParams) {
                // Changes the same params object already set on tabLayout.
                layoutParams.bottomMargin = 0
            }
            view.findViewById<View>(R.id.ll_home_nodes_top).visibility = View.VISIBLE
        }
        // When the host is MainActivity and the alternative UI is on, both blocks run, and this
        // one also zeroes the side and top margins.
        if (AbTestConfig.isAlternativeUi()) {
            tabLayout?.setBackgroundResource(R.color.transparent)
            val layoutParams = tabLayout?.layoutParams
            layoutParams?.height = resources.getDimension(R.dimen.dph_38).toInt()
            tabLayout?.layoutParams = layoutParams
            if (layoutParams is RelativeLayout.LayoutParams) {
                layoutParams.bottomMargin = 0
                layoutParams.rightMargin = 0
                layoutParams.leftMargin = 0
                layoutParams.topMargin = 0
            }
        }
        firstDivider = view.findViewById(R.id.v_tab_divider1)
        secondDivider = view.findViewById(R.id.v_tab_divider2)
        progressWheel = view.findViewById(R.id.progress_bar)
        tryView = view.findViewById(R.id.tv_try)
    }

    /**
     * For three titles, pages newInstance(0), (1) and (2) are built and offscreenPageLimit is 2,
     * so all pages stay alive; for an empty list the limit is -1, which ViewPager raises to its
     * minimum of 1.
     */
    private fun setupTabs(list: List<Int>) {
        val tabTitles = ArrayList<String>()

        val fragments = ArrayList<Fragment>()
        var locationsFragment: LocationsOrVipFragment?

        for (i in list.indices) {
            // Only the position is passed to the page, not the title resource.
            locationsFragment = LocationsOrVipFragment.newInstance(i)
            fragments.add(locationsFragment)
            tabTitles.add(getString(list[i]))
        }
        if (tabTitles.isNotEmpty()) {
            currentFragment = fragments[0]
        }
        pagerAdapter = TabsPagerAdapter(childFragmentManager, fragments, tabTitles, context)
        pager!!.adapter = pagerAdapter
        pager!!.offscreenPageLimit = fragments.size - 1
        // Builds the tabs from the adapter, so tabCount equals fragments.size before the custom
        // views are put on.
        tabLayout!!.setupWithViewPager(pager)
        if (AbTestConfig.isAlternativeUi()) {
            tabLayout!!.setBackgroundColor(ContextColors.getColor(AppContext.getApp(), R.color.color_15CEA9))
            tabLayout!!.setTabMode(TabLayout.MODE_SCROLLABLE)
            tabLayout!!.setTabGravity(TabLayout.GRAVITY_CENTER)
            // Only the alternative UI restyles tabs on selection; tab 0 is already selected here,
            // so the loop below styles it by hand with the same sizes.
            tabLayout!!.addOnTabSelectedListener(TabStyleListener())
        }
        for (i in 0 until tabLayout!!.tabCount) {
            val tab = tabLayout!!.getTabAt(i)
            if (tab != null) {
                if (AbTestConfig.isAlternativeUi()) {
                    tab.setCustomView(R.layout.location_and_vip_tab_item_dz)
                } else {
                    tab.setCustomView(R.layout.location_and_vip_tab_item)
                }

                if (tab.customView != null) {
                    val txt = tab.customView!!.findViewById<View>(R.id.item)
                    if (txt is TextView) {
                        // Labels come from titles, not from list; they agree because initTabs, the
                        // only caller, passes titles.
                        txt.setText(titles[i])

                        if (AbTestConfig.isAlternativeUi()) {
                            if (i == 0) {
                                txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                                txt.setTypeface(null, Typeface.BOLD)
                            } else {
                                txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
                                txt.setTypeface(null, Typeface.NORMAL)
                            }
                            txt.setCompoundDrawablesRelativeWithIntrinsicBounds(icons[i], 0, 0, 0)
                        }

                        // The MainActivity host takes priority over the alternative UI; hiding
                        // secondDivider on each pass has the same effect each time.
                        if (activity is MainActivity) {
                            txt.setTextColor(ContextColors.getColorStateList(txt.context, R.color.tab_color_locations_home))
                            txt.setBackgroundResource(R.color.transparent)

                            val vh = tab.customView!!.findViewById<View>(R.id.v_home_indicator)
                            vh.visibility = View.VISIBLE

                            secondDivider!!.visibility = View.GONE
                        } else if (AbTestConfig.isAlternativeUi()) {
                            txt.setBackgroundResource(R.color.transparent)

                            val vh = tab.customView!!.findViewById<View>(R.id.v_home_indicator)
                            vh.visibility = View.VISIBLE
                        }
                    }
                }
            }
        }

        pager!!.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageSelected(position: Int) {
                // Clears the pending refresh on the outgoing page before currentFragment is moved
                // to the new one.
                refreshCurrentFragment()

                currentFragment = pagerAdapter!!.getItem(position)

                if (currentFragment is LocationsOrVipFragment) {
                    (currentFragment as LocationsOrVipFragment).onPageSelected()
                }

                if (activity is LocationAndVipActivity) {
                    // Position 0 shows only the second divider, position 2 only the first, and
                    // position 1 hides both; only a LocationAndVipActivity host does this.
                    firstDivider!!.visibility = if (position == 2) View.VISIBLE else View.INVISIBLE
                    secondDivider!!.visibility = if (position == 0) View.VISIBLE else View.INVISIBLE
                }
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })

        if (activity is LocationAndVipActivity) {
            // An extra of "stream" opens tab 1 and "game" opens tab 2; null or any other value
            // stays on tab 0. The listener is already registered, so the switch runs the same
            // selection and divider logic.
            val to = (activity as LocationAndVipActivity).intent.getStringExtra("tab")
            if ("stream" == to) {
                pager!!.currentItem = 1
            } else if ("game" == to) {
                pager!!.currentItem = 2
            }
        }
    }

    fun refreshCurrentFragment() {
        // The cast assumes a LocationsOrVipFragment, which is the only type setupTabs stores.
        if (currentFragment != null) {
            (currentFragment as LocationsOrVipFragment).clearPendingRefresh()
        }
    }

    fun hideProgressWheel() {
        // Needs bindViews to have run first, like the other cached views.
        progressWheel!!.visibility = View.GONE
    }

    override fun onClick(v: View) {
    }

    // Enlarges and bolds the label of the selected tab, shrinks it back when unselected
    private class TabStyleListener : TabLayout.OnTabSelectedListener {
        /**
         * Reselecting a tab leaves its style as it is.
         */
        override fun onTabReselected(tab: TabLayout.Tab?) {

        }

        /**
         * Uses 14sp bold, the same values setupTabs gives tab 0 at start.
         */
        override fun onTabSelected(tab: TabLayout.Tab?) {
            val txt = tab?.customView?.findViewById<View>(R.id.item)
            txt?.let {
                if (it is TextView) {
                    it.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                }
            }
            txt?.let {
                if (it is TextView) {
                    it.setTypeface(null, Typeface.BOLD)
                }
            }
        }

        /**
         * Resets to the 12sp normal style that setupTabs gives every tab except tab 0.
         */
        override fun onTabUnselected(tab: TabLayout.Tab?) {
            val txt = tab?.customView?.findViewById<View>(R.id.item)
            txt?.let {
                if (it is TextView) {
                    it.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
                }
            }
            txt?.let {
                if (it is TextView) {
                    it.setTypeface(null, Typeface.NORMAL)
                }
            }
        }
    }
}
