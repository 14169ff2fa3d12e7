/*
 * Shows app and link shortcuts with checkboxes, plus an add-shortcut row, in a RecyclerView and
 * keeps checked entries at the front of the list. Binding picks its behaviour from each AppItem's
 * type. Apps get an icon either at once or from a background coroutine, and links get a fixed
 * drawable. Toggling a checkbox updates the shared selection lists, saves selectedItems, and then
 * posts a move that puts the row into the selected section or back into name order. Each move
 * reads selectedItems.size, so the selection lists must be updated before the move runs.
 */
package com.calsatra.android.adapter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ironsource.adapters.admob.R
import com.calsatra.android.bean.AppItem
import com.calsatra.android.extension.isFastClick
import com.calsatra.android.extension.nullToDash
import com.calsatra.android.store.DataStore2 as DataStore
import com.calsatra.android.tasks.ThreadUtils
import com.calsatra.android.ui.activity.AddWebsiteActivity
import com.calsatra.android.utils.PackageUtil
import com.calsatra.android.utils2.SelectedItemsStore

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

import java.text.Collator
import java.util.Collections
import java.util.Locale

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

/**
 * The three lists are kept by reference, so the caller sees every change made here. The move
 * helpers treat the front of items, sized by selectedItems, as the selected section and the part
 * after it, past one more slot, as sorted by name.
 */
