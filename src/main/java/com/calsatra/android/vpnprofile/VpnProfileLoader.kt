/*
 * Turns a JSON config string, plus the last selected node when one applies, into the shared
 * shadowsocks Profile and Core settings. loadConfig takes the config text from the intent, then
 * from Core.configUrl, then from KeyValueStore. It then rebuilds Core.bypassPackages, sets the
 * Core flags and fills currentProfile field by field. Values from DataStore.lastNode take
 * precedence over the JSON for host, name, port, method, password and app. The profile and title
 * live in this object and are read through profile and currentTitle after loadConfig has run.
 */
package com.calsatra.android.vpnprofile

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import com.galtenor.kxqp.gs.util.KeyValueStore
import com.galtenor.kxqp.util.LogUtil
import com.github.shadowsocks.Core
import com.github.shadowsocks.database.Profile
import com.github.shadowsocks.preference.DataStore
import com.landerex.bean.AccNodeBean
import com.calsatra.android.extension.runCatchingOrNull
import com.calsatra.android.storage2.CryptoUtils
import com.calsatra.android.store.DataStore2
import org.json.JSONObject

object VpnProfileLoader {
    private val testProfileName: String? = "test profile"

    /**
     * loadConfig changes this same instance field by field rather than replacing it, so a caller
     * holding the reference sees the new values.
     */
    private var currentProfile: Profile = Profile()

    private var title: String? = ""

    val profile: Profile
        get() = this.currentProfile

    val currentTitle: String?
        get() = this.title

    val testProfile: String?
        get() = this.testProfileName

    /**
     * Whether [name] looks like a torrent client.
     */
    fun isTorrentApp(name: String): Boolean {
        // Matching is a case-sensitive substring search, so "uTorrent" does not match "torrent".
        return (name.contains("torrent") ||
                name.contains("bitcomet") ||
                name.contains("delphicoder") ||
                name.contains("transmission"))
    }

