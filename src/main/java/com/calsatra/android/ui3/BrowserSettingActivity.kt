/*
 * Lets the user pick a search engine and open the history-clearing options. On create, the current
 * engine is read from DataStore2.getInstallSource and passed to SearchEngineActivity under the
 * "search_engine" extra with request code 1. The returned name is written back with
 * setInstallSource and shown with a matching icon. The clear-history row only opens
 * ChooseClearTypeActivity.
 */
package com.calsatra.android.ui3

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.calsatra.android.R
import com.calsatra.android.store.DataStore2

class BrowserSettingActivity : BaseActivity() {
    private lateinit var llSearchEngine: LinearLayout
    private lateinit var tvSearchEngineName: TextView
    private lateinit var ivSearchEngine: AppCompatImageView
    private lateinit var tvCleanHistory: TextView
    /**
     * Holds the engine name last shown; updateSearchEngine keeps it in step with the label so the
     * selector always opens with the current choice.
     */
    private var searchEngine = "Google"

    override fun getStatusBarColorRes(): Int = R.color.appBackgroundDarker
    override fun getNavigationBarColorRes(): Int = R.color.appBackgroundDarker

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_browser_setting)
        forceSetUpInsets()
        setUpActionBar()

        searchEngine = DataStore2.getInstallSource()

        llSearchEngine = findViewById(R.id.ll_search_engine)
        tvSearchEngineName = findViewById(R.id.tv_search_engine_name)
        ivSearchEngine = findViewById(R.id.iv_search_engine)
        tvCleanHistory = findViewById(R.id.tv_clean_history)

        llSearchEngine.setOnClickListener { v -> openSearchEngineSelector(v) }
        tvCleanHistory.setOnClickListener { v -> openClearTypeSelector(v) }

        updateSearchEngine(searchEngine)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 1 from openSearchEngineSelector with RESULT_OK is handled. A missing
        // extra falls back to "Google", which is then stored as the choice.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            val selectedEngine = data?.getStringExtra("search_engine") ?: "Google"
            DataStore2.setInstallSource(selectedEngine)
            updateSearchEngine(selectedEngine)
        }
    }

    private fun openSearchEngineSelector(v: View) {
        val intent = Intent(this, SearchEngineActivity::class.java)
        intent.putExtra("search_engine", searchEngine)
        startActivityForResult(intent, 1)
    }

    private fun openClearTypeSelector(v: View) {
        val intent = Intent(this, ChooseClearTypeActivity::class.java)
        startActivity(intent)
    }

    private fun updateSearchEngine(engine: String) {
        searchEngine = engine
        tvSearchEngineName.text = engine
        // Names are matched exactly, so a value differing only in case, such as "google", keeps
        // its text label but gets the fallback icon.
        val iconRes = when (engine) {
            "Amazon.com" -> R.drawable.merge_process
            "Bing" -> R.drawable.export_dicloak
            "Google" -> R.drawable.normal_google
            else -> R.drawable.login_detailupgrade_plus
        }
        ivSearchEngine.setImageResource(iconRes)
    }

    companion object
}
