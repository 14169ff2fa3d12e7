/*
 * Hosts the website filter screen that holds BlockOnlyFragment, with a toolbar whose up arrow uses
 * ic_back_black.
 */
package com.mibelor.naos.ui.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.calsatra.android.ui.fragment.BlockOnlyFragment
import com.calsatra.android.R

class BlockedOnlyActivity : AppCompatActivity() {

    /**
     * Resolved on first use only; the cast throws if R.id.content holds another fragment type or
     * none.
     */
    private val blockOnlyFragment: BlockOnlyFragment by lazy {
        supportFragmentManager.findFragmentById(R.id.content) as BlockOnlyFragment}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_web_filter)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        toolbar.setTitle(R.string.website_filter)
        val ab = supportActionBar!!
        ab.setDisplayHomeAsUpEnabled(true)
        ab.setHomeAsUpIndicator(R.drawable.ic_back_black)
    }

    /**
     * Finishes when the default up handling fails, and always returns true.
     */
    override fun onSupportNavigateUp(): Boolean {
        if (!super.onSupportNavigateUp()) {
            finish()
        }
        return true
    }
}
