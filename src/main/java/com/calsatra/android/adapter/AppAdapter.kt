/*
 * Backs a launcher grid where each row is an installed app, a web link or an "add shortcut" tile.
 * Binding picks the row's look by item type; app icons come from a cached lookup first, else from
 * a coroutine on a shared background scope whose result reaches the view only if the view's tag
 * still names the same package. Clicks log an analytics event, then start an intent, falling back
 * to a store page for apps with no launch intent and showing a toast if starting fails. Apps whose
 * name can't be resolved are removed from the list and reported through the callback.
 */
package com.calsatra.android.adapter

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ironsource.adapters.admob.R as AdmobR
import com.calsatra.android.R
import com.calsatra.android.analytics3.Analytics
import com.calsatra.android.bean.AppItem
import com.calsatra.android.extension.isFastClick
import com.calsatra.android.extension.nullToDash
import com.calsatra.android.extension.runCatchingOrNull as runSafely
import com.calsatra.android.extension.startsWithPrefix
import com.calsatra.android.store.DataStore2 as DataStore
import com.calsatra.android.ads5.ToastUtils
import com.calsatra.android.ui.activity.AddShortcutActivity
import com.calsatra.android.utils.PackageUtil
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

/**
 * The items list is mutated in place by removeItem, so the caller's list shrinks along with the
 * adapter.
 */
