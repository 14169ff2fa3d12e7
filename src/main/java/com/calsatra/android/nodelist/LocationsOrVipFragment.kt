/*
 * Shows one tab's list of nodes, loaded through a presenter and drawn by NodeAdapter. When the
 * view is created it either restores a saved list and scroll position or asks the presenter for
 * data. It reads from cache when this tab's VIP state is unchanged, then goes to the network if
 * the cache load fails or is older than ten minutes. Results arrive in showNodeList, which
 * replaces or extends the shared nodes list and, on tab 0, records the first VIP node. LiveData
 * flags, preference key changes, page selection and returns from the upgrade screen trigger
 * redraws or reloads, and bindViews must run before any load because the result callbacks touch
 * the views directly.
 */
package com.calsatra.android.nodelist

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.mibelor.naos.ui.presenter.LocationsOrVipPresenter
import com.galtenor.kxqp.gs.util.KeyValueStore
import com.galtenor.kxqp.util.LogUtil
import com.github.shadowsocks.preference.DataStore
import com.ironsource.adapters.admob.R
import com.landerex.bean.AccNodeBean
import com.calsatra.android.ads5.StateConstants
import com.calsatra.android.agreement.LocationAndVipFragment
import com.calsatra.android.analytics3.Analytics
import com.calsatra.android.billing2.BillingManager
import com.calsatra.android.billing2.SkuDetailsUtil
import com.calsatra.android.extension.ClickThrottle
import com.calsatra.android.listener.ChangeListener
import com.calsatra.android.routing.ActivityRouter
import com.calsatra.android.store.DataStore2
import com.calsatra.android.tasks.ThreadUtils
import com.calsatra.android.utils2.PrefKeys
import com.calsatra.android.vip.VipPayFragment

class LocationsOrVipFragment : Fragment(), LocationsOrVipPresenter.NodesView, ChangeListener, View.OnClickListener {
    /**
     * Read from the "tabIndex" argument; tab 0 is the only tab that recomputes firstVipIndex, and
     * the adapter is told whether it is tab 0.
     */
    private var tabIndex = 0
    private var presenter: LocationsOrVipPresenter? = null
    /**
     * Read in showNodeList: when true, the adapter schedules a visibility check after its rows are
     * rebuilt; clearPendingRefresh resets it.
     */
    private var pendingRefresh = false
    private var loadingView: View? = null
    private var emptyView: View? = null
    private var retryView: View? = null
    /**
     * Zero marks a first-page load, so showNodeList clears nodes before adding; any other value
     * appends. Saved and restored with instance state.
     */
    private var pageOffset = 0

    protected lateinit var adapter: NodeAdapter
    private var dataObserver: Observer<Boolean>? = null
    protected lateinit var mRecyclerView: RecyclerView
    protected lateinit var mSwipeRefreshLayout: SwipeRefreshLayout
    protected lateinit var containerView: ViewGroup
    private var context: Context? = null
    private var activity: FragmentActivity? = null
    private var ctaView: View? = null
    private var contentView: View? = null
    private var titleView: TextView? = null
    private var upgradeText: TextView? = null
    /**
     * Kept so that onDestroyView can remove the same listener instance it added.
     */
    private var layoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    // 第一个VIP节点的索引
    private var firstVipIndex = -1

    /**
     * Accumulated rows handed whole to the adapter, saved as a parcelable list, and read by
     * FirstItemOffsetListener for the guide position.
     */
    protected val nodes: ArrayList<AccNodeBean> = ArrayList()

    /**
     * Each request asks for up to 999 nodes, so one request covers lists of that size.
     */
    private val pageSize = 999

    fun clearPendingRefresh() {
        pendingRefresh = false
    }

    /**
     * Resets the global dirty flag before redrawing every row, so the same change is not handled
     * again.
     */
    fun clearListDirtyAndNotify() {
        DataStore.listDirty = false
        adapter.notifyDataSetChanged()
    }

