/*
 * Hosts AccountInfoFragment in R.id.container through a fragment transaction, then sets up the
 * action bar once the fragment has been attached.
 */
package com.calsatra.android.ui.activity

import android.os.Bundle
import com.calsatra.android.R
import com.calsatra.android.nodelist.AccountInfoFragment
import com.calsatra.android.ui3.BaseActivity

open class AccountInfoActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_account_info)
        forceSetUpInsets()

        supportFragmentManager
            .beginTransaction()
            .replace(R.id.container, AccountInfoFragment())
            .commit()

        setUpActionBar()
    }
}
