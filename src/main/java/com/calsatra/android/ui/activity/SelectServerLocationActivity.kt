/*
 * Shows eight country entries in four rows of two. Tapping one stores a random cached node of that
 * country as the current node and opens the main activity. onCreate sets the layout and logs a
 * show event before addCountryViews builds the entries. countryList is read once when the activity
 * is constructed, so slots 2 and 3 show the current and last nodes as they were at that moment.
 */
package com.calsatra.android.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.get
import androidx.databinding.DataBindingUtil
import com.github.shadowsocks.preference.DataStore
import com.landerex.bean.AccNodeBean
import com.calsatra.android.R
import com.calsatra.android.analytics3.Analytics
import com.calsatra.android.store.DataStore2
import com.calsatra.android.databinding.SelectServerLocationLayoutBinding
import com.calsatra.android.routing.ActivityRouter
import com.calsatra.android.ui3.BaseActivity
import com.calsatra.android.extension.isFastClick
import com.calsatra.android.extension.orDefault
import com.calsatra.android.tasks.ThreadUtils
import com.calsatra.android.viewmodel.SplashViewModel

class SelectServerLocationActivity : BaseActivity() {
    // Slots 2 and 3 hold the countries of the current and the last node, "-" when unknown
    private val countryList = listOf("us", "gb", DataStore.curNode?.country_abbr ?: "-", DataStore.lastNode?.country_abbr ?: "-", "de", "fr", "nl", "sg")
    private lateinit var binding: SelectServerLocationLayoutBinding

    private fun addCountryViews() {
        val topLayout1 = findViewById<LinearLayout>(R.id.location_layout1)
        val topLayout2 = findViewById<LinearLayout>(R.id.location_layout2)
        val bottomLayout1 = findViewById<LinearLayout>(R.id.location_layout3)
        val bottomLayout2 = findViewById<LinearLayout>(R.id.location_layout4)
        countryList.forEachIndexed { index, s ->
            val location = s
            // Each entry is inflated without a parent, then attached with params that give it zero
            // width and weight 1, sharing its row with the other entry.
            val view = layoutInflater.inflate(R.layout.item_select_server_location_layout, null)
            val params =  LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f)
            val recommendView = view.findViewById<ImageView>(R.id.icon_recommend)
            val flagView = view.findViewById<ImageView>(R.id.iv_flag)
            val countryNameView = view.findViewById<TextView>(R.id.text_country_name)
            countryNameView.isSelected = true
            // getIdentifier returns 0 when no such string exists, as for "-", so the raw code is
            // shown instead.
            val id = resources.getIdentifier("country_$s", "string", packageName)
            if (id > 0) {
                countryNameView.setText(id)
            } else {
                countryNameView.text = s
            }
            flagView.setImageResource(resources.getIdentifier("_${s}", "drawable", packageName).orDefault(R.drawable.ic_flag_unknown))
            // location is captured per entry, so each listener selects its own country.
            view.setOnClickListener { clickedView ->
                selectCountry(location, recommendView, clickedView)
            }
            // Indices 0–1 fill the first row, 2–3 the second (current and last node), 4–5 the
            // third and 6–7 the fourth.
            if (index < 2) {
                topLayout1.addView(view, params)
            } else if (index < 4) {
                topLayout2.addView(view, params)
            } else if (index < 6) {
                bottomLayout1.addView(view, params)
            } else {
                bottomLayout2.addView(view, params)
            }
        }
        // The last node duplicates the current one or is unknown: hide its entry
        if (countryList[2] == countryList[3] || countryList[3] == "-") {
            // INVISIBLE, unlike GONE, keeps the slot's space, so the current-node entry stays at
            // half the row width.
            ThreadUtils.runOnMainThread {
                hideSecondChild(topLayout2)
            }
        }
        // With no current node the whole second row is removed, along with location_layout5.
        if (countryList[2] == "-") {
            topLayout2.visibility = View.GONE
            findViewById<ViewGroup>(R.id.location_layout5)?.visibility = View.GONE
        }
    }

    private fun selectCountry(location: String, recommendView: ImageView, clickedView: View) {
        // A rapid repeat tap is ignored before any analytics or state change.
        if (clickedView.isFastClick()) {
            return
        }
        Analytics.logEvent(DataStore2.getApplicationInstance(), Analytics.selectCountryEvent(), mapOf("select_country" to location))
        recommendView.isSelected = true
        (recommendView.parent as? ViewGroup)?.isSelected = true
        // If cachedAccNodes is null or no node matches, nothing is stored and the main activity is
        // not started, yet finish below still closes this screen.
        SplashViewModel.cachedAccNodes?.filter { it.country_abbr == location }?.let {
            if (it.isNotEmpty()) {
                // getRandomIndex receives the match count; with three matches, one of it[0..2] is
                // picked.
                val serverData: AccNodeBean = it[DataStore2.getRandomIndex(it.size)]
                serverData.selectBest = false
                // The node is stored as a manual pick: auto and delayed connect are cleared and
                // the pre-select flag is set before the main activity reads them.
                DataStore.curNode = serverData
                DataStore.selectedNodeId = serverData.id
                DataStore.markAutoConnect = false
                DataStore.markDelayedConnect = false
                DataStore.markPreSelect = true
                startActivity(Intent(this, ActivityRouter.getAppMainActivityClass()))
            }
        }
        finish()
    }

    private fun hideSecondChild(parentLayout: LinearLayout) {
        // Index 1 is the second child; the second row always receives two entries from the loop
        // above.
        parentLayout[1].visibility = View.INVISIBLE
    }

    override fun getStatusBarColorRes(): Int {
        return R.color.select_server_location_status_bar
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.select_server_location_layout)
        Analytics.logEvent(DataStore2.getApplicationInstance(), Analytics.selectLocationShowEvent())
        addCountryViews()
    }
}
