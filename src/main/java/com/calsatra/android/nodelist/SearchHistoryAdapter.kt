/*
 * Lists past search terms as one-line rows, each bound from searchHistoryList by position, with
 * the list size as the item count. Tapping a row copies its text into the search_input field of
 * the hosting NodeSearchActivity and places the cursor after the last character. In any other host
 * the tap does nothing.
 */
package com.calsatra.android.nodelist

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calsatra.android.R
import com.calsatra.android.ui.activity.NodeSearchActivity

class SearchHistoryAdapter(private val context: Context, private val searchHistoryList: List<String>) :
    RecyclerView.Adapter<SearchHistoryAdapter.SearchHistoryViewHolder>() {

    override fun onBindViewHolder(holder: SearchHistoryViewHolder, position: Int) {
        holder.titleView.text = searchHistoryList[position]
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchHistoryViewHolder {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_search_history, parent, false)
        return SearchHistoryViewHolder(v)
    }

    override fun getItemCount(): Int {
        return searchHistoryList.size
    }

    class SearchHistoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleView: TextView

        init {
            titleView = itemView.findViewById(R.id.tv_title)
            // Clicking a history entry fills the search box of the hosting search screen
            itemView.setOnClickListener(View.OnClickListener { v ->
                if (v.context is NodeSearchActivity) {
                    val activity = v.context as NodeSearchActivity
                    val etSearch: EditText = activity.findViewById(R.id.search_input)
                    etSearch.setText(titleView.getText())
                    etSearch.setSelection(etSearch.getText().length)
                }
            })
        }
    }
}
