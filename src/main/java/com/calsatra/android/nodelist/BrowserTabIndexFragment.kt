/*
 * Shows the open browser tabs as a two-column grid, and switches the shared fragment container
 * between this index and each tab's BrowserHomeFragment. Two lists are kept in step, with tabs[i]
 * describing the page held in tabFragments[i], and currentTabIndex points into both.
 * addOrReplaceTab fills the lists from outside, while the adapter callback closes or opens
 * entries. Opening or showing a page hides this fragment through a back-stack transaction and
 * hands the page to PrivateBrowserActivity. Tabs may be added before the view exists; adapter
 * notifications are then skipped until onViewCreated builds the adapter.
 */
package com.calsatra.android.nodelist

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.github.shadowsocks.bg.BaseService
import com.calsatra.android.R
import com.calsatra.android.browser.BrowserTab
import com.calsatra.android.browser.TabsAdapter
import com.calsatra.android.serverrequest.ServiceStateListener
import com.calsatra.android.ui3.BrowserSettingActivity
import com.calsatra.android.ui3.PrivateBrowserActivity

class BrowserTabIndexFragment : Fragment(), ServiceStateListener {

    private var connectionState = BaseService.State.Idle

    private lateinit var recyclerViewTabs: RecyclerView
    private lateinit var tabsAdapter: TabsAdapter
    /**
     * Index of the active tab in both lists, or -1 when none is recorded; onBackPressed turns -1
     * into 0.
     */
    private var currentTabIndex: Int = -1
    private val tabs: MutableList<BrowserTab> = mutableListOf()
    /**
     * Must keep the same length and order as tabs, since one adapter position indexes both lists.
     */
    private val tabFragments: MutableList<BrowserHomeFragment> = mutableListOf()
    private lateinit var tvCount: TextView
    private var connectIcon: ImageView? = null
    private var closeAllContainer: ViewGroup? = null

    private fun openNewTab() {
        val newTabFragment = BrowserHomeFragment()
        (activity as? PrivateBrowserActivity)?.page = newTabFragment
        parentFragmentManager.beginTransaction()
            .add(R.id.fragmentContainer, newTabFragment)
            .hide(this)
            .addToBackStack(null)
            .commit()
    }

    /**
     * Adapter callback: "item" opens the page at position, "close" drops it from both lists and
     * from the fragment manager, and any other type is ignored.
     */
    private val handleTabAction: (Int, String) -> Unit = handleTabAction@{ position, type ->
        when (type) {
            "item" -> {
                showTab(position)
            }

            "close" -> {
                if (position < 0 || position >= tabs.size) return@handleTabAction
                val tab = tabs.removeAt(position)
                // If the closed tab was selected, selection moves to the tab just before it, now
                // at position - 1; closing the first tab leaves nothing selected.
                val closed = tab.isSelected
                if (closed) {
                    tabs.getOrNull(position - 1)?.apply {
                        isSelected = true
                        tabsAdapter.notifyItemChanged(position - 1)
                    }
                }
                parentFragmentManager.beginTransaction()
                    .remove(tabFragments[position])
                    .commit()
                tabFragments.removeAt(position)
                // Example with three tabs and current 2: closing 2 gives min(max(1, 0), 1) = 1,
                // while closing the only tab gives min(0, -1) = -1.
                if (position < currentTabIndex) {
                    currentTabIndex--
                } else if (position == currentTabIndex) {
                    currentTabIndex = minOf(maxOf(position - 1, 0), tabs.size - 1)
                }

                // 通知 adapter
                tabsAdapter.notifyItemRemoved(position)
                // 更新计数和按钮状态
                if (tabs.size == 0) {
                    // An empty count label is what onTabCountClick checks before it refuses to
                    // show a tab.
                    tvCount.text = ""
                } else {
                    tvCount.text = tabs.size.toString()
                }
                // The close-all container and its first child are enabled only while a tab
                // remains.
                closeAllContainer?.isEnabled = tabs.isNotEmpty()
                closeAllContainer?.getChildAt(0)?.isEnabled = tabs.isNotEmpty()
            }
        }
    }

    private fun onTabCountClick(view: View) {
        if (tvCount.text.isNotEmpty()) {
            showTab(currentTabIndex)
        }
    }

    private fun onAddTabClick(view: View) {
        openNewTab()
    }

    private fun onCloseAllClick(view: View) {
        // Clears every page, then opens a fresh one so a page is shown right after clearing.
        closeAllTabs()
        openNewTab()
    }

    private fun onSettingsClick(view: View) {
        startActivity(Intent(context, BrowserSettingActivity::class.java))
    }

    private fun onBackClick(view: View) {
        onBackPressed()
    }


    private fun onHomeClick(view: View) {
        (activity as? PrivateBrowserActivity)?.openPrivateBrowser()
    }


    private fun closeAllTabs() {
        // Removes every fragment in the parent manager except BrowserTabIndexFragment instances,
        // whether or not it was listed as a tab.
        val transaction = parentFragmentManager.beginTransaction()
        val fragments = parentFragmentManager.fragments
        for (f in fragments) {
            if (f !is BrowserTabIndexFragment) {
                transaction.remove(f)
                tabFragments.remove(f)
            }
        }
        // Runs the removals at once, so they finish before the add transaction from openNewTab is
        // queued.
        transaction.commitNowAllowingStateLoss()
        tabs.clear()
        tabsAdapter.notifyDataSetChanged()
    }

