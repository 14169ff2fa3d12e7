/*
 * Builds a list of shortcut candidates. The list has an "add website" row first, then the saved
 * app and link selections, then the installed apps that are not pinned, sorted by the default
 * locale's collation. Loading runs on IO and rebuilds the shared items list on Main. The adapter
 * holds the same items, pinnedItems and savedItems lists. A website added elsewhere comes back
 * through onActivityResult and is stored as a "link@" entry. Selections are saved when the user
 * goes back.
 */
package com.calsatra.android.ui.activity

import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.calsatra.android.R
import com.calsatra.android.adapter.ShortcutAdapter
import com.calsatra.android.analytics3.Analytics
import com.calsatra.android.bean.AppItem
import com.calsatra.android.store.DataStore2
import com.calsatra.android.ui3.BaseActivity
import com.calsatra.android.utils.PackageUtil
import com.calsatra.android.utils2.SelectedItemsStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.text.Collator
import java.util.Locale

class AddShortcutActivity : BaseActivity() {
    companion object

    private lateinit var loadingView: FrameLayout
    private val items: MutableList<AppItem> = mutableListOf()
    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: ShortcutAdapter
    /**
     * Package names from SelectedItemsStore. Installed apps whose package is listed here are left
     * out of the sorted section.
     */
    private val pinnedItems = mutableListOf<String>()
    /**
     * Holds prefixed "app@"/"link@" entries. This same list is passed to the adapter and written
     * to SelectedItemsStore on back and after a website is added.
     */
    private val savedItems = mutableListOf<String>()
    /**
     * Only the first load registers this. A change reported by PackageUtil triggers a reload
     * without a callback, so the listener is never registered twice.
     */
    private val sortCallback: (List<AppItem>, List<AppItem>) -> Unit = { added, removed ->
        onItemsChanged(added, removed)
    }

    private fun onItemsChanged(added: List<AppItem>, removed: List<AppItem>) {
        if (added.isNotEmpty() || removed.isNotEmpty()) {
            loadAndSortItems()
        }
    }

    fun getItems(): List<AppItem> = items

    private fun loadAndSortItems(callback: ((List<AppItem>, List<AppItem>) -> Unit)? = null) {
        lifecycleScope.launch(Dispatchers.IO) {
            val installedItems =
                PackageUtil.instance.getInstalledAppItems(lifecycleScope, this@AddShortcutActivity, callback)
            // On the first load an empty installed list means apps are still arriving. The spinner
            // stays visible until a later callback-less reload hides it, because the check further
            // down hides it whenever callback is null.
            if (installedItems.isEmpty() && callback != null) {
                launch(Dispatchers.Main) {
                    showLoading()
                }
            }
            val selectedItems = SelectedItemsStore.getSelectedItems(this@AddShortcutActivity);
            // For example, "app@pkg" becomes an APP item labelled by getAppLabel("pkg") with
            // package "pkg". "link@abc" becomes a LINK item named "abc" with no package.
            val selectedPackageItems = selectedItems.map {
                val isApp = it.startsWith("app@")
                AppItem(
                    if (isApp) PackageUtil.instance.getAppLabel(
                        it.replace("app@", ""),
                        this@AddShortcutActivity
                    ) else it.replace("link@", ""),
                    if (isApp) it.replace("app@", "") else null,
                    if (isApp) AppItem.ItemType.APP else AppItem.ItemType.LINK
                )
            }
            withContext(Dispatchers.Main) {
                // The list is rebuilt on Main because the adapter reads this same list object.
                items.clear()
                items.addAll(selectedPackageItems)
                val collator = Collator.getInstance(Locale.getDefault())
                items.addAll(
                    installedItems.filter { !pinnedItems.contains(it.packageName) }
                        .sortedWith { left, right ->
                            collator.compare(left.name, right.name)
                        })
                // This row is inserted at index 0 after everything else has been added, so it
                // always stays first.
                items.add(
                    0,
                    AppItem(
                        DataStore2.getApplicationInstance().resources.getString(R.string.add_website),
                        null,
                        AppItem.ItemType.ADD_SHORTCUT
                    )
                )
                adapter.notifyDataSetChanged()
                // The spinner is hidden whenever the list is final: apps were found, or this is a
                // reload started by the change callback.
                if (installedItems.isNotEmpty() || callback == null) {
                    hideLoading()
                }
            }
        }
    }

    private fun showLoading() {
        loadingView.visibility = FrameLayout.VISIBLE
    }

    private fun hideLoading() {
        loadingView.visibility = FrameLayout.GONE
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Handles the result that carries a "new_website" extra under request code 1001. An empty
        // or missing value is ignored.
        if (requestCode == 1001) {
            if (resultCode == RESULT_OK) {
                val newWebsite = data?.getStringExtra("new_website")
                if (newWebsite?.isNotEmpty() == true) {
                    savedItems.add("link@" + newWebsite)
                    SelectedItemsStore.saveSelectedItems(savedItems, this)
                    // Example: with 2 earlier saved entries, savedItems now has 3, and with 10
                    // items the index is 3. The new link goes after the add row and the two older
                    // saved rows.
                    val index =
                        savedItems.size.coerceAtMost(items.size)
                    if (index in 0..items.size) {
                        items.add(
                            index,
                            AppItem(newWebsite, null, AppItem.ItemType.LINK)
                        )
                        adapter.notifyItemInserted(index)
                    } else {
                        loadAndSortItems()
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_shortcut)
        forceSetUpInsets()
        setUpActionBar()
        Analytics.logEvent(DataStore2.getApplicationInstance(), Analytics.getAddShortcutShowEvent())
        loadingView = findViewById(R.id.loading)
        recyclerView = findViewById(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(this)
        pinnedItems.addAll(SelectedItemsStore.getAppPackageNames(this))
        savedItems.addAll(SelectedItemsStore.getSelectedItems(this))
        adapter = ShortcutAdapter(items, pinnedItems, savedItems)
        recyclerView.adapter = adapter
        loadAndSortItems(sortCallback)
        // Saves the selections, then disables itself so the dispatcher falls through to the
        // default back handling, and re-enables itself afterwards.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                SelectedItemsStore.saveSelectedItems(savedItems, this@AddShortcutActivity)
                isEnabled = false;
                onBackPressedDispatcher.onBackPressed();
                isEnabled = true;
            }
        })
    }
}
