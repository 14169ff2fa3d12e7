/*
 * Hosts a three-tab pager of LocationsOrVipFragment pages, one per title resource, with custom tab
 * views and per-tab analytics. onAttach creates the presenter, and onCreateView registers with
 * DataStore2 for key changes. onViewCreated finds the views, builds the tabs through initState and
 * setupTabs, then picks the starting page from the activity's enter_page extra. currentFragment
 * tracks the selected page: each page change clears the pending refresh of the page being left,
 * then calls onPageSelected on the new one. The DataStore2 listener is removed in onDestroyView,
 * pairing with its registration in onCreateView.
 */
package com.calsatra.android.nodelist

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.google.android.material.progressindicator.CircularProgressIndicator
import com.google.android.material.tabs.TabLayout
import com.ironsource.adapters.admob.R
import com.landerex.presenter.LocationAndVipPresenter
import com.calsatra.android.analytics3.Analytics
import com.calsatra.android.extension.ClickThrottle
import com.calsatra.android.listener.ChangeListener
import com.calsatra.android.pager.TabPagerAdapter
import com.calsatra.android.store.DataStore2
import com.calsatra.android.tasks.ThreadUtils
import com.calsatra.android.ui.activity.NodesListActivity
import com.calsatra.android.utils2.PrefKeys

class NodesTabsFragment : Fragment(), View.OnClickListener, LocationAndVipPresenter.LocationAndVipView, ChangeListener {
    private var tabLayout: TabLayout? = null
    private var firstTabView: View? = null
    private var secondTabView: View? = null
    private var viewPager: ViewPager? = null
    private var progressBar: CircularProgressIndicator? = null
    private var loadingView: View? = null
    private var presenter: LocationAndVipPresenter? = null
    private var pagerAdapter: TabPagerAdapter? = null
    private var currentFragment: Fragment? = null
    private var savedState = false

    /**
     * Title string resources in tab order. Index 0, 1 and 2 are the location, stream and game
     * pages that trackTab and the enter_page and tab extras use.
     */
    val titles: List<Int> by lazy {
        listOf(2131887616, 2131887617, 2131887614)
    }

    private val icons: List<Int> by lazy {
        listOf(2131231617, 2131231669, 2131231644)
    }

    override fun onAttach(context: Context) {
        // The presenter is created before super.onAttach, so it exists before any later lifecycle
        // callback runs.
        presenter = LocationAndVipPresenter(this)
        super.onAttach(context)
    }

    fun getViewPager(): ViewPager? {
        return viewPager
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        DataStore2.addListener(this)
        // Inflating with a null parent means the root's layout attributes are not turned into
        // layout parameters for a container.
        return LayoutInflater.from(getContext()).inflate(2131558547, null)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        savedState = true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews(view)
        initState()
        // This runs after setupTabs, so an enter_page choice overrides the page picked from the
        // tab extra there. Any other value leaves the page unchanged.
        activity?.intent?.getStringExtra("enter_page")?.let { pageName ->
            when (pageName) {
                "stream" -> viewPager?.currentItem = 1
                "game" -> viewPager?.currentItem = 2
                "location" -> viewPager?.currentItem = 0
            }
        }
    }

