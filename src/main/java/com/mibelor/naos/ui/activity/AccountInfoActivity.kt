/*
 * Hosts the account info screen: it inflates layout_account_info, installs its toolbar as the
 * action bar and sets its title. accountInfoFragment looks up the fragment in R.id.content on
 * first use, and its cast throws if another fragment type is there.
 */
package com.mibelor.naos.ui.activity

import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import com.calsatra.android.ui.fragment.AccountInfoFragment
import com.calsatra.android.ui3.BaseActivity
import com.calsatra.android.R

class AccountInfoActivity : BaseActivity() {

    private val accountInfoFragment: AccountInfoFragment by lazy {
        supportFragmentManager.findFragmentById(R.id.content) as AccountInfoFragment
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_account_info)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        toolbar.setTitle(R.string.website_filter)
    }

}
