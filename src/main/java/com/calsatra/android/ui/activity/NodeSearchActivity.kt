/*
 * Shows a searchable list of nodes built from three JSON lists passed in the launch intent.
 * onCreate decodes the lists with Gson, joins them, replaces each country group with its child
 * nodes, and gives the flat list to a NodeAdapter whose filter is rerun on every edit of the
 * search field. When the field is empty, the saved search history from DataStore2 is shown, or the
 * empty view if there is none. Typed text hides both panels after a short delay. Click handlers
 * receive the activity and the clicked view, and most of them first check ClickThrottle.
 */
package com.calsatra.android.ui.activity

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.landerex.bean.AccNodeBean
import com.calsatra.android.R
import com.calsatra.android.extension.ClickThrottle
import com.calsatra.android.nodelist.NodeAdapter
import com.calsatra.android.nodelist.SearchHistoryAdapter
import com.calsatra.android.routing.ActivityRouter
import com.calsatra.android.store.DataStore2
import com.calsatra.android.ui3.BaseActivity

class NodeSearchActivity : BaseActivity() {
    private var searchInput: EditText? = null
    private var backButton: ImageView? = null
    private var clearButton: ImageView? = null
    private var emptyView: View? = null
    private var historyRecyclerView: RecyclerView? = null
    private var historyPanel: View? = null
    private var clearHistoryButton: TextView? = null
    private var historyCountText: TextView? = null
    private var feedbackButton: View? = null
    private var resultRecyclerView: RecyclerView? = null
    private var searchAdapter: NodeAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_node_search)
        super.forceSetUpInsets()

        searchInput = findViewById(R.id.search_input)
        backButton = findViewById(R.id.back_button)
        clearButton = findViewById(R.id.clear_button)
        emptyView = findViewById(R.id.layout_search_empty)
        // The empty view and the history panel each contain a view with id btn_vip, so each is
        // looked up inside its own parent to reach the right one.
        emptyView?.findViewById<View>(R.id.btn_vip)?.setOnClickListener { openVipPageFromBanner(this, it) }
        historyRecyclerView = findViewById(R.id.history_recycler_view)
        historyPanel = findViewById(R.id.history_panel)
        historyPanel?.findViewById<View>(R.id.btn_vip)?.setOnClickListener { openVipPageFromPanel(this, it) }
        clearHistoryButton = findViewById(R.id.clear_history_button)
        historyCountText = findViewById(R.id.history_count_text)
        resultRecyclerView = findViewById(R.id.result_recycler_view)
        feedbackButton = findViewById(R.id.feedback_button)
        val gson = Gson()

        // Fragments 1 and 2 must be present and decode to a list, because the !! when joining
        // throws otherwise. Fragment 3 may be missing, since a null result becomes an empty list.
        val nodeDataFragment1 = intent.getStringExtra("extra_s_datasource_fragment1")
        val nodeDataFragment2 = intent.getStringExtra("extra_s_datasource_fragment2")
        val nodeDataFragment3 = intent.getStringExtra("extra_s_datasource_fragment3")
        val dataSourceFragment1 = gson.fromJson<MutableList<AccNodeBean>?>(nodeDataFragment1, object : TypeToken<MutableList<AccNodeBean>?>() {}.getType()) as MutableList<AccNodeBean>?
        val dataSourceFragment2 = gson.fromJson<MutableList<AccNodeBean>?>(nodeDataFragment2, object : TypeToken<MutableList<AccNodeBean>?>() {}.getType()) as MutableList<AccNodeBean>?
        val dataSourceFragment3 = gson.fromJson<MutableList<AccNodeBean>?>(nodeDataFragment3, object : TypeToken<MutableList<AccNodeBean>?>() {}.getType()) as MutableList<AccNodeBean>?

        val sourceAll = dataSourceFragment1!!.plus(dataSourceFragment2!!).plus(dataSourceFragment3 ?: emptyList()).toMutableList()

        // Country groups are replaced in place by their child nodes
        var index = sourceAll.size - 1
        // Walks backwards so that removing a group and inserting its children at the same index
        // never moves entries not yet visited. For example, [A, G(c1,c2), B] first keeps B. G is
        // then removed, giving [A,B], and its children are inserted at index 1 in reverse (c2,
        // then c1), giving [A,c1,c2,B]. Finally A is kept. The children keep their order, and the
        // outer index never revisits them.
        while (index > -1) {
            val nodeBean = sourceAll.get(index)
            if (nodeBean.isCountryGroup) {
                sourceAll.removeAt(index)

                val groupedNodes = nodeBean.countryChild
                if (groupedNodes != null) {
                    var innerIndex = groupedNodes.size - 1
                    while (innerIndex > -1) {
                        val childNode = groupedNodes.get(innerIndex)
                        childNode.isCountryChild = false
                        sourceAll.add(index, childNode)
                        innerIndex--
                    }
                }
            }
            index--
        }

        // The adapter owns the flattened list. From here on, searching only runs its filter and
        // never rebuilds the list.
        searchAdapter = NodeAdapter(this, this, null, 0, true, false, sourceAll, true)
        resultRecyclerView?.setAdapter(searchAdapter)
        // Runs the filter once with an empty query before any text is typed, the same call
        // onTextChanged makes on each edit.
        searchAdapter!!.getFilter().filter("")

        // 设置初始焦点
        searchInput?.requestFocus()
        // Combined with the focus request above, this opens the keyboard on the search field as
        // soon as the screen appears.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)

        clearHistoryButton?.setOnClickListener { clearSearchHistory(this, it) }
        // 文本变化监听
        searchInput?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                val query: String = s.toString()
                // Each change refilters with the full current text, not just the typed characters.
                searchAdapter!!.getFilter().filter(query)

                // INVISIBLE rather than GONE keeps the clear button's layout space, so the input
                // does not shift as it appears and disappears.
                clearButton?.setVisibility(if (s.toString().length > 0) View.VISIBLE else View.INVISIBLE)

                //搜索历史
                if (s.toString().length == 0) {
                    // The history set is read again from DataStore2 every time the text becomes
                    // empty, so entries added elsewhere are picked up.
                    val searchHistorySet: HashSet<String> = DataStore2.getSearchHistory(this@NodeSearchActivity)
                    if (!searchHistorySet.isEmpty()) {
                        // A new adapter and layout manager are attached on each empty-text event.
                        // The set is turned into a list and reversed before display, and the count
                        // label uses the set's size.
                        val historyAdapter = SearchHistoryAdapter(this@NodeSearchActivity, searchHistorySet.toList().reversed())
                        historyRecyclerView?.setAdapter(historyAdapter)
                        historyRecyclerView?.setLayoutManager(LinearLayoutManager(this@NodeSearchActivity))
                        historyPanel?.setVisibility(View.VISIBLE)
                        historyCountText?.text = getString(R.string.number_of_search_history,
                            searchHistorySet.size.toString()
                        )
                        emptyView?.setVisibility(View.GONE)
                    } else {
                        historyPanel?.setVisibility(View.GONE)
                        emptyView?.setVisibility(View.VISIBLE)
                    }
                } else {
                    // Hiding is posted 100 ms later on the empty view's handler. The runnable
                    // reads the fields when it runs, not when it is posted.
                    emptyView?.postDelayed({
                        val empty = emptyView
                        empty?.setVisibility(View.GONE)
                        historyPanel?.setVisibility(View.GONE)
                    }, 100)
                }
            }

            override fun afterTextChanged(s: Editable) {
            }
        })

        // 设置初始查询
        searchInput?.setText("")

        // 设置点击事件
        backButton?.setOnClickListener { closeSearch(this, it) }

        clearButton?.setOnClickListener { clearSearchText(this, it) }
        feedbackButton?.setOnClickListener { openFeedbackPage(this, it) }
    }

    private fun openVipPageFromBanner(activity: NodeSearchActivity, view: View) {
        if (ClickThrottle.isFastClick(view)) return
        activity.startActivity(Intent(activity, ActivityRouter.instance.getRequestServersActivityClass()))
    }

    private fun openVipPageFromPanel(activity: NodeSearchActivity, view: View) {
        if (ClickThrottle.isFastClick(view)) return
        activity.startActivity(Intent(activity, ActivityRouter.instance.getRequestServersActivityClass()))
    }

    /**
     * Updates the panels first, then clears the stored history. The history adapter already
     * attached is left as it is.
     */
    private fun clearSearchHistory(activity: NodeSearchActivity, view: View) {
        activity.historyPanel?.setVisibility(View.GONE)
        activity.emptyView?.setVisibility(View.VISIBLE)
        DataStore2.clearSearchHistory(activity)
    }

    private fun closeSearch(activity: NodeSearchActivity, view: View) {
        activity.finish()
    }

    /**
     * Setting empty text goes through the text watcher, which refilters with "" and shows history
     * or the empty view again.
     */
    private fun clearSearchText(activity: NodeSearchActivity, view: View) {
        activity.searchInput?.setText("")
    }

    /**
     * Starts the same activity class as the two VIP handlers, taken from
     * ActivityRouter.getRequestServersActivityClass().
     */
    private fun openFeedbackPage(activity: NodeSearchActivity, view: View) {
        if (ClickThrottle.isFastClick(view)) return
        val intent = Intent(activity, ActivityRouter.instance.getRequestServersActivityClass())
        activity.startActivity(intent)
    }
}
