/*
 * A settings page whose three rows open the about page, subscription management and the purchase
 * screen. onResume shows or hides the remove-ads rows each time the page returns, based on b.N().
 */
package com.mibelor.naos.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.mibelor.osvip.ui.NewPayActivity
import com.galtenor.kxqp.ui.BasePageActivity
import com.calsatra.android.R
import com.calsatra.android.analytics3.Analytics
import java.util.HashMap

class SettingsActivity : BasePageActivity(), View.OnClickListener {

    lateinit var layout_contact_us: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings_os)
        initViews()
    }

    private fun initViews() {
        initBaseViews()
        layout_contact_us = findViewById(R.id.layout_contact_us)
        layout_contact_us.setOnClickListener(this)
        findViewById<View>(R.id.layout_manage_subscription).setOnClickListener(this)
        findViewById<View>(R.id.layout_remove_add).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Of the three rows, only this one sends an analytics event, through trackButtonClick.
            R.id.layout_contact_us -> {
                startActivity(Intent(mContext, AboutActivity::class.java))
                trackButtonClick("设置页面关于我们", "进入关于我们页")
            }
            R.id.layout_manage_subscription -> {
                startActivity(Intent(mContext, ManageSubscriptionActivity::class.java))
            }
            // The purchase screen opens only while b.N() returns false; otherwise the click does
            // nothing.
            R.id.layout_remove_add -> if (!com.github.shadowsocks.preference.b.N()) {
                startActivity(NewPayActivity.createIntent(this))
            }
        }
    }

    private fun trackButtonClick(buttonName: String, buttonFunction: String) {
        // page_type is fixed, while the button name and function come from the caller.
        val map = HashMap<String, String>()
        map["page_type"] = "主页"
        map["button_name"] = buttonName
        map["button_function"] = buttonFunction
        Analytics.trackEvent(map)
    }

    override fun onResume() {
        super.onResume()
        // Read again on every resume so the rows match b.N() after the user comes back from
        // another page. The safe calls skip any view the layout lacks.
        var iv = findViewById<ImageView>(R.id.cb_remove_adds)
        iv?.isSelected = com.github.shadowsocks.preference.b.N()
        val rl1 = findViewById<View>(R.id.layout_remove_add)
        rl1?.visibility = if (com.github.shadowsocks.preference.b.N()) View.GONE else View.VISIBLE
        val rl2 = findViewById<View>(R.id.layout_remove_add_bottom)
        rl2?.visibility = if (com.github.shadowsocks.preference.b.N()) View.GONE else View.VISIBLE
    }
}
