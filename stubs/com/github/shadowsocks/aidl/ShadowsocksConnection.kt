// Stand-in for the VPN engine's client side: binds bg.VpnService and passes BaseService's state
// changes to the callback.
package com.github.shadowsocks.aidl

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import com.github.shadowsocks.bg.BaseService
import com.github.shadowsocks.bg.VpnService

/**
 * Binds VpnService once and registers the callback with BaseService for state changes;
 * bandwidthTimeout is only stored and trafficUpdated never called, unlike the engine, which sends
 * traffic updates at that interval.
 */
class ShadowsocksConnection(
    @Suppress("unused") private val handleConn: Boolean = false,
    private val listenForDeath: Boolean = false,
) : ServiceConnection {
    interface Callback {
        fun getIdentifier(): String
        fun stateChanged(state: Int, profileName: String?, msg: String?)
        fun trafficUpdated(profileId: Long, stats: TrafficStats) {}
        fun trafficPersisted(profileId: Long) {}
        fun onServiceConnected(service: IShadowsocksService)
        fun onServiceDisconnected() {}
        fun onBinderDied() {}
    }

    /** Milliseconds between traffic updates; 0 asks for none. */
    var bandwidthTimeout = 0L

    @Volatile
    private var callback: Callback? = null
    private var bound = false

    fun connect(context: Context, callback: Callback) {
        if (bound) return
        bound = true
        this.callback = callback
        context.applicationContext.bindService(Intent(context, VpnService::class.java), this, Context.BIND_AUTO_CREATE)
    }

    override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
        val callback = callback ?: return
        if (listenForDeath) binder?.linkToDeath({ this.callback?.onBinderDied() }, 0)
        BaseService.register(callback)
        callback.onServiceConnected(BaseService)
    }

    override fun onServiceDisconnected(name: ComponentName?) {
        val callback = callback ?: return
        BaseService.unregister(callback)
        callback.onServiceDisconnected()
    }

    /** Stops passing state changes on; the binding stays until [disconnect]. */
    fun clearCallback() {
        callback?.let { BaseService.unregister(it) }
        callback = null
    }

    fun disconnect(context: Context) {
        clearCallback()
        if (bound) context.applicationContext.unbindService(this)
        bound = false
    }
}
