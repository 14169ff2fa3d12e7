/*
 * Action that opens the report screen from the main activity and tags the intent with the
 * ConnectReportPageDisconnect open type.
 */
package com.landerex.ui.fragment

import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.calsatra.android.report.ReportOpenType
import com.calsatra.android.router.ActivityRouter

internal class OpenReportAction(
    private val activity: MainActivity,
    private val activityRef: FragmentActivity
) : () -> Unit {

    override fun invoke() {
        openReportPage()
    }

    private fun openReportPage() {
        // The open type is sent as its enum ordinal under "key_i_report_open_type". The receiving
        // screen must read an Int under the same key, and reordering ReportOpenType changes the
        // value sent.
        activity.startActivity(
            Intent(activityRef, ActivityRouter.reportActivity())
                .putExtra(
                    "key_i_report_open_type",
                    ReportOpenType.ConnectReportPageDisconnect.ordinal
                )
        )
    }
}
