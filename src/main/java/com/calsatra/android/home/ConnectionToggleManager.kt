/*
 * Starts or stops the VPN connection for a user action or an automatic source. toggleConnection
 * sets a one-time toggle flag, then acts on the current service state. When connected it stops the
 * service, asking first if the user clicked. When stopped or idle it checks VIP access, records
 * the connect-ad and best/auto server flags through the host's setters, and runs a location check
 * that calls mock on success. A confirmed disconnect sets the click-to-disconnect flag, and a
 * timer task clears it 2 s later. Any earlier task is cancelled, so only the newest one clears the
 * flag.
 */
package com.calsatra.android.home

import androidx.fragment.app.Fragment
import com.github.shadowsocks.Core
import com.github.shadowsocks.bg.BaseService
import com.github.shadowsocks.preference.DataStore
import com.calsatra.admobad.AdDataStore
import com.calsatra.android.R
import com.calsatra.android.agreement.PickSource
import com.calsatra.android.dialog.NoticeDialogUtil
import com.calsatra.android.startup3.AppDispatchers
import com.calsatra.android.store.DataStore2
import com.calsatra.android.utils2.VpnEventReporter
import com.calsatra.android.vip.VipPayFragment
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.launch
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.atomic.AtomicInteger

class ConnectionToggleManager(
    private val fragment: Fragment,
    private val state: () -> BaseService.State,
    private val clickOrSwitchToConnectAd: AtomicInteger,
    private val connectedAdManager: ConnectAdController,
    private val setMClickToDisconnect: (Boolean) -> Unit,
    private val mScheduleResetClickToDisconnected: () -> TimerTask?,
    private val setMScheduleResetClickToDisconnected: (TimerTask) -> Unit,
    private val isBestServer: () -> Boolean,
    private val setIsBestServer: (Boolean) -> Unit,
    private val setIsAutoServer: (Boolean) -> Unit,
    private val checkLocation: (PickSource) -> Deferred<Boolean>,
    private val mock: () -> Unit
) {

    fun updateNodeInfo(pendingRestart: Boolean, setNodeInfo: () -> Unit) {
    }

    fun toggleConnection(
        makeNode: Boolean = false,
        toggleType: PickSource,
        onPendingShowFinger: ((Boolean) -> Unit)? = null
    ) {
        // The != true test treats an unset (null) flag as not set. onPendingShowFinger is
        // therefore called only on the first toggle, and only for CLICK or PRE_SELECT.
        if (DataStore2.getToggleFlag() != true) {
            DataStore2.setToggleFlag(true)
            if ((toggleType == PickSource.CLICK || toggleType == PickSource.PRE_SELECT) && onPendingShowFinger != null) {
                onPendingShowFinger(true)
            }
        }
        // States other than Connected, Stopped and Idle fall to the else branch, and the toggle
        // does nothing.
        when (state()) {
            BaseService.State.Connected -> handleConnectedState(toggleType)
            BaseService.State.Stopped, BaseService.State.Idle -> handleStoppedOrIdleState(makeNode, toggleType)
            else -> {
                // No action needed for other states
            }
        }
    }

    private fun handleConnectedState(toggleType: PickSource) {
        // Only a user click asks for confirmation. Other sources call Core.stopService() directly and skip
        // the flag, the report and the ad reset done in onDisconnectConfirmed.
        if (toggleType == PickSource.CLICK) {
            // The dialog receives this runnable, so the disconnect work runs only through the
            // dialog.
            val runnable = Runnable { onDisconnectConfirmed() }
            val title = fragment.getString(R.string.disconnect_tips_title)
            val message = fragment.getString(R.string.disconnect_tips_message)
            NoticeDialogUtil.createDialog(
                fragment.requireActivity(),
                title,
                message,
                runnable,
                fragment.getString(R.string.cancel),
                fragment.getString(R.string.disconnect),
                false,
                null,
                true
            )
        } else {
            Core.stopService()
        }
    }

    private fun onDisconnectConfirmed() {
        setMClickToDisconnect(true)
        // Cancelling the old task stops an earlier timer from clearing the flag inside the new 2 s
        // window. ClickResetTask.cancel also stops that task's Timer.
        mScheduleResetClickToDisconnected()?.cancel()
        // Each confirmation creates its own Timer. The task stops it after running or when
        // cancelled.
        val resetTimer = Timer()
        val newTask = ClickResetTask(resetTimer)
        resetTimer.schedule(newTask, 2000L)
        setMScheduleResetClickToDisconnected(newTask)
        Core.stopService()
        VpnEventReporter.reportServiceRunning(
            fragment.context ?: DataStore2.applicationInstance,
            isBestServer()
        )
        AdDataStore.getAdLoadingFlag().set(false)
        AdDataStore.getInterstitialState().setEnabled(false)
        connectedAdManager.disconnectWithReport()
    }

    private fun handleStoppedOrIdleState(makeNode: Boolean, toggleType: PickSource) {
        // A missing node counts as vip 0, so it passes the VIP gate.
        val currentVip = DataStore.curNode?.vip ?: 0
        // Example: a node with vip 1 and a failed VIP check opens the purchase screen tagged
        // "home_click_connect" for CLICK, and no connection is attempted.
        if (currentVip > 0 && !DataStore2.isVipCheckPassed()) {
            val vipRoot = when (toggleType) {
                PickSource.CLICK, PickSource.NAVIGATION, PickSource.SELECT,
                PickSource.AUTO_SELECT -> "home_click_connect"
                PickSource.AUTO -> "auto_connect"
                else -> "unknown"
            }
            fragment.startActivity(
                VipPayFragment.createVipIntent(
                    fragment.context ?: DataStore2.applicationInstance
                )
                    .putExtra("extra_s_vip_root", vipRoot)
            )
            return
        }

        // Reset to 0 first. Only the five sources below set it to 1, so PRE_SELECT and other
        // sources leave it at 0.
        clickOrSwitchToConnectAd.set(0)
        val currentNodeBean = DataStore.curNode
        // Example: selectBest true with hadTryConnect null gives true, because null is not true,
        // so the best server is tested.
        val needTestNode = currentNodeBean == null ||
            (currentNodeBean.selectBest && currentNodeBean.hadTryConnect != true)
        setIsBestServer(needTestNode)

        if (toggleType == PickSource.CLICK ||
            toggleType == PickSource.NAVIGATION ||
            toggleType == PickSource.SELECT ||
            toggleType == PickSource.AUTO_SELECT ||
            toggleType == PickSource.AUTO
        ) {
            clickOrSwitchToConnectAd.set(1)
            // Called after setIsBestServer, so the reported value is read after this call's
            // update.
            VpnEventReporter.reportVpnStart(fragment.requireContext(), isBestServer())
        }

        // DataStore.curNode is read again here. Auto is used when the caller asked for it or no node
        // is stored.
        setIsAutoServer(makeNode || DataStore.curNode == null)
        // Runs in the app-wide scope rather than the fragment's. mock is invoked only when the
        // awaited check returns true.
        AppDispatchers.appScope.launch {
            val result = checkLocation(toggleType).await()
            if (result) {
                mock.invoke()
            }
        }
    }

    private fun clickTask() {
        setMClickToDisconnect(false)
    }

    /**
     * Owns its Timer. run clears the click flag and then stops the timer, so a finished or
     * cancelled task leaves no running timer.
     */
    private inner class ClickResetTask(private val timer: Timer) : TimerTask() {
        override fun run() {
            clickTask()
            timer.cancel()
        }

        override fun cancel(): Boolean {
            val result = super.cancel()
            timer.cancel()
            return result
        }
    }
}
