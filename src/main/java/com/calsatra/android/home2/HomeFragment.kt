/*
 * Hosts a two-page ViewPager, with a MainFragment first and a ServerTabFragment second, tied to a
 * TabLayout whose tabs get custom icon views from TabPagerAdapter. Pages change on tab clicks, on
 * values from StateConstants.stateLiveData, and once from an "enter_page" intent extra read while
 * the view is created. The fragment registers with DataStore2 in onViewCreated and unregisters in
 * onDestroyView. Preference changes it hears refresh the tab title visibility. Activity results
 * are passed on to the first page.
 */
package com.calsatra.android.home2

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.galtenor.kxqp.util.GlobalConfig
import com.google.android.material.tabs.TabLayout
import com.landerex.ui.fragment.MainFragment
import com.calsatra.android.R
import com.calsatra.android.ads5.StateConstants
import com.calsatra.android.analytics3.Analytics
import com.calsatra.android.databinding.BaseTabBinding
import com.calsatra.android.extension.ClickThrottle
import com.calsatra.android.listener.ChangeListener
import com.calsatra.android.store.DataStore2
import com.calsatra.android.utils2.PrefKeys

class HomeFragment : Fragment(), ChangeListener {
    private var selectedPosition = 0
    /**
     * Null until onCreateView builds it, so the accessors below return null before then.
     */
    private var pagerAdapter: TabPagerAdapter? = null
    lateinit var binding: BaseTabBinding
    lateinit var rootView: View
    var viewPager: ViewPager? = null
        private set

    val currentPage: Int?
        get() = viewPager?.currentItem

    /**
     * Null before the adapter exists or if page 0 is not a MainFragment; forwardActivityResult
     * uses the same cast.
     */
    val mainFragment: MainFragment?
        get() = pagerAdapter?.getItem(0) as? MainFragment

    val tabIcon: ImageView?
        get() = pagerAdapter?.tabIcon

    /**
     * Holds a fixed page list built once in init, so getCount is always the number of fragments
     * added there.
     */
    inner class TabPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

        private val fragments = mutableListOf<Fragment>()
        var tabIcon: ImageView? = null
            private set
        private var tabTitle: TextView? = null

        init {
            // Reuses a MainFragment already attached to the child manager, such as one restored
            // after recreation, instead of adding a second instance.
            fragments.add(fm.fragments.firstOrNull { it is MainFragment } ?: MainFragment())
            fragments.add(ServerTabFragment())
        }

        override fun getCount(): Int {
            return fragments.size
        }

        /**
         * Out-of-range positions fall back to the first page rather than throwing.
         */
        override fun getItem(position: Int): Fragment {
            return if (position in fragments.indices) {
                fragments[position]
            } else {
                fragments[0]
            }
        }

        /**
         * Position 0 is titled home; any other position gets a title only if it equals
         * StateConstants.stateConnected or stateError, otherwise null.
         */
        override fun getPageTitle(position: Int): CharSequence? {
            return when (position) {
                0 -> getString(R.string.home)
                StateConstants.stateConnected -> getString(R.string.server2)
                StateConstants.stateError -> getString(R.string.profile)
                else -> null
            }

        }

        /**
         * Inflates item_tab with no parent and picks the icon by the same position rules as
         * getPageTitle, leaving positions that match none without an icon. The title starts
         * hidden, and each call overwrites the adapter's tabTitle, so after the loop it refers to
         * the last tab built.
         */
        fun createTabView(position: Int): View {
            val tabView = LayoutInflater.from(context).inflate(R.layout.item_tab, null)
            val tabTitle = tabView.findViewById<TextView>(R.id.tab_txt).also { this.tabTitle = it }
            tabTitle.isVisible = false

            val tabIcon = tabView.findViewById<ImageView>(R.id.tab_icon)
            if (position == 0) {
                tabIcon.setImageResource(R.drawable.home_ic_home)
            } else if (position == StateConstants.stateConnected) {
                tabIcon.setImageResource(R.drawable.home_ic_server2)
            } else if (position == StateConstants.stateError) {
                tabIcon.setImageResource(R.drawable.home_ic_profile)
            }
            return tabView
        }

        /**
         * Touches only the title view stored last, setting it visible when
         * GlobalConfig.isAutoConfigEnabled() is true.
         */
        fun updateTabVisibility() {
            tabTitle?.isVisible = GlobalConfig.isAutoConfigEnabled()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // Inflated without a parent and not attached; the fragment returns the root itself from
        // onCreateView.
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_main_radar, null, false)
        rootView = binding.root
        viewPager = binding.viewPager
        // Keeps up to two pages on each side alive, so every tab keeps its view while
        // switching.
        viewPager?.offscreenPageLimit = 2
        val tabLayout: TabLayout = binding.tabLayoutMain
        // Uses childFragmentManager so the page fragments are nested inside this fragment.
        pagerAdapter = TabPagerAdapter(childFragmentManager)
        viewPager?.adapter = pagerAdapter
        viewPager?.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageScrollStateChanged(state: Int) {
                // Once a swipe settles, sets the same item again without smooth scrolling.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    viewPager?.let { pager ->
                        val currentItem = pager.currentItem
                        viewPager?.setCurrentItem(currentItem, false)
                    }
                }
            }

            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                selectedPosition = position
            }
        })
        // setupWithViewPager builds the tabs from the adapter, so the custom views below must be
        // attached after this call.
        tabLayout.setupWithViewPager(viewPager)

        // 设置自定义 Tab 图标
        for (i in 0 until tabLayout.tabCount) {
            val tab = tabLayout.getTabAt(i)
            tab?.setCustomView(pagerAdapter!!.createTabView(i))
            // Taps that ClickThrottle reports as too fast are ignored; otherwise an analytics
            // event chosen by index is logged and the pager moves to that tab.
            tab?.customView?.setOnClickListener {
                if (!ClickThrottle.isFastClick(it)) {
                    if (i == 0) {
                        Analytics.logEvent(context, "home_tab")
                    } else if (i == StateConstants.stateConnected) {
                        Analytics.logEvent(context, "server_tab")
                    } else if (i == StateConstants.stateError) {
                        Analytics.logEvent(context, "profile_tab")
                    } else if (i == StateConstants.stateIdle) {
                        Analytics.logEvent(context, "tab")
                    }
                    viewPager?.currentItem = i
                }
            }
        }
        // Tied to the view lifecycle; negative values are ignored and any other value becomes the
        // current page.
        StateConstants.stateLiveData.observe(viewLifecycleOwner) { index ->
            if (index >= 0) {
                viewPager?.currentItem = index
            }
        }

        // Only these three values log a notification event and open page 1; a missing extra or any
        // other value leaves the default page.
        val enterPage = activity?.intent?.getStringExtra("enter_page")
        when (enterPage) {
            "stream", "game", "location" -> {
                Analytics.logEvent(context, "notification")
                viewPager?.currentItem = 1
            }
        }
        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Undoes the listener added in onViewCreated and the observer added in onCreateView.
        DataStore2.removeListener(this)
        StateConstants.stateLiveData.removeObservers(viewLifecycleOwner)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        DataStore2.addListener(this)
    }

    /**
     * Any other key is ignored.
     */
    override fun onKeyChanged(key: String) {
        if (key == PrefKeys.getEncodedKeyM() || key == "google_trial_offer") {
            pagerAdapter?.updateTabVisibility()
        }
    }

    fun forwardActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        (pagerAdapter?.getItem(0) as? MainFragment)?.dispatchActivityResult(requestCode, resultCode, data)
    }
}
