/*
 * Shows a SettingsFragment in a plain frame layout, with this activity's action bar.
 */
package com.calsatra.android.ui.activity

import android.os.Bundle
import com.calsatra.android.R
import com.calsatra.android.nodelist.SettingsFragment
import com.calsatra.android.ui3.BaseActivity

class BlockedOnlyActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.frame_layout)
        forceSetUpInsets()

        val fragment = SettingsFragment()
        val fragmentManager = supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()

        // The fragment is replaced on every onCreate, recreation included. commit runs
        // asynchronously, so the fragment is not attached yet when onCreate returns.
        fragmentTransaction.replace(R.id.content_frame, fragment).commit()

        setUpActionBar()
    }
}
