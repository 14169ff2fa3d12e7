/*
 * Lets the user choose one of four search engines and returns the choice to the caller. The
 * current engine arrives in the "search_engine" extra and defaults to "Google" when missing. A
 * checkmark is shown only next to the matching row. Tapping a row puts that engine's name under
 * the same extra key, sets RESULT_OK and finishes, so the caller reads the result with the key it
 * sent.
 */
package com.calsatra.android.ui3

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.calsatra.android.R

class SearchEngineActivity : BaseActivity(), View.OnClickListener {
    private lateinit var llDuckDuckGo: LinearLayout
    private lateinit var llBing: LinearLayout
    private lateinit var llGoogle: LinearLayout
    private lateinit var llAmazon: LinearLayout
    private lateinit var ivDuckDuckGoSelected: ImageView
    private lateinit var ivBingSelected: ImageView
    private lateinit var ivGoogleSelected: ImageView
    private lateinit var ivAmazonSelected: ImageView
    /**
     * This must match one of the four exact strings; any other incoming value leaves every
     * checkmark hidden.
     */
    private lateinit var selectedEngine: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_engine)
        super.forceSetUpInsets()
        super.setupTitleBar()

        llDuckDuckGo = findViewById(R.id.ll_duckduckgo)
        llBing = findViewById(R.id.ll_bing)
        llGoogle = findViewById(R.id.ll_google)
        llAmazon = findViewById(R.id.ll_amazon)

        ivDuckDuckGoSelected = findViewById(R.id.iv_duckduckgo_selected)
        ivBingSelected = findViewById(R.id.iv_bing_selected)
        ivGoogleSelected = findViewById(R.id.iv_google_selected)
        ivAmazonSelected = findViewById(R.id.iv_amazon_selected)

        selectedEngine = intent.getStringExtra("search_engine") ?: "Google"
        updateSelection()

        llDuckDuckGo.setOnClickListener(this)
        llBing.setOnClickListener(this)
        llGoogle.setOnClickListener(this)
        llAmazon.setOnClickListener(this)
    }

    /**
     * Each check compares the exact strings that onClick returns, so "Amazon.com" has to be
     * spelled the same in both places.
     */
    private fun updateSelection() {
        ivDuckDuckGoSelected.visibility = if (selectedEngine == "DuckDuckGo") View.VISIBLE else View.GONE
        ivBingSelected.visibility = if (selectedEngine == "Bing") View.VISIBLE else View.GONE
        ivGoogleSelected.visibility = if (selectedEngine == "Google") View.VISIBLE else View.GONE
        ivAmazonSelected.visibility = if (selectedEngine == "Amazon.com") View.VISIBLE else View.GONE
    }

    override fun onClick(view: View) {
        val resultIntent = Intent()
        // Clicks on any other view return early, with no result set, and the screen stays open.
        when (view.id) {
            R.id.ll_duckduckgo -> resultIntent.putExtra("search_engine", "DuckDuckGo")
            R.id.ll_bing -> resultIntent.putExtra("search_engine", "Bing")
            R.id.ll_google -> resultIntent.putExtra("search_engine", "Google")
            R.id.ll_amazon -> resultIntent.putExtra("search_engine", "Amazon.com")
            else -> return
        }
        // The selection is returned at once on tap; updateSelection is not called again because
        // the activity finishes.
        setResult(Activity.RESULT_OK, resultIntent)
        finish()
    }
}
