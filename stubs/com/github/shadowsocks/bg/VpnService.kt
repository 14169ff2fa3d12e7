// Stand-in for the VPN engine's background service: the component that ShadowsocksConnection
// binds. It hands out a plain Binder; the state lives in BaseService.
package com.github.shadowsocks.bg

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder

class VpnService : Service() {
    override fun onBind(intent: Intent?): IBinder = Binder()
}
