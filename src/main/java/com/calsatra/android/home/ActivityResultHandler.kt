/*
 * Routes the results of activities started from a fragment into VPN start and stop actions,
 * analytics events and on-screen feedback. onActivityResult branches on the request code and hands
 * off to one private helper per case. It reads and changes connection state only through the
 * injected lambdas, the VpnConnectionManager and the two shared AtomicIntegers, so all of these
 * belong to the caller.
 */
package com.calsatra.android.home

import android.app.Activity
import android.content.Intent
import android.util.Log
import androidx.fragment.app.Fragment
import com.github.shadowsocks.Core
import com.github.shadowsocks.bg.BaseService
import com.github.shadowsocks.preference.DataStore
import com.google.android.material.snackbar.Snackbar
import com.calsatra.android.R
import com.calsatra.android.agreement.PickSource
import com.calsatra.android.analytics3.Analytics
import com.calsatra.android.store.DataStore2
import com.calsatra.android.databinding.ItemRowBaseBinding
import com.calsatra.android.dialog.NoticeDialogUtil
import com.calsatra.android.logging.Logger
import java.util.concurrent.atomic.AtomicInteger

class ActivityResultHandler(
    private val fragment: Fragment,
    private val state: () -> BaseService.State,
    private val clickOrSwitchToConnectAd: AtomicInteger,
    private val lastClickOrSwitchToConnectAd: AtomicInteger,
    private val vpnConnectionManager: VpnConnectionManager,
    private val changeState: (BaseService.State, String?) -> Unit,
    private val toggle: (PickSource) -> Unit,
    private val showConnectGuide: () -> Unit,
    private val startVPN: () -> Unit,
    private val realMock: () -> Unit,
    private val snackbar: (CharSequence) -> Snackbar
) {

    fun onActivityResult(
        requestCode: Int, resultCode: Int, intent: Intent?
    ) {
        // A non-OK result for request code 2 falls through every branch and is ignored.
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            handleIntentAction(intent)
        } else if (requestCode == 4) {
            // The survey result is logged whatever resultCode is, using the surveyData value
            // current at that moment.
            Analytics.logEvent(
                DataStore2.getApplicationInstance(),
                Analytics.eventSurveyResult(),
                Analytics.surveyParams(DataStore2.surveyData.value)
            )
        } else if (requestCode == 1) {
            // Request code 1 carries the outcome of the VPN permission prompt.
            if (resultCode == Activity.RESULT_OK) {
                onVpnPermissionGranted()
            } else {
                onStartFailed()
            }
        }
    }

    private fun handleIntentAction(intent: Intent?) {
        // The extras are checked in order (disconnect, connect, extra_b_show_guide), and only the
        // first one set to true acts. Disconnect stops the service only when the current state
        // allows stopping.
        if (intent != null && intent.getBooleanExtra("disconnect", false)) {
            if (state().canStop) Core.stopService()
        } else if (intent != null && intent.getBooleanExtra("connect", false)) {
            // "connect" works as a toggle, so a service that can be stopped is stopped rather than
            // reconnected.
            if (state().canStop) {
                Core.stopService()
            } else {
                val accNodeBean = DataStore.curNode
                // A null current node, or one without selectBest, gives PickSource.SELECT.
                val pickSource =
                    if (accNodeBean != null && accNodeBean.selectBest) PickSource.AUTO_SELECT else PickSource.SELECT

                toggle(pickSource)
            }
        } else if (intent != null && intent.getBooleanExtra("extra_b_show_guide", false)) {
            showConnectGuide()
        }
    }

    private fun onVpnPermissionGranted() {
        // The last value is copied over only when it equals 1. Any other value leaves
        // clickOrSwitchToConnectAd unchanged.
        if (lastClickOrSwitchToConnectAd.get() == 1) {
            clickOrSwitchToConnectAd.set(lastClickOrSwitchToConnectAd.get())
        }
        Analytics.logEvent(
            DataStore2.getApplicationInstance(), Analytics.eventVpnPermissionGranted(), vpnConnectionManager.buildPromptParams()
        )
        startVPN()
    }

    private fun onStartFailed() {
        Analytics.logEvent(
            DataStore2.getApplicationInstance(), Analytics.eventVpnPermissionDenied(), vpnConnectionManager.buildPromptParams()
        )
        // The flag is reset to false while its old value is read, so denials alternate. With
        // false, the dialog is shown, and clicking its title sets the flag to true. The next
        // denial then reads true, shows the snackbar and resets the flag, so the denial after that
        // shows the dialog again.
        val prompted = vpnConnectionManager.getAndSetPrompted(false)
        val requireActivity = fragment.activity
        if (!prompted) {
            Analytics.logEvent(fragment.requireContext(), Analytics.eventVpnPermissionDialogShow())
            // When the fragment has no activity, no dialog is built and the nullable calls below
            // do nothing.
            val result = if (requireActivity != null) {
                NoticeDialogUtil.createBindingDialog(requireActivity, R.layout.item_row_base)
            } else {
                null
            }
            val binding = result?.second as? ItemRowBaseBinding
            val dialog = result?.first
            // The back key and outside taps are disabled, so the dialog closes only through the
            // title click.
            dialog?.setCancelable(false)
            dialog?.setCanceledOnTouchOutside(false)
            val rowView = binding?.titleText
            rowView?.setOnClickListener {
                dialog?.dismiss()
                vpnConnectionManager.setPrompted(true)
                Analytics.logEvent(fragment.requireContext(), Analytics.eventVpnPermissionDialogClick())
                realMock()
            }
        } else {
            snackbar(fragment.getString(R.string.vpn_error)).show()
        }
        // Both branches end by moving to Stopped with the error text and writing an error log.
        changeState(BaseService.State.Stopped, fragment.getString(R.string.vpn_error))
        Logger.log(Log.ERROR, "ActivityResultHandler", "Failed to start VpnService from onActivityResult")
    }
}
