/*
 * Receives a report result and passes the item and text pair to the service locator's showReport.
 * It also passes an OpenReportAction that can open the report screen.
 */
package com.landerex.ui.fragment

import androidx.fragment.app.FragmentActivity
import com.calsatra.android.callback.ReportListener
import com.calsatra.android.core.AppSingletons
import com.calsatra.android.feedback.ReportItem

internal class ReportCallback(
    private val activity: MainActivity,
    private val activityRef: FragmentActivity
) : ReportListener {

    override fun onResult(param: Pair<ReportItem, String>) {
        // A fresh action is built for each result, bound to the same activity and host.
        val openReportAction = OpenReportAction(activity, activityRef)
        AppSingletons.ServiceLocator.get().showReport(param, openReportAction)
    }
}
