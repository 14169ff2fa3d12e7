// Stand-in for the VPN engine's launcher shortcut target: stops a running connection, else starts
// one with the last config the app handed in, then closes.
package com.github.shadowsocks

import android.app.Activity
import android.os.Bundle
import com.github.shadowsocks.bg.BaseService

class QuickToggleShortcut : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (BaseService.State.values()[BaseService.state].canStop) Core.stopService() else {
            Core.prepare()
            Core.startService(Core.configUrl, Core.targetPackage, true, true)
        }
        finish()
    }
}
