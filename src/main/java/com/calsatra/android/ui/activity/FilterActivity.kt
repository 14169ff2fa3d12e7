/*
 * Lists non-system apps other than this one, sorted case-insensitively by label, as a
 * multiple-choice list in which row i is always apps[i]. The stored list is read once to set the
 * checks, and each tap rewrites the whole stored list from the checked rows.
 */
package com.calsatra.android.ui.activity

import android.content.pm.ApplicationInfo
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import com.calsatra.android.R
import com.calsatra.android.ui3.BaseActivity
import com.github.shadowsocks.preference.DataStore

/**
 * Filter apps: lists the installed apps; a checked app bypasses the VPN. The choice is kept in
 * DataStore.bypassApps (one package a line), which VpnProfileLoader reads into Core.bypassPackages.
 */
class FilterActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_filter)
        forceSetUpInsets()
        title = getString(R.string.menu_filter)
        setUpActionBar()

        val apps = packageManager.getInstalledApplications(0)
            .filter { it.packageName != packageName && it.flags and ApplicationInfo.FLAG_SYSTEM == 0 }
            .sortedBy { it.loadLabel(packageManager).toString().lowercase() }
        val list = findViewById<ListView>(R.id.app_list)
        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_multiple_choice,
            apps.map { it.loadLabel(packageManager).toString() })
        // Empty lines are dropped, so an empty stored value checks nothing. A stored package that
        // is no longer listed matches no row and disappears at the next save.
        val bypassed = DataStore.bypassApps.split("\n").filter { it.isNotEmpty() }.toSet()
        apps.forEachIndexed { i, app -> list.setItemChecked(i, app.packageName in bypassed) }
        list.setOnItemClickListener { _, _, _, _ ->
            synchronized(FilterActivity) {
                val checked = list.checkedItemPositions
                // Built from every row, not just the tapped one: with rows 0 and 2 checked, the
                // stored value is those two package names joined by one newline.
                DataStore.bypassApps = apps.indices.filter { checked[it] }
                    .joinToString("\n") { apps[it].packageName }
            }
        }
    }

    companion object
}
