/*
 * Handles a disconnect-ad request by showing the loaded ad through the presenter for the
 * disconnect placement. It then opens the connection report. The ad arrives paired with a string
 * and goes to the presenter as it is. The report activity is started from the completion lambda
 * handed to show.
 */
package com.calsatra.android.ui.activity

import android.content.Intent
import com.calsatra.admobad.AdPlacement
import com.calsatra.android.ad.AdPresenters
import com.calsatra.android.ad.LoadedAd
import com.calsatra.android.ad.ReportPage
import com.calsatra.admobad.AdLoadListener

class DisconnectAdCallback(private val activity: MainActivity) : AdLoadListener {
    override fun onDisconnectAdRequest(adResult: Pair<LoadedAd, String>) {
        AdPresenters.of(AdPlacement.AD_DISCONNECT_VPN)
            .show(adResult, activity, AdPlacement.AD_DISCONNECT_VPN) {
                // The report page is passed as the enum's ordinal, so reordering ReportPage
                // changes which page opens.
                activity.startActivity(
                    Intent(activity, ConnectionReportActivity::class.java)
                        .putExtra(
                            "key_i_report_open_type",
                            ReportPage.ConnectReportPageDisconnect.ordinal
                        )
                )
            }
    }
}
