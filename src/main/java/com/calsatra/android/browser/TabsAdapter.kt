/*
 * Shows a list of BrowserTab entries in item views, one holder per view, and turns taps into
 * index-and-action callbacks to the owner. The adapter never changes the list itself. It reads the
 * list on every bind, so the grid only matches it after the owner notifies the adapter.
 */
package com.calsatra.android.browser

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calsatra.android.R

/**
 * Grid of the browser's tabs. A tap on a tab reports (position, "item"), a tap on its close button
 * (position, "close"); the owner changes the list and notifies the adapter.
 */
class TabsAdapter(
    private val tabs: List<BrowserTab>,
    private val onAction: (Int, String) -> Unit,
) : RecyclerView.Adapter<TabsAdapter.TabViewHolder>() {

    /**
     * Finds the four child views once per inflated item, so binding does not search the view tree
     * again.
     */
    class TabViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: TextView = itemView.findViewById(R.id.tv_tab_title)
        val icon: ImageView = itemView.findViewById(R.id.iv_tab_icon)
        val preview: ImageView = itemView.findViewById(R.id.iv_tab_preview)
        val close: View = itemView.findViewById(R.id.iv_tab_close)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TabViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_browser_tab, parent, false)
        val holder = TabViewHolder(view)
        // The listeners are set once, when the holder is created, and read the holder's position
        // only at tap time. A recycled or moved holder therefore reports its current index, and a
        // negative position (no position, e.g. while the item is being removed) reports nothing.
        view.setOnClickListener { holder.adapterPosition.takeIf { it >= 0 }?.let { onAction(it, "item") } }
        holder.close.setOnClickListener { holder.adapterPosition.takeIf { it >= 0 }?.let { onAction(it, "close") } }
        return holder
    }

    override fun onBindViewHolder(holder: TabViewHolder, position: Int) {
        // The position comes from RecyclerView and stays below getItemCount, which is the list
        // size.
        val tab = tabs[position]
        holder.title.text = tab.title
        holder.preview.setImageBitmap(tab.preview)
        holder.icon.setImageBitmap(tab.icon)
        // Puts the current-tab mark into the item view's selected state.
        holder.itemView.isSelected = tab.isSelected
    }

    override fun getItemCount(): Int = tabs.size
}