    private fun showTab(position: Int) {
        // Positions outside tabFragments, including -1, are ignored.
        if (position in tabFragments.indices) {
            val fragment = tabFragments[position]
            (activity as? PrivateBrowserActivity)?.page = fragment
            parentFragmentManager.beginTransaction()
                .show(fragment)
                .hide(this)
                .addToBackStack(null)
                .commit()

            // Refreshes the page's tab counter; at this point the show transaction above is only
            // scheduled, not yet run.
            fragment.updateTabCount()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.fragment_browser_tab_index, container, false)
    }

    private fun updateConnectionIcon() {
        if (connectionState == BaseService.State.Connected) {
            connectIcon?.setImageResource(R.drawable.ic_connected)
        } else {
            connectIcon?.setImageResource(R.drawable.ic_vpn_enable)
        }
    }

    override fun onResume() {
        super.onResume()
        // connectIcon is null until onViewCreated, so a state stored by onServiceStateChanged
        // before then is applied here.
        updateConnectionIcon()
    }

    override fun onServiceStateChanged(state: BaseService.State) {
        connectionState = state
        updateConnectionIcon()
    }

    /**
     * Takes a page and its tab description: a page not seen before is appended and made current,
     * while a known page has its tab replaced in place.
     */
    fun addOrReplaceTab(tab: BrowserTab, privateBrowserFragment: BrowserHomeFragment) {
        if (!tabFragments.contains(privateBrowserFragment)) {
            tabFragments.add(privateBrowserFragment)
            (if (this@BrowserTabIndexFragment::tabsAdapter.isInitialized) tabs.getOrNull(currentTabIndex) else null).apply {
                tabs.add(tab)
                Log.d(
                    "BrowserTabIndexFragment",
                    "BrowserTabIndexFragment,addTab,[tab]," + listOf(tab).toString()
                )
                if (this@BrowserTabIndexFragment::tabsAdapter.isInitialized) {
                    tabsAdapter.notifyItemInserted(tabs.indexOf(tab))
                    this?.apply {
                        isSelected = false
                        tabsAdapter.notifyItemChanged(tabs.indexOf(this))
                    }
                    // 更新标签计数
                    tvCount.text = tabs.size.toString()
                }
                // Example: with two tabs, adding a new page sets currentTabIndex to 2.
                currentTabIndex = tabs.indexOf(tab)
            }
        } else {
            // Known page: with pages [F0, F1] and current 0, passing F1 deselects tab 0, puts the
            // new tab at index 1 and sets current to 1.
            tabs.getOrNull(currentTabIndex).apply {
                this?.apply {
                    isSelected = false
                    if (this@BrowserTabIndexFragment::tabsAdapter.isInitialized) tabsAdapter.notifyItemChanged(currentTabIndex)
                }
                // 1. 先获得现有 index
                val indexinz = tabFragments.indexOf(privateBrowserFragment)
                // 2. 在 list 中直接替换
                tabs.removeAt(indexinz)
                tabs.add(indexinz, tab)
                // 3. 通知 Adapter 刷新这一项
                if (this@BrowserTabIndexFragment::tabsAdapter.isInitialized) tabsAdapter.notifyItemChanged(indexinz)
                currentTabIndex = indexinz
            }
        }
        // 添加标签后，重新评估是否显示关闭全部
        closeAllContainer?.isEnabled = tabs.isNotEmpty()
        closeAllContainer?.getChildAt(0)?.isEnabled = tabs.isNotEmpty()
    }

    /**
     * Empties both lists without removing any fragment from the manager.
     */
    fun clearTabs() {
        tabs.clear()
        tabFragments.clear()
        if (this::tabsAdapter.isInitialized) tabsAdapter.notifyDataSetChanged()
    }

    /**
     * With no tabs a new page is opened; otherwise the current tab is shown again, or the first
     * one if none is recorded.
     */
    override fun onBackPressed() {
        if (tabs.size == 0) {
            openNewTab()
        } else {
            if (currentTabIndex == -1) {
                currentTabIndex = 0
            }
            showTab(currentTabIndex)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // 设置 RecyclerView
        recyclerViewTabs = view.findViewById(R.id.recycler_view_tabs)
        // The adapter receives the tabs list and handleTabAction, so tabs added before the view
        // existed appear now.
        tabsAdapter = TabsAdapter(tabs, handleTabAction)
        Log.d(
            "BrowserTabIndexFragment",
            "BrowserTabIndexFragment,addTab,[tab]," + listOf(tabs.size)
                .toString()
        )
        recyclerViewTabs.adapter = tabsAdapter

        // 设置网格布局为每排2列
        recyclerViewTabs.layoutManager = GridLayoutManager(context, 2)

        // 标签计数
        tvCount = view.findViewById(R.id.tab_count)
        closeAllContainer = view.findViewById(R.id.iv_close_container)
        // Tapping this container does not close tabs; it goes back to the current tab through
        // onTabCountClick.
        closeAllContainer?.setOnClickListener(::onTabCountClick)
        tvCount.text = tabs.size.toString()

        // 添加标签按钮：打开新网页
        view.findViewById<View>(R.id.iv_add).setOnClickListener(::onAddTabClick)

        // 关闭全部标签
        view.findViewById<View>(R.id.iv_close_all).setOnClickListener(::onCloseAllClick)

        // 设置按钮
        view.findViewById<View>(R.id.iv_setting).setOnClickListener(::onSettingsClick)

        // 返回按钮
        view.findViewById<View>(R.id.btnBack).setOnClickListener(::onBackClick)

        // 主页按钮
        connectIcon = view.findViewById<ImageView>(R.id.iv_connect_icon)
        connectIcon?.setOnClickListener(::onHomeClick)
    }
}
