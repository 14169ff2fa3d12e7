/*
 * Shows a screen describing the current connection node, with a three-column grid of saved apps
 * and links below it. onCreate seeds the default selection once and binds the header, which also
 * creates the grid and its adapter. It then finishes the activity on any confirm event. onResume
 * reloads the saved entries off the main thread and rebuilds the shared item list in place, always
 * ending it with an add-shortcut entry. It then logs added and removed entries against the
 * previous list; because it uses adapter, bindHeader must run first.
 */
package com.calsatra.android.ui.activity

import android.os.Bundle
import android.view.View
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.github.shadowsocks.preference.DataStore
import com.landerex.bean.AccNodeBean
import com.calsatra.android.R
import com.calsatra.android.adapter.AppAdapter
import com.calsatra.android.analytics3.Analytics
import com.calsatra.android.bean.AppItem
import com.calsatra.android.databinding.BaseListScreenBinding
import com.calsatra.android.base.BaseUtils
import com.calsatra.android.store.DataStore2
import com.calsatra.android.store.EventBus
import com.calsatra.android.ui3.BaseActivity
import com.calsatra.android.utils.PackageUtil
import com.calsatra.android.utils2.ImageLoader
import com.calsatra.android.utils2.SelectedItemsStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ConnectionReportActivity2 : BaseActivity() {

    private lateinit var binding: BaseListScreenBinding
    /**
     * The same list instance is handed to AppAdapter and is only cleared and refilled, never
     * reassigned, so the adapter sees each rebuild after notifyDataSetChanged.
     */
    private val appItems = mutableListOf<AppItem>()
    private lateinit var adapter: AppAdapter
    private lateinit var recyclerView: RecyclerView
    /**
     * Stays null until the first onResume load finishes, so remove actions arriving earlier are
     * ignored.
     */
    private var selectedItems: MutableList<String>? = null

    private fun seedDefaultItems() {
        // Seed the default items once
        if (!SelectedItemsStore.isSelectedItemsInitialized(DataStore2.applicationInstance)) {
            val defaults = arrayListOf<String>()

            val apps = listOf(
                "com.zhiliaoapp.musically",
                "com.ss.android.ugc.trill",
                "com.android.chrome",
                "com.whatsapp",
                "com.instagram.android",
                "com.facebook.katana",
                "com.twitter.android",
                "com.google.android.youtube",
                "com.android.vending",
                "org.telegram.messenger",
                "com.zhiliaoapp.musically.go",
                "com.google.android.googlequicksearchbox",
            )

            // 默认链接
            val links = listOf("www.google.com")

            apps.forEach { defaults.add("app@$it") }
            links.forEach { defaults.add("link@$it") }

            SelectedItemsStore.saveSelectedItems(defaults, DataStore2.applicationInstance)
            // The flag is set only after the list is saved, so later launches keep the user's
            // edits instead of restoring these defaults.
            SelectedItemsStore.markSelectedItemsInitialized(DataStore2.applicationInstance)
        }
    }

    private fun setupRecyclerView() {
        recyclerView = findViewById(R.id.recycler_view)
        recyclerView.layoutManager = GridLayoutManager(this, 3) // 3 columns
        // The adapter reports an action type and an item name; only type 8 is acted on below.
        adapter = AppAdapter(appItems, this) { type, name ->
            handleItemAction(type, name)
        }
        recyclerView.adapter = adapter
    }

    private fun handleItemAction(type: Int, name: String) {
        // 8 = remove
        if (type == 8) {
            // MutableList.remove drops the first equal string; the list is saved again even if
            // nothing matched.
            selectedItems?.let { selectedItems ->
                selectedItems.remove(name)
                SelectedItemsStore.saveSelectedItems(selectedItems, this) }
        }
    }

    private fun bindHeader() {
        setUpActionBar()
        val accNodeBean = DataStore.curNode

        // A missing node or a vip of 0 counts as slow mode, while a vip of 1 or 2 does not.
        val isSlowMode = (accNodeBean?.vip ?: 0) < 1 //隐藏网络信息
        val isFastVIP = accNodeBean?.vip == 2 ||
                accNodeBean?.isBt == true
        if (isFastVIP) {
            // The !! cannot throw here, because isFastVIP is true only when accNodeBean is
            // non-null.
            val drawable = accNodeBean!!.getDefaultDrawable(this)
            val url = accNodeBean.icon
            ImageLoader.load(this, url, drawable, drawable, binding.endImage)
        } else {
            //国旗或默认国旗
            val iconDrawable = accNodeBean?.getLocationDrawName() ?: "flag_default"
            // A null node uses "flag_default", and an unknown drawable name falls back to the same
            // default.
            val drawable = BaseUtils.getDrawableByName(this,iconDrawable)
            binding.endImage.setImageDrawable( drawable ?: BaseUtils.getDrawableByName(this,"flag_default") )
        }
        binding.subtitleText.text = accNodeBean?.getTitle(this)
        binding.textViewArea.text = accNodeBean?.getSubTitle(this)
        binding.textViewArea.visibility = View.VISIBLE
        // The free-tier label and the signal icon are shown in opposite cases, so exactly one of
        // them is visible.
        binding.tvFreeBase.visibility = if (isSlowMode) View.VISIBLE else View.GONE
        binding.cardView.cardElevation = 0F
        binding.cardView.setCardBackgroundColor(DataStore2.applicationInstance.resources.getColor(R.color.cardview_background))

        binding.imageViewSignal.visibility = if (isSlowMode) View.GONE else View.VISIBLE

        // Creating the adapter here, inside onCreate, ensures it exists before onResume calls
        // notifyDataSetChanged.
        setupRecyclerView()
        bindNode(accNodeBean)
    }

    private fun bindNode(accNodeBean: AccNodeBean?) {
        // The toolbar names the connected node (its country, or app) and its city, not the app's name.
        supportActionBar?.title = accNodeBean?.getTitle(this)
        supportActionBar?.subtitle = accNodeBean?.getSubTitle(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_connection_report2)
        forceSetUpInsets()

        // Logged once per activity creation, not on each resume.
        Analytics.logEvent(DataStore2.applicationInstance, Analytics.EventNames.reportPageShowEvent())

        binding.lifecycleOwner = this

        seedDefaultItems()

        bindHeader()

        lifecycleScope.launch {
            // collectLatest finishes on any emission; the collector stops with lifecycleScope when
            // the activity is destroyed.
            EventBus.confirmEvents.collectLatest {
                finish()
            }
        }
    }

    override fun onResume() {
        super.onResume()

        lifecycleScope.launch {
            // A- 刷新前的列表项
            val oldAppItems = appItems.toList()

            // B- 读取已保存的选项
            val selectedItems = withContext(Dispatchers.IO) {
                SelectedItemsStore.getSelectedItems(this@ConnectionReportActivity2)
            }

            // C- 后台线程：转换为 AppItem 列表
            val activityAppItems = withContext(Dispatchers.IO) {
                // A null saved list gives null here, leaving only the shortcut entry in the grid.
                selectedItems?.map { item ->
                    val isApp = item.startsWith("app@")
                    AppItem(
                        name = if (isApp) {
                            // App entries show the installed app's label rather than the package
                            // name.
                            PackageUtil.getAppLabel(item.replace("app@", ""), DataStore2.applicationInstance)
                        } else {
                            item.replace("app@", "").replace("link@", "")
                        },
                        packageName = if (isApp) item.replace("app@", "") else null,
                        type = if (isApp) AppItem.ItemType.APP else AppItem.ItemType.LINK
                    )
                }
            }

            // The field keeps this loaded list, so later removals change and re-save the same
            // entries.
            this@ConnectionReportActivity2.selectedItems = selectedItems

            // D- 更新列表
            appItems.run {
                clear()
                activityAppItems?.let { items -> addAll(items) }
                // The add-shortcut entry is always appended last, after the saved items.
                add(AppItem(resources.getString(R.string.PROXY), null, AppItem.ItemType.ADD_SHORTCUT))
            }
            adapter.notifyDataSetChanged()

            // E- 刷新后的列表项
            val newAppItems = appItems.toList()

            // F- 对比新旧列表，对新增和移除的列表项埋点
            if (oldAppItems.isNotEmpty()) {
                for (newItem in newAppItems) {
                    val isApp = newItem.type == AppItem.ItemType.APP
                    if (isApp) {
                        // Membership relies on AppItem equality; an item counts as added when no
                        // equal item was in the previous list.
                        if (!oldAppItems.contains(newItem)) {
                            Analytics.logEvent(
                                DataStore2.applicationInstance,
                                Analytics.EventNames.itemAddedEvent(),
                                mapOf(
                                    "type" to "app",
                                    "name" to (newItem.name ?: "")
                                )
                            )
                        }
                    } else {
                        if (!oldAppItems.contains(newItem)) {
                            Analytics.logEvent(
                                DataStore2.applicationInstance,
                                Analytics.EventNames.itemAddedEvent(),
                                mapOf(
                                    "type" to "link",
                                    "name" to (newItem.name ?: "")
                                )
                            )
                        }
                    }
                }

                // This mirrors the loop above: any previous item with no equal item in the new
                // list is logged as removed, with the same app or link type split.
                for (oldItem in oldAppItems) {
                    val isApp = oldItem.type == AppItem.ItemType.APP
                    if (isApp) {
                        if (!newAppItems.contains(oldItem)) {
                            Analytics.logEvent(
                                DataStore2.applicationInstance,
                                Analytics.EventNames.itemRemovedEvent(),
                                mapOf(
                                    "type" to "app",
                                    "name" to (oldItem.name ?: "")
                                )
                            )
                        }
                    } else {
                        if (!newAppItems.contains(oldItem)) {
                            Analytics.logEvent(
                                DataStore2.applicationInstance,
                                Analytics.EventNames.itemRemovedEvent(),
                                mapOf(
                                    "type" to "link",
                                    "name" to (oldItem.name ?: "")
                                )
                            )
                        }
                    }
                }
            }
        }
    }
}
