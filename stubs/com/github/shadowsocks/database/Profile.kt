// Stand-in for the VPN engine's proxy profile: the fields the app fills in before a start, and the
// blocked-only choice the engine takes from its settings store.
package com.github.shadowsocks.database

class Profile {
    var id = 0L
    var name: String? = null
    var host = ""
    var remotePort = 0
    var method = ""
    var password = ""
    var plugin: String? = null
    var pkgName = ""
    var androidId = ""
    var rid = ""
    var appName = ""
    var aclPath = ""
    var dlAndLoginNode = ""
    var dynLimitRate = ""
    var dayConnectedTime = -1L
    var proxyApps = false
    var bypass = false
    var udpRelay = false
    var blockedOnly = false
}
