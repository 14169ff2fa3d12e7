package com.calsatra.android.vpn

import android.app.Application
import android.os.RemoteException
import com.galtenor.kxqp.util.LogUtil
import com.github.shadowsocks.aidl.IShadowsocksService
import com.github.shadowsocks.aidl.ShadowsocksConnection
import com.github.shadowsocks.aidl.TrafficStats
import com.github.shadowsocks.bg.BaseService
import com.github.shadowsocks.preference.DataStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import com.calsatra.android.extension.runCatchingOrNull
import java.util.concurrent.atomic.AtomicInteger

/**
 * VPN tunnel connection manager:
 * - Service binding through ShadowsocksConnection
 * - State management & callbacks
 * - Binder death retry with exponential backoff
 * - Disconnect handling
 */
class VpnConnectionManager(
    private val app: Application,
    private val scope: CoroutineScope,
    private val onStateChanged: (BaseService.State, String?) -> Unit = { _, _ -> },
) : ShadowsocksConnection.Callback {

    // Created by connect() and reused on later calls until disconnectService() releases it.
    private var connection: ShadowsocksConnection? = null
    private var state: Int = BaseService.State.Idle.ordinal
    // Counts consecutive binder deaths. It is touched both from onBinderDied() and from the coroutine that
    // onBinderDied() launches, so it is atomic.
    private val retryCount = AtomicInteger(0)

    /** Current VPN tunnel state (read-only snapshot). */
    val currentState: Int get() = state

    /** Forwards a state change to the listener. */
    private fun dispatchState(s: BaseService.State, msg: String?) {
        onStateChanged(s, msg)
    }

    // region Helpers

    /** Releases the service connection; errors are suppressed. */
    fun disconnectService() {
        runCatchingOrNull { connection?.disconnect(app) }
        connection = null
    }

    private fun resetConnection() {
        connection?.disconnect(app)
        connection?.connect(app, this)
        // This runs only after both calls return normally.
        retryCount.set(0)
    }

    // endregion

    // region Binder death retry

    override fun onBinderDied() {
        // The count is cleared only by a reset that succeeds or by giving up. Deaths between those
        // events keep raising it.
        val retry = retryCount.incrementAndGet()
        if (retry > MAX_RETRY_COUNT) {
            LogUtil.c(TAG, "onBinderDied: max retries ($MAX_RETRY_COUNT) reached, giving up reconnect")
            retryCount.set(0)
            return
        }
        // With a limit of 3, retries wait 1000, 2000 and 4000 ms (1000 shifted by retry-1), capped
        // at 8000.
        val delayMs = minOf(
            (INITIAL_DELAY_MS * (1L shl (retry - 1))),
            MAX_DELAY_MS,
        )
        LogUtil.c(TAG, "onBinderDied: retry #$retry in ${delayMs}ms")
        scope.launch {
            delay(delayMs)
            // If the reset throws, the counter is not cleared, so the next death moves on to a
            // longer delay.
            runCatchingOrNull { resetConnection() }
        }
    }

    // endregion

    // region ShadowsocksConnection.Callback

    override fun getIdentifier(): String = "BrowserPage"

    override fun onServiceConnected(service: IShadowsocksService) {
        val s = try {
            val states = BaseService.State.values()
            val stateInt = service.state
            // Out-of-range or failing remote reads become Idle. This path does not update `state`,
            // so currentState does not change here.
            if (stateInt in states.indices) states[stateInt] else BaseService.State.Idle
        } catch (e: RemoteException) {
            BaseService.State.Idle
        } catch (e: NullPointerException) {
            BaseService.State.Idle
        }
        dispatchState(s, null)
    }

    /** Establish a new ShadowsocksConnection to the VPN service. */
    fun connect() {
        if (connection == null) {
            connection = ShadowsocksConnection(listenForDeath = true).apply { connect(app, this@VpnConnectionManager) }
        }
        connection?.bandwidthTimeout = 500L
    }

    override fun onServiceDisconnected() {
        dispatchState(BaseService.State.Idle, null)
    }

    override fun stateChanged(state: Int, profileName: String?, msg: String?) {
        // The raw int is stored even when it is outside the enum range. Only the dispatched value
        // falls back to Idle.
        this.state = state
        val s = BaseService.State.values()
            .let { if (state in it.indices) it[state] else BaseService.State.Idle }
        dispatchState(s, msg)
    }

    override fun trafficPersisted(bytes: Long) {
        super.trafficPersisted(bytes)
    }

    override fun trafficUpdated(profileId: Long, stats: com.github.shadowsocks.aidl.TrafficStats) {
        super.trafficUpdated(profileId, stats)
        DataStore.rxTotal = stats.rxTotal.toFloat()
    }

    // endregion

    companion object {
        private const val TAG = "VpnConnectionManager"
        private const val MAX_RETRY_COUNT = 3
        private const val INITIAL_DELAY_MS = 1000L
        private const val MAX_DELAY_MS = 8000L
    }
}
