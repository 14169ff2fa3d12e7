/*
 * Hosts ProfileConfigFragment under a toolbar and passes every options-menu selection on to that
 * fragment.
 */
package com.calsatra.android.ui.activity

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import com.github.shadowsocks.widget.EdgeToEdge
import com.calsatra.android.R
import com.calsatra.android.ui.fragment.ProfileConfigFragment

class ProfileConfigActivity: AppCompatActivity() {

    /**
     * The fragment is looked up lazily in the R.id.content container, so the lookup happens only
     * after onCreate has set the layout.
     */
    private val fragmentLazy = lazy {
        supportFragmentManager.findFragmentById(R.id.content) as ProfileConfigFragment
    }
    private val fragment get() = fragmentLazy.value

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_profile_config)
        EdgeToEdge.setup(this)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar!!.apply {
            setDisplayHomeAsUpEnabled(true)
            setHomeAsUpIndicator(R.drawable.ic_navigation_close)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.profile_config_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem) = fragment.onOptionsItemSelected(item)
    /**
     * Returns true in every case, and finishes the activity when the default up navigation does
     * not handle the event.
     */
    override fun onSupportNavigateUp() = true.also { if (!super.onSupportNavigateUp()) finish() }
}