    /**
     * Applies list changes that were flagged while this page was hidden, then reloads if the VIP
     * state for this tab changed.
     */
    fun onPageSelected() {
        // 检查是否有延迟的数据变化
        if (LogUtil.isLoggingEnabled) {
            LogUtil.d("LocationsOrVipFragment", "v15,2,2023/4/18,onPageSelected,listDirt:${DataStore.listDirty}")
        }
        if (DataStore.listDirty) {
            clearListDirtyAndNotify()
        }

        reloadIfVipChanged()
    }

    /**
     * Uses the context cached in onAttach; the !! throws if this is called before attachment.
     */
    fun createPresenter(): LocationsOrVipPresenter {
        return LocationsOrVipPresenter(this, context!!)
    }

    override fun showNodeList(accNodeBeans: List<AccNodeBean>) {
        loadingView!!.visibility = View.GONE
        if (!isAdded) {
            return
        }
        if (accNodeBeans == null) {
            mSwipeRefreshLayout.isRefreshing = false
            emptyView!!.visibility = View.VISIBLE
            mRecyclerView.visibility = View.INVISIBLE
            return
        } else {
            mRecyclerView.visibility = View.VISIBLE
        }
        mSwipeRefreshLayout.isRefreshing = false

        // Offset 0 with 5 new nodes drops the 8 held before, so the adapter shows 5; later pages
        // append. The adapter is always rebuilt from the full list. An empty result keeps existing
        // rows and shows the empty view only when nothing is held.
        if (accNodeBeans.isNotEmpty()) {
            if (pageOffset == 0) {
                nodes.clear()
            }

            nodes.addAll(accNodeBeans)
            if (nodes.size == 0) {
                emptyView!!.visibility = View.VISIBLE
            } else {
                emptyView!!.visibility = View.INVISIBLE
            }

            // Once rows exist, the content panel and the add-locations button are hidden.
            hideEmptyState()

            adapter.clearItems()
            adapter.addItems(nodes)
            if (pendingRefresh) {
                adapter.scheduleVisibilityCheck()
            }
        } else if (nodes.isEmpty()) {
            emptyView!!.visibility = View.VISIBLE
            loadingView!!.visibility = View.GONE
        }

        // Pull-to-refresh is offered only when there are rows to refresh.
        mSwipeRefreshLayout.isEnabled = nodes.size > 0

        // 查找第一个VIP节点的索引
        if (tabIndex == 0 && nodes.isNotEmpty()) {
            firstVipIndex = -1
            for (i in nodes.indices) {
                if ((nodes[i].vip ?: 0) > 0) {
                    firstVipIndex = i
                    break
                }
            }
        }
    }

