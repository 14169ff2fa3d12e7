/*
 * Hosts a ProfileConfigFragment under a toolbar whose up action finishes the activity, and hands
 * every options menu selection to that fragment.
 */
package com.mibelor.naos.ui.activity

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.mibelor.naos.ui.fragment.ProfileConfigFragment
import com.calsatra.android.R

class ProfileConfigActivity : AppCompatActivity() {
    /**
     * Resolved on the first menu selection, after setContentView has run. The as cast throws if
     * the container holds no ProfileConfigFragment.
     */
    private val fragment by lazy { supportFragmentManager.findFragmentById(zendesk.chat.R.id.content) as ProfileConfigFragment }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_profile_config)
        com.github.shadowsocks.widget.EdgeToEdge.setup(this)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar!!.s(true)
        supportActionBar!!.t(R.drawable.ic_navigation_close)
    }

    override fun onSupportNavigateUp(): Boolean {
        if (!super.onSupportNavigateUp()) {
            finish()
        }
        return true
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.profile_config_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The fragment's answer is returned as is, so the activity's super never sees the item.
        return fragment.onOptionsItemSelected(item)
    }

}
