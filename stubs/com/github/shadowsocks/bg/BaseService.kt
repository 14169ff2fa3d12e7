// Stand-in for the VPN engine's service core (not served by any registry): a state machine that
// reports Idle -> Connecting -> Connected and Stopping -> Stopped to the bound callbacks. No
// tunnel is opened and no packets are moved.
package com.github.shadowsocks.bg

import android.os.Handler
import android.os.Looper
import com.github.shadowsocks.aidl.IShadowsocksService
import com.github.shadowsocks.aidl.ShadowsocksConnection
import java.util.concurrent.CopyOnWriteArraySet

object BaseService : IShadowsocksService {
    enum class State(val canStop: Boolean = false) {
        Idle, Connecting(true), Connected(true), Stopping, Stopped
    }

    private val handler = Handler(Looper.getMainLooper())
    private val callbacks = CopyOnWriteArraySet<ShadowsocksConnection.Callback>()

    @Volatile
    private var current = State.Idle
    private var profileName: String? = null

    override val state: Int get() = current.ordinal

    fun register(callback: ShadowsocksConnection.Callback) = callbacks.add(callback)

    fun unregister(callback: ShadowsocksConnection.Callback) = callbacks.remove(callback)

    /** Goes through Connecting to Connected, or to Stopped with [error] when it is not null. */
    fun start(name: String?, error: () -> String?) {
        if (current.canStop) return
        profileName = name
        handler.post {
            change(State.Connecting, null)
            handler.post {
                val msg = error()
                if (current == State.Connecting) change(if (msg == null) State.Connected else State.Stopped, msg)
            }
        }
    }

    fun stop() {
        if (!current.canStop) return
        handler.post {
            change(State.Stopping, null)
            handler.post { change(State.Stopped, null) }
        }
    }

    /** A finished run goes back to Idle before the next start. */
    fun reset() {
        if (current == State.Stopped) current = State.Idle
    }

    private fun change(state: State, msg: String?) {
        current = state
        for (callback in callbacks) callback.stateChanged(state.ordinal, profileName, msg)
    }
}
