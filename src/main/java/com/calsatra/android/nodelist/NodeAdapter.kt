/*
 * Adapts a list of node beans for a RecyclerView, with group headers, children and single nodes,
 * and can filter the list by text. allItems holds the full data and displayItems holds the rows on
 * screen. addItems, clearItems, expandGroup, collapseGroup and the filter all change displayItems
 * and then send the matching notify call. getItemViewType picks a type from each bean's fields,
 * and getLayoutResId turns that type into a layout. When trackVisibility is on, a delayed task on
 * the main looper records which row positions have been on screen.
 */
package com.calsatra.android.nodelist

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.github.shadowsocks.preference.DataStore
import com.landerex.bean.AccNodeBean
import com.calsatra.android.R
import com.calsatra.android.extension.ClickThrottle
import com.calsatra.android.routing.ActivityRouter
import com.calsatra.android.store.DataStore2
import java.util.Locale

/**
 * mDataList becomes allItems and is kept as the same list, not copied, so later changes through
 * addItems or clearItems also reach the caller's list.
 */
class NodeAdapter(
    mContext: Context?,
    activity: FragmentActivity,
    fragment: LocationsOrVipFragment?,
    tabIndex: Int,
    isLocations: Boolean,
    needRankNum: Boolean,
    mDataList: MutableList<AccNodeBean> = ArrayList<AccNodeBean>(),
    isSearchMode: Boolean = false
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), Filterable {
    private var context: Context? = null
    private var activity: FragmentActivity? = null
    private var fragment: LocationsOrVipFragment? = null
    private val tabIndex: Int
    private val needRankNum: Boolean
    /**
     * Holds the full, unfiltered data. Code that reads or changes it locks on the list itself,
     * because the filter copies it from a worker thread.
     */
    protected var allItems: MutableList<AccNodeBean>
    /**
     * Starts as a copy of allItems. The filter replaces it with a new list, so expandGroup and
     * collapseGroup then work on the filtered rows.
     */
    var displayItems: MutableList<AccNodeBean>
        private set
    private val searchMode: Boolean
    private val isLocations: Boolean
    private var inflater: LayoutInflater? = null
    /**
     * When false, scheduleVisibilityCheck posts nothing and markVisibleItems records nothing.
     */
    var trackVisibility: Boolean = false
    private val handler: Handler
    private val scrollCheckTask: Runnable
    /**
     * Positions are added here and never removed, even after clearItems or a filter.
     */
    private val shownPositions: MutableSet<Int?> = HashSet<Int?>()
    /**
     * Must be set through setLayoutManager before visibility tracking can record anything.
     */
    private var layoutManager: RecyclerView.LayoutManager? = null

    init {
        this.searchMode = isSearchMode
        this.context = mContext
        this.activity = activity
        this.fragment = fragment
        this.tabIndex = tabIndex
        this.needRankNum = needRankNum
        this.allItems = mDataList
        this.displayItems = ArrayList<AccNodeBean>()
        this.displayItems.addAll(this.allItems)
        this.inflater = this.context?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // The Runnable is created once, so every delayed post runs this same task.
        this.scrollCheckTask = Runnable { this.markVisibleItems() }
        this.isLocations = isLocations
        // Bound to the main looper, so markVisibleItems runs on the UI thread, where reading the
        // layout manager is allowed.
        this.handler = Handler(Looper.getMainLooper())
    }

    private fun markVisibleItems() {
        // Only a LinearLayoutManager can report visible positions here; any other layout manager,
        // or none, skips the check.
        if (trackVisibility && layoutManager != null && layoutManager is LinearLayoutManager) {
            val first = (layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
            val last = (layoutManager as LinearLayoutManager).findLastCompletelyVisibleItemPosition()

            // The range starts at the first visible row and ends at the last fully visible one.
            // For example, first = 3 and last = 7 marks rows 3 to 7.
            for (i in first..last) {
                // This check drops negative indices, such as -1 when no row is
                // visible, and positions past the current list.
                if (i >= 0 && i < displayItems.size && !shownPositions.contains(i)) {
                    shownPositions.add(i)
                }
            }
        }
    }

    fun addItems(list: ArrayList<AccNodeBean>) {
        val oldSize = displayItems.size
        // The insert position is the old size of displayItems, where the new rows are appended.
        if (synchronized(allItems) { allItems.addAll(list) }) {
            val addList = ArrayList<AccNodeBean>()
            for (info in list) {
                addList.add(info)
            }

            displayItems.addAll(addList)
            notifyItemRangeInserted(oldSize, addList.size)
        }
    }

    /**
     * Both lists are emptied, and the whole list is redrawn.
     */
    fun clearItems() {
        synchronized(allItems) { allItems.clear() }
        displayItems.clear()
        notifyDataSetChanged()
    }

    override fun getFilter(): Filter {
        return NodeFilter()
    }

    override fun getItemViewType(position: Int): Int {
        //无数据显示控制支持
        if (displayItems.isEmpty()) {
            // Type 10 only shows up when getItemCount reports one row for an empty list, which
            // happens in search mode.
            return 10
        }
        // A blank or null ip marks a header bean. This check comes before the vip check, so such a
        // bean gets type 1 whatever its vip value.
        if (displayItems.get(position).ip?.trim().isNullOrEmpty()) {
            return 1
        }
        if ((displayItems.get(position).vip == 0) || (displayItems.get(position).vip == 1)) {
            // For vip 0 or 1, a country group gives 2, a country child gives 3 and anything else
            // gives 11. For example, vip 1 with isCountryChild gives 3.
            return if (displayItems.get(position).isCountryGroup) 2 else if (displayItems.get(position).isCountryChild) 3 else 11
        }
        if (displayItems.get(position).isCountryGroup) {
            return 4
        }
        if (displayItems.get(position).isSpecialGroup) {
            return 6
        }
        if (displayItems.get(position).isCountryChild) {
            return 5
        }
        if (displayItems.get(position).isSpecialChild) {
            return 7
        }
        // Falls through to the default type, 0, which getLayoutResId maps to item_node_default.
        return super.getItemViewType(position)
    }

    override fun getItemCount(): Int {
        if (searchMode) {
            // In search mode an empty result still reports one row, so the empty view is created
            // instead of a blank list.
            return if (displayItems.isEmpty()) 1 else displayItems.size
        }
        return displayItems.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // 处理无数据的情况
        if (viewType == 10) {
            val emptyView =
                inflater!!.inflate(R.layout.empty_nodelist_view, parent, false)
            // 设置点击事件，进行页面跳转
            val tvSeeMore = emptyView.findViewById<View>(R.id.empty_go_interconnection)
            // The listener is set on the view found inside the empty layout, if there is one, and
            // opens the request-servers screen through handleItemClick.
            tvSeeMore?.setOnClickListener(View.OnClickListener { v: View? ->
                handleItemClick(
                    parent,
                    v
                )
            })
            return EmptyViewHolder(emptyView)
        }


        val view = inflater!!.inflate(getLayoutResId(viewType), parent, false)
        // Tab 0 shows the name in white and the description in color_9_xxx. Other tabs swap the
        // two colours.
        if (tabIndex == 0) {
            val txtNodeName = view.findViewById<TextView?>(R.id.txtNodeName)
            txtNodeName?.setTextColor(
                ContextCompat.getColorStateList(
                    view.context,
                    R.color.white
                )
            )
            val txtNodeDesc = view.findViewById<TextView?>(R.id.txtNodeDesc)
            txtNodeDesc?.setTextColor(
                ContextCompat.getColorStateList(
                    view.context,
                    R.color.color_9_xxx
                )
            )
        } else {
            val txtNodeDesc = view.findViewById<TextView?>(R.id.txtNodeDesc)
            txtNodeDesc?.setTextColor(
                ContextCompat.getColorStateList(
                    view.context,
                    R.color.white
                )
            )
            val txtNodeName = view.findViewById<TextView?>(R.id.txtNodeName)
            txtNodeName?.setTextColor(
                ContextCompat.getColorStateList(
                    view.context,
                    R.color.color_9_xxx
                )
            )
        }
        // The top divider, if the layout has one, is tinted the same way on every tab.
        val topView = view.findViewById<View?>(R.id.top_line)
        topView?.setBackgroundTintList(
            ContextCompat.getColorStateList(
                view.context,
                R.color.color_9_xxx
            )
        )

        // EmptyViewHolder is returned only for type 10; every other type gets a NodeViewHolder.
        return NodeViewHolder(activity, this, view)
    }

    fun getLayoutResId(viewType: Int): Int {
        val rid: Int
        when (viewType) {
            1 -> rid = R.layout.item_header_expand__group
            4 -> rid = R.layout.item_header_expand_group
            2 -> rid = R.layout.item_continent_group
            5 -> rid = R.layout.item_child
            3 -> rid = R.layout.item_continent_child
            11 -> rid = R.layout.item_node
            6 -> rid = R.layout.item_special_group
            7 -> rid = R.layout.item_special_child
            else -> rid = R.layout.item_node_default
        }
        return rid
    }

    fun getActivity(): FragmentActivity? {
        return this.activity
    }

    /**
     * Looks for the first shown row whose id equals the given id, so a null id matches a bean with
     * a null id.
     */
    fun refreshItemById(id: String?) {
        var targetIndex = -1
        for (i in displayItems.indices) {
            if (displayItems.get(i).id == id) {
                targetIndex = i
                break
            }
        }
        if (targetIndex >= 0) {
            notifyItemChanged(targetIndex)
        } else {
            // When the id is not among the shown rows, no row is notified and DataStore.listDirty = true
            // is called instead.
            DataStore.listDirty = true
        }
    }

    /**
     * EmptyViewHolder rows are skipped, since they have nothing to bind.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is NodeViewHolder) {
            val item: AccNodeBean = displayItems.get(position)
            holder.bind(this.isLocations, item)
        }
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        // The base implementation calls the two-argument onBindViewHolder, which binds the item,
        // and the call below binds it again.
        super.onBindViewHolder(holder, position, payloads)
        if (holder is NodeViewHolder) {
            val item: AccNodeBean = displayItems.get(position)
            holder.bind(this.isLocations, item)
        }
    }

    private inner class NodeFilter : Filter() {
        override fun performFiltering(charSequence: CharSequence): FilterResults {
            // The query and the titles are both lowercased with the default locale, so matching
            // ignores case.
            val charString = charSequence.toString().lowercase(Locale.getDefault())
            val filterResults = FilterResults()
            val dataSourceList: MutableList<AccNodeBean> = allItems.size.let {
                ArrayList<AccNodeBean>(
                    it
                )
            }
            var cityHeader: AccNodeBean? = null
            var specialHeader: AccNodeBean? = null
            var faHeader: AccNodeBean? = null
            // Filter runs performFiltering on a worker thread, so it reads a copy taken under the
            // lock rather than allItems itself.
            val sourceItems = synchronized(allItems) { ArrayList<AccNodeBean>(allItems) }
            for (i in sourceItems.indices) {
                val data = sourceItems.get(i)
                val isBook = data.ip?.trim().isNullOrEmpty()
                val isVipNode = data.vip == 1

                if (!TextUtils.isEmpty(charString)) {
                    // Nodes, and headers with vip 1, are kept only if the title or subtitle
                    // contains the query. Other headers are always kept. For example, with the
                    // query "to", a node titled "Tokyo" is kept.
                    if ((!isBook || isVipNode) && !(data.getTitle(getActivity()!!).lowercase(Locale.getDefault())
                            .contains(charString)) && !(data.getSubTitle(getActivity()!!).lowercase(Locale.getDefault())
                            .contains(charString))
                    ) {
                        // 标题和副标题都不匹配时跳过
                        continue
                    }
                    // A header becomes the current header for its tab (0, 1 or any other value),
                    // and its filterCount is reset. filterCount is written on the shared bean
                    // itself, so the count in allItems changes too.
                    if (isBook) {
                        when (data.tabIndex) {
                            0 -> {
                                cityHeader = data
                                cityHeader.filterCount = 0
                            }

                            1 -> {
                                specialHeader = data
                                specialHeader.filterCount = 0
                            }

                            else -> {
                                faHeader = data
                                faHeader.filterCount = 0
                            }
                        }
                    } else {
                        // Each kept node adds one to the current header of its tab, if that tab
                        // has a header yet.
                        when (data.tabIndex) {
                            0 ->
                                if (cityHeader != null) {
                                    cityHeader.filterCount = cityHeader.filterCount + 1
                                }

                            1 ->
                                if (specialHeader != null) {
                                    specialHeader.filterCount =
                                        specialHeader.filterCount + 1
                                }

                            else ->
                                if (faHeader != null) {
                                    faHeader.filterCount = faHeader.filterCount + 1
                                }
                        }
                    }
                    dataSourceList.add(data)
                }
            }

            // 如果这个大组里面没有节点, 就移除这个大组
            if (cityHeader != null && cityHeader.filterCount == 0) {
                dataSourceList.remove(cityHeader)
            }
            if (specialHeader != null && specialHeader.filterCount == 0) {
                dataSourceList.remove(specialHeader)
            }
            if (faHeader != null && faHeader.filterCount == 0) {
                dataSourceList.remove(faHeader)
            }


            // The keyword is saved only when the search found at least one row.
            if (!dataSourceList.isEmpty()) {
                DataStore2.saveSearchKeyword(getActivity()!!, charString)
            }

            filterResults.values = dataSourceList
            filterResults.count = dataSourceList.size
            return filterResults
        }

        override fun publishResults(charSequence: CharSequence, filterResults: FilterResults) {
            if (filterResults.values != null) {
                // publishResults runs on the UI thread, so displayItems is replaced there, and the
                // full redraw covers any change in size.
                displayItems = (filterResults.values as List<AccNodeBean>).toMutableList()
                notifyDataSetChanged()
            }
        }
    }

    // 国家组：展开
    fun expandGroup(groupItem: AccNodeBean) {
        // indexOf matches by equality, so the first equal bean is expanded. For example, a group
        // at index 2 with 4 children inserts rows 3 to 6.
        val index = displayItems.indexOf(groupItem)
        if (index >= 0) {
            val children = groupItem.countryChild
            if (children != null) {
                displayItems.addAll(index + 1, children)
                notifyItemRangeInserted(index + 1, children.size)
            }
        }
    }

    // 国家组：收起
    fun collapseGroup(groupItem: AccNodeBean) {
        // removeAll takes out every equal child bean anywhere in the list. The notify call assumes
        // the children sit just after the group, where expandGroup puts them.
        val index = displayItems.indexOf(groupItem)
        if (index >= 0) {
            val children = groupItem.countryChild
            if (children != null) {
                displayItems.removeAll(children)
                notifyItemRangeRemoved(index + 1, children.size)
            }
        }
    }

    fun scheduleVisibilityCheck() {
        if (!trackVisibility) return
        // Each call posts one more run of the task, 3 seconds later.
        handler.postDelayed(scrollCheckTask, VISIBILITY_DELAY_MS)
    }

    fun setLayoutManager(lm: RecyclerView.LayoutManager?) {
        this.layoutManager = lm
    }

    class EmptyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    companion object {

        /**
         * Delay in milliseconds before the visible rows are recorded.
         */
        private const val VISIBILITY_DELAY_MS: Long = 3000
        private fun handleItemClick(parent: ViewGroup, view: View?) {
            // Fast repeated clicks, as judged by ClickThrottle, are ignored.
            if (ClickThrottle.isFastClick(view!!)) {
                return
            }
            // If the parent's context is not an Activity, nothing is started.
            val activity = parent.context as? Activity
            if (activity != null) {
                activity.startActivity(
                    Intent(
                        parent.context,
                        ActivityRouter.getRequestServersActivityClass()
                    )
                )
            }
        }
    }
}
