// Stand-in for the VPN engine's entry point: keeps the application and the settings the app hands
// in, builds the profile through the app's VpnProfileLoader (plus the blocked-only choice from its
// settings store), and starts and stops BaseService.
package com.github.shadowsocks

import android.app.Application
import android.content.Context
import android.content.Intent
import com.calsatra.android.vpnprofile.VpnProfileLoader
import com.github.shadowsocks.bg.BaseService
import com.github.shadowsocks.preference.DataStore

object Core {
    lateinit var app: Application
        private set
    private var mainActivityClass: () -> Class<*> = { Any::class.java }

    /** Packages kept out of the tunnel. */
    val bypassPackages: MutableSet<String> = LinkedHashSet()
    var configUrl = ""
        private set
    var targetPackage = ""
        private set
    var vipLevel = 0
    var eoEnabled = false
    var skipSelf = false
    var profileConfig = ""

    fun init(app: Application, mainActivityClass: () -> Class<*>) {
        this.app = app
        this.mainActivityClass = mainActivityClass
    }

    /** Called again once the notification permission may have changed; keeps the first settings. */
    fun restart(context: Context) {
        init(context.applicationContext as Application, mainActivityClass)
    }

    /** Readies the engine for the next start after a finished run. */
    fun prepare() = BaseService.reset()

    fun startService(configUrl: String, targetPackage: String, restart: Boolean, proxyAll: Boolean) {
        this.configUrl = configUrl
        this.targetPackage = targetPackage
        val intent = Intent().putExtra("CONFIG_URL_KEY", configUrl)
        BaseService.start(targetPackage) {
            if (!VpnProfileLoader.loadConfig(app, intent)) "Failed to start: the config has no usable profile"
            else { VpnProfileLoader.profile.blockedOnly = DataStore.blockedOnly; null }
        }
    }

    fun stopService() = BaseService.stop()
}