class AppAdapter(
    private val items: MutableList<AppItem>,
    private val context: Context,
    private val callback: (type: Int, data: String) -> Unit
) : RecyclerView.Adapter<AppAdapter.AppViewHolder>() {

    /**
     * Installed in the scope, this receives exceptions thrown by launched icon loads instead of
     * the thread's uncaught-exception handler; together with the SupervisorJob, one failed load
     * leaves the other loads running.
     */
    class AppExceptionHandler(
        key: CoroutineExceptionHandler.Key
    ) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            // Failures while loading icons are ignored.
        }
    }

    class AppViewHolder(
        itemView: View
    ) : RecyclerView.ViewHolder(itemView) {

        val iconView: ImageView = itemView.findViewById(AdmobR.id.icon_view)
        val titleView: TextView = itemView.findViewById(R.id.title_view)
        /**
         * Holds the pending icon load for this row so that a rebind can cancel it before starting
         * another.
         */
        var iconJob: Job? = null
    }

    private val exceptionHandler = AppExceptionHandler(CoroutineExceptionHandler.Key)
    private val job = SupervisorJob()
    /**
     * Icon loads run on the Default dispatcher and switch to Main only to touch the view.
     */
    private val scope = CoroutineScope(Dispatchers.Default + job + exceptionHandler)


    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): AppViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.launcher_item, parent, false)
        return AppViewHolder(view)
    }

    override fun onBindViewHolder(
        holder: AppViewHolder,
        position: Int
    ) {
        // A position outside the list leaves the holder showing whatever it was last bound to.
        val item = items.getOrNull(position) ?: return
        holder.titleView.isSelected = true

        when (item.type) {
            AppItem.ItemType.APP -> {
                // "app@Maps" becomes "Maps" and a null name becomes "Unknown"; replace strips
                // every "app@" in the name, not just the leading one.
                val appName = if (item.name?.startsWith("app@") == true) {
                    item.name.replace("app@", "")
                } else item.name ?: "Unknown"

                // A name that is literally "Unknown" takes this path too.
                if (appName == "Unknown") {
                    // Remove the item if the app can't be resolved
                    holder.itemView.post { removeItem(holder, item) }
                    return
                }
                holder.iconJob?.cancel()
                val packageName = item.packageName.nullToDash()
                // The first lookup passes true; only when it returns null is the lookup repeated
                // with false on the background scope.
                val cachedIcon = PackageUtil.getAppIcon(packageName, context, true)

                // The tag records which package this view should show, so a slower load started
                // for an earlier binding of a recycled view finds a mismatch and skips
                // setImageDrawable.
                holder.iconView.setTag(R.id.icon_view, packageName)

                if (cachedIcon != null) {
                    holder.iconView.setImageDrawable(cachedIcon)
                } else {
                    holder.iconJob = scope.launch {
                        val icon = PackageUtil.getAppIcon(packageName, context, false)
                        if (icon != null) {
                            withContext(Dispatchers.Main) {
                                if (holder.iconView.getTag(R.id.icon_view) == packageName) {
                                    holder.iconView.setImageDrawable(icon)
                                }
                            }
                        }
                    }
                }
                holder.titleView.text = appName
                holder.itemView.setOnClickListener { view -> onAppClick(item, view) }
            }

            AppItem.ItemType.LINK -> {
                holder.iconJob?.cancel()
                // Clearing the tag makes any load still running for an earlier app binding discard
                // its result.
                holder.iconView.setTag(R.id.icon_view, null)
                holder.iconView.setImageResource(R.drawable.open_browser)
                holder.titleView.text = item.name
                holder.itemView.setOnClickListener { view -> onLinkClick(item, view) }
            }

            AppItem.ItemType.ADD_SHORTCUT -> {
                holder.iconJob?.cancel()
                holder.iconView.setTag(R.id.icon_view, null)
                holder.iconView.setImageResource(R.drawable.ic_apps_add)
                holder.titleView.setText(R.string.add_shortcut)
                holder.itemView.setOnClickListener { view -> onAddShortcutClick(view) }
            }
        }
    }

    override fun getItemCount(): Int = items.size

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        // Cancels every icon load in flight; because the scope shares this job, coroutines
        // launched on it afterwards start already cancelled.
        job.cancel()
    }

    private fun removeItem(holder: AppViewHolder, item: AppItem) {
        // -1 is RecyclerView.NO_POSITION, returned when the holder is no longer tied to an adapter
        // position.
        val position = holder.adapterPosition
        if (position == -1 || position >= items.size) return
        // Because removal runs in a posted block, the list may have changed since binding; this
        // check stops a different item from being removed.
        if (items.getOrNull(position) != item) return

        items.removeAt(position)
        notifyItemRemoved(position)

        callback(8, "app@${item.packageName.nullToDash()}")
    }

    private fun onAppClick(
        item: AppItem,
        view: View
    ) {
        if (view.isFastClick()) return

        Analytics.logEvent(
            DataStore.applicationInstance,
            Analytics.EventNames.launcherItemClick(),
            mapOf(
                "type" to "app",
                "name" to item.name.nullToDash()
            )
        )
        val packageManager = context.packageManager
        // Returns null when the package has no launcher activity or isn't installed, which sends
        // launchOrOpenStore to the store page.
        val intent = packageManager.getLaunchIntentForPackage(item.packageName.nullToDash())

        // Any exception from starting the activity, such as no app handling the store URI, is
        // turned into the error toast.
        runSafely({ showAppError(it) }) {
            launchOrOpenStore(intent, item)
        }
    }

    private fun showAppError(error: Throwable) {
        ToastUtils.show(context, DataStore.applicationInstance.getString(R.string.common_error))
    }

    private fun launchOrOpenStore(
        intent: Intent?,
        item: AppItem
    ) {
        if (intent != null) {
            context.startActivity(intent)
        } else {
            val marketIntent = Intent(
                Intent.ACTION_VIEW,
                Uri.parse("market://details?id=${item.packageName ?: ""}")
            )
            context.startActivity(marketIntent)
        }
    }


    private fun onLinkClick(
        item: AppItem,
        view: View
    ) {
        if (view.isFastClick()) return

        Analytics.logEvent(
            DataStore.applicationInstance, Analytics.EventNames.launcherItemClick(), mapOf(
                "type" to "link",
                "name" to item.name.nullToDash()
            )
        )

        val url = if (item.name.startsWithPrefix("http://") || item.name.startsWithPrefix("https://")) {
            item.name
        } else {
            "https://${item.name}"
        }
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))

        runSafely({ showLinkError(it) }) {
            startLinkIntent(intent)
        }
    }

    private fun showLinkError(error: Throwable) {
        ToastUtils.show(context, DataStore.applicationInstance.getString(R.string.common_error))
    }

    private fun startLinkIntent(intent: Intent) {
        context.startActivity(intent)
    }

    private fun onAddShortcutClick(view: View) {
        // Unlike the other click handlers, this one has no fast-click guard, analytics event or
        // error handling.
        context.startActivity(Intent(context, AddShortcutActivity::class.java))
    }
}