class ShortcutAdapter(
    private val items: MutableList<AppItem>,
    private val selectedApps: MutableList<String>,
    private val selectedItems: MutableList<String>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Swallows any exception thrown by coroutines in scope, so a failed icon load is simply
     * dropped.
     */
    private val exceptionHandler = object : AbstractCoroutineContextElement(CoroutineExceptionHandler),
        CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            // Failures while loading icons are ignored
        }
    }

    /**
     * SupervisorJob keeps one failed icon load from cancelling the loads still running for other
     * rows.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob() + exceptionHandler)

    /**
     * Returns where newElement belongs in sortedList by locale-aware name order. The list must
     * already be sorted by the same Collator order, or the result is meaningless.
     */
    private fun findInsertIndex(sortedList: List<AppItem>, newElement: AppItem): Int {
        val collator = Collator.getInstance(Locale.getDefault())
        val compare: (AppItem, AppItem) -> Int = { item, other -> collator.compare(item.name, other.name) }
        val index = Collections.binarySearch(sortedList, newElement) { o1, o2 -> compare(o1, o2) }
        // A miss returns -(insertionPoint) - 1, which is undone here. For names ["Apple", "Maps"]
        // and a new "Clock", binarySearch gives -2, so the result is 1.
        return if (index < 0) (-(index + 1)) else index
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * The enum ordinal doubles as the view type, and onCreateViewHolder compares against it.
     */
    override fun getItemViewType(position: Int): Int {
        return items[position].type.ordinal
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Only ADD_SHORTCUT gets its own layout. APP and LINK rows share AppViewHolder.
        return if (viewType == AppItem.ItemType.ADD_SHORTCUT.ordinal) {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.item_home_add_shortcut, parent, false)
            AddShortcutViewHolder(view)
        } else {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.item_home_app_shortcut, parent, false)
            AppViewHolder(view)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val context = holder.itemView.context
        if (holder is AddShortcutViewHolder) {
            holder.addView.setOnClickListener { openAddWebsite(context, it) }
        } else if (holder is AppViewHolder) {
            val item = items[position]
            // Tapping anywhere on the row toggles the checkbox, which then runs the checked-change
            // listener set below.
            holder.itemView.setOnClickListener {
                holder.checkBox.isChecked = !holder.checkBox.isChecked
            }
            when (item.type) {
                AppItem.ItemType.APP -> {
                    val packageName = item.packageName.nullToDash()
                    // The first lookup passes true. Only when it returns null is a second lookup,
                    // passing false, run off the main thread.
                    val icon = PackageUtil.getAppIcon(packageName, context, true)
                    // The tag lets a late icon load skip a view that was rebound meanwhile
                    holder.iconView.setTag(R.id.my_app_shortcut_package, item.packageName.nullToDash())
                    if (icon != null) {
                        holder.iconView.setImageDrawable(icon)
                    } else {
                        scope.launch {
                            val loadedIcon = PackageUtil.getAppIcon(item.packageName.nullToDash(), context, false)
                            if (loadedIcon != null) {
                                ThreadUtils.runOnUiThread {
                                    // The holder may have been recycled for another package by the
                                    // time the load finishes. The icon is applied only if the tag
                                    // still names this package.
                                    if (holder.iconView.getTag(R.id.my_app_shortcut_package) == item.packageName.nullToDash()) {
                                        holder.iconView.setImageDrawable(loadedIcon)
                                    }
                                }
                            }
                        }
                    }
                    holder.titleView.text = item.name
                    // Clears the previous item's listener first, so setting isChecked for this
                    // item does not fire it and change the selection.
                    holder.checkBox.setOnCheckedChangeListener(null)
                    holder.checkBox.isChecked = selectedApps.contains(item.packageName.nullToDash())
                    // Apps are tracked twice: the bare package in selectedApps and "app@" plus the
                    // package in selectedItems.
                    holder.checkBox.setOnCheckedChangeListener { _, isChecked ->
                        if (isChecked) {
                            selectedApps.add(item.packageName.nullToDash())
                            selectedItems.add("app@" + item.packageName.nullToDash())
                            // Posting runs the move after the checkbox callback returns, with
                            // selectedItems already holding the new entry.
                            holder.itemView.post { moveAppToSelectedSection(holder, this) }
                        } else {
                            selectedApps.remove(item.packageName.nullToDash())
                            selectedItems.remove("app@" + item.packageName.nullToDash())
                            holder.itemView.post { moveAppToSortedPosition(holder, this) }
                        }
                        // Saves the whole selection after every toggle, whether it was checked or
                        // unchecked.
                        SelectedItemsStore.saveSelectedItems(selectedItems, DataStore.applicationInstance)
                    }
                }
                AppItem.ItemType.LINK -> {
                    holder.iconView.setTag(R.id.my_app_shortcut_package, null)
                    holder.iconView.setImageResource(R.drawable.ic_home_link)
                    holder.titleView.text = item.name
                    holder.checkBox.setOnCheckedChangeListener(null)
                    // Links are keyed by name only, so two links with the same name share one
                    // selection state.
                    holder.checkBox.isChecked = selectedItems.contains("link@" + item.name.nullToDash())
                    holder.checkBox.setOnCheckedChangeListener { _, isChecked ->
                        if (isChecked) {
                            selectedItems.add("link@" + item.name.nullToDash())
                            holder.itemView.post { moveLinkToSelectedSection(holder, this) }
                        } else {
                            selectedItems.remove("link@" + item.name.nullToDash())
                            holder.itemView.post { moveLinkToSortedPosition(holder, this) }
                        }
                        SelectedItemsStore.saveSelectedItems(selectedItems, DataStore.applicationInstance)
                    }
                }
                AppItem.ItemType.ADD_SHORTCUT -> {}
            }
        }
    }

    /**
     * Takes the row out of its current position and reinserts it at index selectedItems.size,
     * which already counts this item. The call is skipped if the holder is no longer bound to a
     * position.
     */
    private fun moveAppToSelectedSection(holder: AppViewHolder, adapter: ShortcutAdapter) {
        val position = holder.adapterPosition
        if (position == RecyclerView.NO_POSITION) return

        val item = adapter.items.removeAt(position)
        adapter.items.add(adapter.selectedItems.size, item)
        adapter.notifyItemMoved(position, adapter.selectedItems.size)
    }

    /**
     * The sorted search starts one slot after the selected section. For example, with 2 selected
     * entries and names ["Apple", "Maps"] at items[3..4], an unchecked "Clock" goes to 1 + 2 + 1 =
     * 4.
     */
    private fun moveAppToSortedPosition(holder: AppViewHolder, adapter: ShortcutAdapter) {
        val position = holder.adapterPosition
        if (position == RecyclerView.NO_POSITION) return

        val item = adapter.items.removeAt(position)
        // The search uses a subList view of items after the removal, so the result is relative to
        // the list without the moved row.
        val listToSort = adapter.items.subList(adapter.selectedItems.size + 1, adapter.items.size)
        val insertIndex = adapter.findInsertIndex(listToSort, item) + adapter.selectedItems.size + 1
        adapter.items.add(insertIndex, item)
        adapter.notifyItemMoved(position, insertIndex)
    }

    /**
     * Same move as for apps, so links and apps share one selected section ordered by when they
     * were checked.
     */
    private fun moveLinkToSelectedSection(holder: AppViewHolder, adapter: ShortcutAdapter) {
        val position = holder.adapterPosition
        if (position == RecyclerView.NO_POSITION) return

        val item = adapter.items.removeAt(position)
        adapter.items.add(adapter.selectedItems.size, item)
        adapter.notifyItemMoved(position, adapter.selectedItems.size)
    }

    /**
     * Same sorted reinsertion as for apps, so links are placed among apps by name.
     */
    private fun moveLinkToSortedPosition(holder: AppViewHolder, adapter: ShortcutAdapter) {
        val position = holder.adapterPosition
        if (position == RecyclerView.NO_POSITION) return

        val item = adapter.items.removeAt(position)
        val listToSort = adapter.items.subList(adapter.selectedItems.size + 1, adapter.items.size)
        val insertIndex = adapter.findInsertIndex(listToSort, item) + adapter.selectedItems.size + 1
        adapter.items.add(insertIndex, item)
        adapter.notifyItemMoved(position, insertIndex)
    }

    /**
     * A rapid repeat click is ignored. The activity starts with request code 1001 only when the
     * context is an Activity, and otherwise nothing happens.
     */
    private fun openAddWebsite(context: Context, view: View) {
        if (view.isFastClick()) return
        val intent = Intent(context, AddWebsiteActivity::class.java)
        (context as? Activity)?.startActivityForResult(intent, 1001)
    }

    /**
     * Holds the clickable view of the add-shortcut row.
     */
    class AddShortcutViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val addView: View = itemView.findViewById(R.id.add_shortcut_view)
    }

    /**
     * The lookups run once per inflated view and are reused for every item bound to it.
     */
    class AppViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val iconView: ImageView = itemView.findViewById(R.id.icon_view)
        val titleView: TextView = itemView.findViewById(R.id.title_view)
        val checkBox: CheckBox = itemView.findViewById(zendesk.chat.R.id.checkbox)
    }
}
