// Stand-in for the BI analytics SDK's id and config observer (not served): ids loaded, ids changed on the
// server, vids, A/B and remote config.
package com.calsatra.android.deviceid

import org.json.JSONObject

interface IdListener {
    fun onIdLoaded(did: String, iid: String, ssid: String)
    fun onRemoteIdChanged(changed: Boolean, oldDid: String?, newDid: String, oldIid: String, newIid: String, oldSsid: String, newSsid: String)
    fun onConfigChanged(changed: Boolean, config: JSONObject?)
    fun onAbConfigChanged(changed: Boolean, abConfig: JSONObject)
    fun onVidsUpdated(vids: String, extVids: String)
}
