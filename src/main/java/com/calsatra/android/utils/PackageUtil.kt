/*
 * Supplies the list of launchable installed apps, excluding this app, using an in-memory list
 * backed by a JSON copy in SharedPreferences, plus LRU caches for app labels and icons.
 * getInstalledAppItems returns the stored list at once; if given a callback, it starts an IO scan
 * that compares the fresh list with that cache, saves it through updateAppList and sends the added
 * and removed apps to the callback on the main thread. The scan uses getAppLabel, which also fills
 * the icon cache, so a later getAppIcon call with cacheOnly set can be answered without
 * PackageManager.
 */
package com.calsatra.android.utils

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.util.LruCache
import androidx.lifecycle.LifecycleCoroutineScope
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.calsatra.android.bean.AppItem
import com.calsatra.android.store.DataStore2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.lang.ref.WeakReference

object PackageUtil {
    /** The object itself, for callers that reach it as PackageUtil.instance. */
    val instance: PackageUtil
        get() = this

    // 应用名称缓存：key=packageName, value=label
    private val labelCache = LruCache<String, String>(200)
    // 图标缓存：key=packageName, value=Drawable
    private val iconCache = LruCache<String, Drawable>(100)
    // 空占位 Drawable，用于标记加载失败以避免重复尝试
    private val missingIcon = ColorDrawable(Color.TRANSPARENT)
    /**
     * Held weakly and replaced on every getInstalledAppItems call, so a scan delivers its result
     * to whichever callback was stored last, or drops it if that lambda has been collected.
     */
    private var callbackRef: WeakReference<((List<AppItem>, List<AppItem>) -> Unit)?>? = null
    private var cachedApps: MutableList<AppItem>? = null  // 缓存应用列表，避免重复加载
    private fun readSavedApps(context: Context): List<AppItem> {
        val sharedPreferences = context.getSharedPreferences("app_cache", Context.MODE_PRIVATE)
        // With nothing saved yet, the default "[]" parses to an empty list.
        val json = sharedPreferences.getString("app_list", "[]") ?: "[]"
        val gson = Gson()
        val type = object : TypeToken<List<AppItem>>() {}.type
        return gson.fromJson(json, type)
    }

    private suspend fun collectInstalledApps(context: Context): List<AppItem> {
        // 仅收集具有启动入口的应用（排除自身）
        val pm = context.packageManager
        val allApps = pm.getInstalledApplications(PackageManager.GET_META_DATA)

        // For a cache of [a, b] and a scan that finds [b, c], getAppLabel runs for b and c, which
        // caches their labels and icons.
        return allApps
            .filter { pm.getLaunchIntentForPackage(it.packageName) != null && it.packageName != context.packageName }
            .map { AppItem(getAppLabel(it.packageName, context), it.packageName, AppItem.ItemType.APP) }
    }

    private fun saveAppList(context: Context, appList: List<AppItem>) {
        val sharedPreferences = context.getSharedPreferences("app_cache", Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        val gson = Gson()
        val json = gson.toJson(appList)
        editor.putString("app_list", json)
        editor.apply()
    }

    /**
     * 获取应用图标 Drawable（带缓存）。
     */
    fun getAppIcon(packageName: String, context: Context, cacheOnly: Boolean): Drawable? {
        // 先查图标缓存
        val cached = iconCache.get(packageName)
        if (cached != null) {
            // Returning null for the sentinel stops a package that failed once from reaching
            // PackageManager again until the LRU evicts it.
            return if (cached == missingIcon) null else cached
        }
        // 如果要求仅从缓存读取，但缓存中没有则直接返回 null
        if (cacheOnly) return null
        var result: Drawable? = null
        try {
            result = context.packageManager.getApplicationIcon(packageName)
            iconCache.put(packageName, result)
        } catch (e: PackageManager.NameNotFoundException) {
            // 标记该包无图标，避免再次抛出异常或重复 I/O
            iconCache.put(packageName, missingIcon)
        }
        return result
    }

    /**
     * 获取应用名称（带缓存）。
     * 每次调用首先检查 LRU 缓存；若未命中则调用 PackageManager。
     */
    fun getAppLabel(packageName: String, context: Context): String {
        val cachedLabel = labelCache[packageName]
        if (cachedLabel != null) {
            return cachedLabel
        }
        // On a cache miss, the label and the icon are both fetched, so the icon cache warms up as
        // a side effect of building the app list.
        return try {
            val applicationInfo =
                context.packageManager.getApplicationInfo(packageName, 0)
            val label = context.packageManager.getApplicationLabel(applicationInfo).toString()
            labelCache.put(packageName, label)
            // 尝试预加载并缓存图标，若图标不存在则放入占位以避免未来重复请求
            try {
                val icon = context.packageManager.getApplicationIcon(packageName)
                iconCache.put(packageName, icon)
            } catch (e: PackageManager.NameNotFoundException) {
                iconCache.put(packageName, missingIcon)
            }
            label
        } catch (e: PackageManager.NameNotFoundException) {
            // The fallback is cached too, so the package shows "Unknown" until its entry is
            // evicted.
            val fallbackLabel = "Unknown"
            labelCache.put(packageName, fallbackLabel)
            fallbackLabel
        }
    }

    suspend fun getInstalledAppItems(
        lifecycleScope: LifecycleCoroutineScope,
        context: Context,
        callback: ((List<AppItem>, List<AppItem>) -> Unit)?
    ): MutableList<AppItem> {

        callbackRef = WeakReference(callback)

        // An empty in-memory list is reloaded from SharedPreferences just like a missing one, so a
        // cleared cache is filled again from the saved copy.
        val localCache = cachedApps
        if (localCache == null) {
            cachedApps = readSavedApps(context).toMutableList()
        } else if (localCache.isEmpty()) {
            cachedApps = readSavedApps(context).toMutableList()
        }

        callback?.let {
            // 异步去加载
            lifecycleScope.launch(Dispatchers.IO) {
                val appList = collectInstalledApps(context)
                // Both diffs run before updateAppList replaces cachedApps; with cache [a, b] and
                // scan [b, c], newApps is [c] and removedApps is [a].
                val newApps = appList.filter { app -> cachedApps!!.none { it.packageName == app.packageName } }
                val removedApps = cachedApps!!.filter { app -> appList.none { it.packageName == app.packageName } }
                // 将最新列表写回缓存并持久化
                updateAppList(DataStore2.applicationInstance, appList)

                // 通过回调在主线程分发增量结果（newApps, removedApps）
                withContext(Dispatchers.Main) {
                    // The callback is read again here rather than captured, so a later call that
                    // stored a different callback receives this scan's result.
                    callbackRef?.get()?.invoke(newApps, removedApps)
                }
            }
        }

        // 直接返回缓存列表，后台加载的结果通过回调分发
        return cachedApps!!
    }


    /**
     * 将最新的应用列表更新到缓存。
     * 替换内存缓存并持久化到 SharedPreferences。
     */
    fun updateAppList(context: Context, appList: List<AppItem>) {
        // 替换内存缓存并持久化到 SharedPreferences
        cachedApps = appList.toMutableList()
        // The in-memory list is replaced with a new object, so a list already returned by
        // getInstalledAppItems does not show this update.
        saveAppList(context, appList)
    }
}