    override fun onDestroyView() {
        DataStore2.removeListener(this)
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onClick(v: View) {}
    /**
     * Only the key returned by PrefKeys.getEncodedKeyM() triggers work, a task posted 500 ms
     * later. All other keys are ignored.
     */
    override fun onKeyChanged(key: String) {
        val prefKeyM: String = PrefKeys.getEncodedKeyM()
        if (key == prefKeyM) {
            ThreadUtils.postDelayed(Runnable { activity }, 500L)
        }
    }

    private fun initState() {
        // loadingView must have been found by bindViews. The !! throws if the layout has no view
        // with that id.
        loadingView!!.visibility = View.GONE
        hideProgress()
        showTabs(titles)
    }

    private fun bindViews(view: View) {
        viewPager = view.findViewById(2131363907)
        tabLayout = view.findViewById(2131363619)
        firstTabView = view.findViewById(2131363897)
        secondTabView = view.findViewById(2131363898)
        progressBar = view.findViewById(R.id.progress_bar)
        loadingView = view.findViewById(2131363840)
    }

    fun hideProgress() {
        if (progressBar != null) {
            progressBar!!.visibility = View.GONE
        }
    }

    fun showTabs(dats: List<Int>) {
        setupTabs(dats)
    }

    private fun setupTabs(categoryList: List<Int>) {
        // One LocationsOrVipFragment is built per title, passing its index, so page i and title i
        // always match.
        val titles: MutableList<String> = ArrayList<String>()
        val fragments: MutableList<Fragment> = ArrayList<Fragment>()
        for (i in categoryList.indices) {
            val category = categoryList.get(i)
            fragments.add(LocationsOrVipFragment.newInstance(i))
            titles.add(getString(category))
        }
        // With an empty list, currentFragment stays null, which refreshCurrentFragment checks for.
        if (!titles.isEmpty()) {
            currentFragment = fragments.get(0)
        }

        pagerAdapter = TabPagerAdapter(childFragmentManager, fragments, titles, context)
        viewPager!!.setAdapter(pagerAdapter)
        // With three fragments the limit is 2, so every other page stays alive and none is
        // destroyed while swiping between them.
        viewPager!!.offscreenPageLimit = fragments.size - 1
        tabLayout!!.setupWithViewPager(viewPager)
        // setupWithViewPager creates one tab per adapter page, so the tab count here matches
        // fragments.size.
        for (i in 0..<tabLayout!!.getTabCount()) {
            val tab = tabLayout!!.getTabAt(i)
            if (tab != null) {
                tab.setCustomView(2131558630)
                if (tab.customView != null) {
                    val itemBox = tab.customView!!.findViewById<View?>(com.mbridge.msdk.R.id.item)
                    if (itemBox is TextView) {
                        val item = itemBox as TextView
                        item.setText(titles.get(i))
                        // The VIP tab is found by its displayed text being exactly VIP. That tab
                        // gets the fixed text color and shows the flag view, and every other tab
                        // hides the flag.
                        val vip = item.getText() == "VIP"
                        if (vip) {
                            item.setTextColor(Color.parseColor("#FFFFB72B"))
                        }
                        if (tab.customView != null) {
                            val ivFlag = tab.customView!!.findViewById<View?>(2131362339)
                            if (ivFlag != null) {
                                ivFlag.visibility = if (vip) View.VISIBLE else View.GONE
                            }
                        }
                    }
                }
                // Clicks on the custom view go to onTabClicked, which moves the pager to index i
                // unless ClickThrottle rejects the tap.
                if (tab.customView != null) tab.customView!!.setOnClickListener { v -> this.onTabClicked(i, v) }
            }
        }
        viewPager!!.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                // Order matters: refreshCurrentFragment acts on the page being left before
                // currentFragment is switched to the new one.
                refreshCurrentFragment()
                currentFragment = pagerAdapter!!.getItem(position)
                if (currentFragment is LocationsOrVipFragment) {
                    val fragment = currentFragment as LocationsOrVipFragment
                    fragment.onPageSelected()
                }
                // The side views change only inside NodesListActivity: firstTabView shows on page
                // 2 and secondTabView on page 0, so page 1 hides both.
                if (activity is NodesListActivity) {
                    if (firstTabView != null) {
                        firstTabView!!.visibility = if (position == 2) View.VISIBLE else View.INVISIBLE
                    }
                    if (secondTabView != null) {
                        secondTabView!!.visibility = if (position == 0) View.VISIBLE else View.INVISIBLE
                    }
                }
                trackTab(position)
            }
        })

        // The listener is already attached, so choosing page 1 or 2 fires onPageSelected and
        // tracks that tab. Page 0 is already current and fires no change, so it is tracked
        // directly.
        if (getActivity() is NodesListActivity) {
            val nodesListActivity = getActivity() as NodesListActivity
            val tab = nodesListActivity.getIntent().getStringExtra("tab")
            if ("stream" == tab) {
                viewPager!!.setCurrentItem(1)
            } else if ("game" == tab) {
                viewPager!!.setCurrentItem(2)
            } else {
                trackTab(0)
            }
        }
    }

    /**
     * An index outside 0 to 2 logs nothing.
     */
    private fun trackTab(index: Int) {
        when (index) {
            0 -> Analytics.logEvent(DataStore2.getApplicationInstance(), Analytics.getLocationTabEvent())
            1 -> Analytics.logEvent(DataStore2.getApplicationInstance(), Analytics.getStreamTabEvent())
            2 -> Analytics.logEvent(DataStore2.getApplicationInstance(), Analytics.getGameTabEvent())
        }
    }

    private fun onTabClicked(index: Int, view: View) {
        if (ClickThrottle.isThrottled(view)) return
        if (viewPager != null) {
            viewPager!!.setCurrentItem(index)
        }
    }

    /**
     * The cast assumes every page is a LocationsOrVipFragment, which holds because setupTabs
     * creates only those.
     */
    fun refreshCurrentFragment() {
        if (currentFragment != null) {
            (currentFragment as LocationsOrVipFragment).clearPendingRefresh()
        }
    }
}
