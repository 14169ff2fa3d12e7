/*
 * Shows the locations and VIP layout, reports a page event once on creation, and closes through
 * closePage when PageCloseListener calls onClose.
 */
package com.mibelor.naos.ui.activity

import android.os.Bundle
import com.galtenor.kxqp.ui.BasePageActivity
import com.google.firebase.l
import com.calsatra.android.R
import com.calsatra.android.callback.PageCloseListener
import com.calsatra.android.report.PageEventReporter

class LocationAndVipActivity : BasePageActivity(), PageCloseListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_locations_and_vip)
        initBaseViews()
        // The report gets the value that l.a returns for the locations_page_time key.
        PageEventReporter.report(this, "vpn_location_page", l.a("locations_page_time"))
    }

    override fun onClose() {
        closePage()
    }
}