    /**
     * Returns false when there is no config text, when the JSON password is empty, or when filling
     * the profile throws. Text that fails to parse as JSON returns true without touching the
     * profile. The bypass list, the Core flags and the title are updated on every call, whatever
     * the result.
     */
    fun loadConfig(context: Context, intent: Intent?): Boolean {
        var str: String? = null
        var inBean: AccNodeBean? = null

        val LOG_TAG = "hadowsocks-VPN"

        // 日志
        if (LogUtil.isLoggingEnabled) LogUtil.logDebug(LOG_TAG, "test ->")

        // A config taken from the intent leaves inBean null, so the JSON alone supplies the
        // profile fields. inBean is set only when a fallback source gives non-empty text.
        intent?.let {
            str = intent.getStringExtra("CONFIG_URL_KEY")
        }

        // Fall back to the config url kept by Core
        if (TextUtils.isEmpty(str)) {
            val url = Core.configUrl
            str = url
            if (url.length > 0)
                inBean = DataStore.lastNode
        }

        if (TextUtils.isEmpty(str)) {
            str = KeyValueStore.getInstance().getString("config_url_key", "")
            if (str != null && str!!.length != 0)
                inBean = DataStore.lastNode
        }

        // Core.bypassPackages is rebuilt from scratch on each call, starting with the non-empty lines of
        // DataStore.bypassApps.
        Core.bypassPackages.clear()

        for (str2 in DataStore.bypassApps.split("\n")) {
            if (!TextUtils.isEmpty(str2)) {
                Core.bypassPackages.add(str2)
            }
        }

        var jSONObject: JSONObject? = null
        if (!TextUtils.isEmpty(str)) {
            // Malformed text yields null instead of throwing. vipLevel, eoEnabled and skipSelf
            // then fall back to 0 and false below.
            jSONObject = runCatchingOrNull { JSONObject(str) }
        }

        // optInt is null when there is no usable JSON. Only a "bt" value of exactly 1 skips the
        // DataStore.torrentApps lines and the package names below.
        val optInt: Int?
        if (jSONObject != null) {
            optInt = jSONObject.optInt("bt", 0)
        } else {
            optInt = null
        }
        var valueOf: Int? = null
        Core.vipLevel = (if (jSONObject != null) jSONObject.optInt("vip", 0) else valueOf) ?: 0
        Core.eoEnabled = (jSONObject?.optBoolean("eo", false) ?: false)
        Core.skipSelf = (jSONObject?.optBoolean("skipSelf", false) ?: false)
        // The node's title comes first, then showName. The title stays null only when there is no
        // node and no parsed JSON.
        title = inBean?.getTitle(DataStore2.getApplicationInstance())
            ?: jSONObject?.optString("showName")

        // Each non-empty line is added unless bt is 1. With bt 0 or no JSON, the lines "a\n\nb"
        // add a and b.
        for (str3 in DataStore.torrentApps.split("\n")) {
            if (!TextUtils.isEmpty(str3) && (optInt == null || optInt.toInt() != 1)) {
                Core.bypassPackages.add(str3)
            }
        }

        if (optInt == null || optInt != 1) {
            Core.bypassPackages.add("com.utorrent.client")
            Core.bypassPackages.add("com.utorrent.client.pro")
            Core.bypassPackages.add("com.bittorrent.client")
            Core.bypassPackages.add("com.bittorrent.client.pro")
            Core.bypassPackages.add("com.bitcomet.android")
            Core.bypassPackages.add("com.delphicoder.flud")
            Core.bypassPackages.add("hu.tagsoft.ttorrent.lite")
            Core.bypassPackages.add("com.ap.transmission.btc")
            Core.bypassPackages.add("com.ap.transmission.btc")
            Core.bypassPackages.add("com.utorrent.client")
            Core.bypassPackages.add("com.bittorrent.client")
            Core.bypassPackages.add("com.delphicoder.flud")
            Core.bypassPackages.add("intelligems.torrdroid")
            Core.bypassPackages.add("com.frostwire.android")
            Core.bypassPackages.add("hu.tagsoft.ttorrent.lite")
            Core.bypassPackages.add("com.mobilityflow.torrent")
            Core.bypassPackages.add("idm.internet.download.manager")
            Core.bypassPackages.add("com.mediaget.android")
            Core.bypassPackages.add("com.vuze.torrent.downloader")
            Core.bypassPackages.add("org.freedownloadmanager.fdm")
            Core.bypassPackages.add("co.we.torrent")
            Core.bypassPackages.add("com.utorrent.client.pro")
            Core.bypassPackages.add("com.bittorrent.client.pro")
            Core.bypassPackages.add("com.bitcomet.android")
            Core.bypassPackages.add("com.ap.transmission.btc")
        }

        // z records whether config text was found. It is the result both on the profile path and
        // for text that did not parse.
        val isEmpty: Boolean = TextUtils.isEmpty(str)
        val z = !isEmpty

        if ((!isEmpty) && jSONObject != null) {
            // profileConfig is stored before the password check, so it holds the text even when
            // loadConfig then returns false.
            Core.profileConfig = str ?: ""

            var optString = jSONObject.optString("password")

            return if (TextUtils.isEmpty(optString)) {
                false
            } else {
                try {
                    // When inBean is null, every field below comes from the JSON, whose opt
                    // getters give "" or 0 for absent keys.
                    currentProfile.host = inBean?.ip ?: jSONObject.optString("host")

                    currentProfile.name = inBean?.getTitle(DataStore2.getApplicationInstance()) ?: jSONObject.optString("showName")

                    currentProfile.remotePort = inBean?.port ?: jSONObject.optInt("port")

                    currentProfile.method = inBean?.key ?: jSONObject.optString("method")

                    // The node's own encrypted password takes precedence over the config one
                    if (inBean?.outUp != null) {
                        // If this decrypt throws, the catch below returns false, leaving the
                        // fields already set in this block on currentProfile.
                        optString = CryptoUtils.decrypt2(inBean.outUp, "utf-8")
                    }
                    currentProfile.password = optString

                    currentProfile.pkgName = jSONObject.optString("pkgName")
                    currentProfile.androidId = jSONObject.optString("andid")

                    currentProfile.rid = jSONObject.optString("rid")
                    currentProfile.appName = inBean?.app?.pkg ?: jSONObject.optString("appName")

                    currentProfile.aclPath = jSONObject.optString("aclPath")

                    currentProfile.dlAndLoginNode = jSONObject.optString("dlAndLoginNode")

                    currentProfile.dynLimitRate = jSONObject.optString("dynLimitRate")

                    // An absent dayConnectedTime is stored as -1.
                    currentProfile.dayConnectedTime = jSONObject.optLong("dayConnectedTime", -1L)

                    // Must run after every add to Core.bypassPackages above.
                    currentProfile.proxyApps = Core.bypassPackages.isNotEmpty()
                    // bypass and udpRelay are set to true on every load that reaches this point,
                    // whatever the config says.
                    currentProfile.bypass = true
                    currentProfile.udpRelay = true

                    // z is always true here, since this branch requires non-empty config text.
                    z
                } catch (e2: Exception) {
                    e2.printStackTrace()
                    false
                }
            }
        }

        return z
    }
}