    override fun showSelectedNode(accNodeBean: AccNodeBean?) {
        // Matching uses AccNodeBean equality; a null or absent node redraws nothing.
        val index = nodes.indexOf(accNodeBean)
        if (index >= 0) {
            adapter.notifyItemChanged(index)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Runs for every result, including request 3 from the upgrade screen, so a purchase there
        // reloads the list.
        reloadIfVipChanged()
    }

    private fun reloadIfVipChanged() {
        val ctx = getContext() ?: return
        // Comparing to true treats a null answer as unchanged. Passing null to restoreOrLoad
        // forces the fresh-load path rather than a restore.
        if (DataStore2.isVipChanged(ctx, tabIndex) == true) {
            restoreOrLoad(null)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Cached so that later callbacks can reach the context and activity without another
        // lookup.
        this.context = context
        activity = getActivity()
    }

    override fun onClick(v: View) {
        when (v.id) {
            // The empty and retry views share one handler: it restarts from the first page with a
            // network load.
            R.id.empty_reload, R.id.retry -> {
                loadingView!!.visibility = View.VISIBLE
                emptyView!!.visibility = View.GONE
                pageOffset = 0
                loadPage()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val arguments = arguments
        if (arguments != null) {
            tabIndex = arguments.getInt("tabIndex", 0)
        }
        // The observers are tied to viewLifecycleOwner so they stop with the view; the DataStore2
        // listener is removed by hand in onDestroyView.
        dataObserver = Observer<Boolean> {
            onDataChanged(it)
        }
        DataStore.dataChanged.observe(
            this.viewLifecycleOwner,
            dataObserver!!
        )
        DataStore2.addListener(this)
        StateConstants.flagLiveData.observe(
            this.viewLifecycleOwner
        ) { aBoolean: Boolean -> this.onAdapterRefresh(aBoolean) }
        return inflater.inflate(2131558545, container, false)
    }

    /**
     * Undoes each registration made in onCreateView and bindViews so that callbacks no longer
     * reach a destroyed view.
     */
    override fun onDestroyView() {
        DataStore2.removeListener(this)
        layoutListener?.let { contentView?.viewTreeObserver?.removeOnGlobalLayoutListener(it) }
        layoutListener = null
        StateConstants.flagLiveData.removeObservers(this.viewLifecycleOwner)
        if (dataObserver != null) {
            DataStore.dataChanged.removeObserver(dataObserver!!)
        }
        super.onDestroyView()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelableArrayList("data", nodes)
        outState.putInt("pageOffset", pageOffset)
        // findFirstVisibleItemPosition returns -1 when no row is visible, so the value is clamped
        // to 0 before it is saved.
        outState.putInt("current", ((mRecyclerView.layoutManager as? LinearLayoutManager)?.findFirstVisibleItemPosition() ?: 0).coerceAtLeast(0))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The presenter outlives view recreation because the fragment instance survives, so it is
        // built only once.
        if (presenter == null) {
            presenter = createPresenter()
        }
        bindViews(view)
        bindListeners()

        loadingView!!.visibility = View.VISIBLE
        emptyView!!.visibility = View.GONE
        restoreOrLoad(savedInstanceState)
    }

    /**
     * With saved state, this restores rows or shows the empty view and makes no request. Without
     * saved state, it loads the first page, from cache when allowed.
     */
    protected fun restoreOrLoad(savedInstanceState: Bundle?) {
        emptyView!!.visibility = View.GONE
        if (savedInstanceState != null) {
            val restoredNodes = savedInstanceState.getParcelableArrayList<AccNodeBean>("data")
            pageOffset = savedInstanceState.getInt("pageOffset")

            if (restoredNodes != null && restoredNodes.isNotEmpty()) {
                showNodeList(restoredNodes)
                val current = savedInstanceState.getInt("current")
                // The scroll is restored after the rows are added, so the target position exists.
                mRecyclerView.scrollToPosition(current)
            } else {
                loadingView!!.visibility = View.GONE
                emptyView!!.visibility = View.VISIBLE
            }
            return
        }

        pageOffset = 0
        val ctx = getContext()
        // A null context gives true (cache). If the VIP state changed, the result is false and the
        // load goes straight to the network.
        val shouldLoadFromCache = !(ctx != null && DataStore2.isVipChanged(ctx, tabIndex) == true)
        loadPage(fromCache = shouldLoadFromCache) { success: Boolean ->
            onPageLoadResult(shouldLoadFromCache, success)
        }
    }

    /**
     * Exposes what the adapter currently displays, which may differ from nodes.
     */
    val adapterItems: List<AccNodeBean>
        get() = adapter.displayItems

    private fun bindViews(view: View) {
        mRecyclerView = view.findViewById(R.id.listView)
        containerView = view.findViewById(R.id.container)
        mSwipeRefreshLayout = view.findViewById(R.id.swipe_refresh)
        mSwipeRefreshLayout.isEnabled = false
        emptyView = view.findViewById(R.id.empty_reload)
        retryView = view.findViewById(R.id.retry)
        loadingView = view.findViewById(R.id.loading)
        val ctx = context
        // activity!! requires the fragment to be attached before its views are bound.
        adapter = NodeAdapter(
            ctx, activity!!, this, tabIndex,
            tabIndex == 0, canShowVipBanner()
        )
        mRecyclerView.adapter = adapter
        mRecyclerView.layoutManager = LinearLayoutManager(ctx)
        // The adapter is given the same layout manager the RecyclerView uses.
        adapter.setLayoutManager(
            mRecyclerView.layoutManager
        )
        adapter.trackVisibility = true

        contentView = view.findViewById(R.id.content)
        titleView = view.findViewById(R.id.next_region_title)
        upgradeText = view.findViewById(R.id.unlock_now_text)
        // The title text resource is chosen by tab: tab 0 gets one string, every other tab gets
        // the other.
        titleView?.text = getString(if (tabIndex == 0) 2131886785 else 2131887055)

        upgradeText?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                onUpgradeClick(view)
            }
        })

        // 内容高度变化后，更新下padding，增加空白高度
        layoutListener = ViewTreeObserver.OnGlobalLayoutListener { updateListPadding() }
        // Runs on every layout pass, so the padding follows any change in the parent's height.
        contentView?.viewTreeObserver?.addOnGlobalLayoutListener(layoutListener)

        ctaView = view.findViewById(R.id.add_more_locations)
        ctaView?.setOnClickListener { view1 ->
            onAddServerClick(view1)
        }
    }

    private fun onAddServerClick(v: View) {
        // Repeated taps within the throttle window are ignored, so the request screen opens only
        // once.
        if (ClickThrottle.isThrottled(v)) {
            return
        }
        startActivity(Intent(v.context, ActivityRouter.getRequestServersActivityClass()))
    }

    private fun onUpgradeClick(v: View) {
        val activity = getActivity()
        // VIP users renew with the currently selected SKU, and nothing happens if none is
        // selected. Other users open the VIP screen with request code 3, which onActivityResult
        // answers.
        if (DataStore2.isVipCheckPassed) {
            // VIP会员用户
            val selected = SkuDetailsUtil.getInstance().selectedDetails
            if (selected != null && activity != null) {
                Analytics.logEvent(activity, Analytics.vipRenewEvent())
                BillingManager.launchPurchase(activity, selected, "server_list_renew")
            }
        } else {
            // 普通用户
            Analytics.logEvent(context, Analytics.vipUpgradeEvent())
            activity?.let {
                val intent = VipPayFragment.createVipIntent(it)
                intent.putExtra("extra_s_vip_root", "server_list_upgrade")
                startActivityForResult(intent, 3)
            }
        }
    }

    private fun onDataChanged(changed: Boolean) {
        // dataChanged can fire before bindViews has run, so the guard avoids touching an
        // uninitialized adapter.
        if (::adapter.isInitialized) {
            adapter.notifyDataSetChanged()
        }
    }

    private fun onAdapterRefresh(refresh: Boolean) {
        // Only a true flag redraws the rows.
        if (refresh) {
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * The success flag decides whether pull-to-refresh is enabled. Network loads stop there. A
     * failed cache load falls back to the network, and a successful cache load is checked for age.
     */
    private fun onPageLoadResult(fromCache: Boolean, success: Boolean) {
        mSwipeRefreshLayout.setEnabled(success)
        if (!fromCache) {
            return
        }
        if (!success) {
            loadPage()
            return
        }
        // 未失败时，获取缓存后进行过期检测，设置刷新中变量会显示loading界面
        val ctx = context ?: return
        val application = DataStore2.getApplicationInstance()
        val packageName = ctx.packageName
        val spfSys = KeyValueStore.getInstance(application, packageName)
        // The key combines the new-user phase and the tab name, so each tab and phase keeps its
        // own last-fetch time.
        val key: String = "l_time_api_accnode_" + DataStore2.isNewUserPhase() + "_tab" + LocationsOrVipPresenter.tabName(tabIndex) + "_type0"
        val lastTime = spfSys.getLong(key, 0L)
        // With no stored time, lastTime is 0 and the delta is huge, so a refresh follows. A fetch
        // 11 minutes ago gives 660000 ms, which is more than 600000, so it also refreshes.
        val delta = System.currentTimeMillis() - lastTime
        if (delta > 10 * 60 * 1000) {
            // 10分钟后会刷新
            mSwipeRefreshLayout.isRefreshing = true
            loadPage()
        }
    }

    private fun bindListeners() {
        mSwipeRefreshLayout.setOnRefreshListener { onRefreshRequested() }
        retryView?.setOnClickListener(this)
        emptyView?.setOnClickListener(this)
    }

    private fun onRefreshRequested() {
        // A pull always restarts from the first page over the network.
        pageOffset = 0
        loadPage()
    }

    /**
     * Sets the list's bottom padding to the height of the content panel's parent, so the last rows
     * can scroll clear of that panel. If the parent is not a ViewGroup, the padding is 0.
     */
    private fun updateListPadding() {
        var height = 0

        val parent = contentView?.parent
        if (parent is ViewGroup) {
            height = parent.height
        }

        mRecyclerView.setPadding(
            mRecyclerView.paddingLeft, mRecyclerView.paddingTop,
            mRecyclerView.paddingRight, height
        )
    }


    private fun hideEmptyState() {
        contentView?.setVisibility(View.GONE)
        ctaView?.setVisibility(View.GONE)  // 隐藏添加位置按钮
    }

    protected fun loadPage(fromCache: Boolean = false, callback: ((Boolean) -> Unit)? = null) {
        // The cache flag and the callback are optional; the last two presenter arguments are
        // always false and null here.
        presenter?.getAppList(pageOffset, pageSize, tabIndex, fromCache, callback, false, null)
    }

    protected fun canShowVipBanner(): Boolean {
        // Always true here; the adapter receives it at construction.
        return true
    }

    override fun onKeyChanged(key: String) {
        // Only the three VIP-related keys matter; any other key is ignored. The UI work is posted
        // to the main thread.
        if (key != PrefKeys.PREF_PREMIUM
            && key != PrefKeys.PRO_VT_KEY
            && key != PrefKeys.APP_AUTORENEWING_KEY
        ) {
            return
        }
        // 主线程中更新UI
        ThreadUtils.runOnMain { onVipStateChanged(key) }
    }

    private fun onVipStateChanged(key: String) {
        // Every VIP-related key hides the empty state, but only PRO_VT_KEY reloads the list.
        hideEmptyState()
        // 仅在该键变化时重新加载列表
        if (key == PrefKeys.PRO_VT_KEY) {
            pageOffset = 0
            loadPage()
        }
    }

    /**
     * 引导显示UI
     */
    class FirstItemOffsetListener(private val fragment: LocationsOrVipFragment, private val guide: LocationAndVipFragment) : ViewTreeObserver.OnPreDrawListener {
        /**
         * Places the guide at the screen Y of row 0, or at 0 when row 0 is not laid out. When the
         * first node's trimmed ip is empty, the guide moves below the row: a row at y=300 with
         * height 120 gives 420. Returning true lets drawing continue.
         */
        override fun onPreDraw(): Boolean {
            val layoutManager = fragment.mRecyclerView.layoutManager
            val linearLayoutManager = layoutManager as? LinearLayoutManager
            val firstVisibleChild = linearLayoutManager?.findViewByPosition(0)
            // 第一项无法展示时，默认显示在顶部
            if (firstVisibleChild == null) {
                guide.showGuideAt(0f)
                return true
            }

            val location = IntArray(2)
            firstVisibleChild.getLocationOnScreen(location)
            val childAt = firstVisibleChild
            val firstNode = fragment.nodes.getOrNull(0)
            var offsetY = 0
            val ip = firstNode?.ip
            val src = if (ip != null) ip.trim() else null
            val ipLength = src?.length ?: 0
            if (ipLength == 0) {
                // 首项IP为空时，显示在首项下方
                offsetY = childAt.height
            }

            guide.showGuideAt(location[1] + offsetY.toFloat())
            return true
        }
    }

    companion object {
        /**
         * The tabIndex stored in the arguments is read back in onCreateView.
         */
        fun newInstance(tabIndex: Int): LocationsOrVipFragment {
            val args = Bundle()
            args.putInt("tabIndex", tabIndex)

            val fragment = LocationsOrVipFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
