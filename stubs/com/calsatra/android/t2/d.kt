// Stand-in for the BI analytics SDK's callback interface (not served; its release build names kept, no readable
// twin in the project): ids ready, register result, remote config.
package com.calsatra.android.t2

import org.json.JSONObject

interface d {
    fun e(appNewUser: Boolean, appTrackConfig: JSONObject?)
    fun c(did: String, iid: String, ssid: String)
    fun b(useSslForRegister: Boolean, deviceId: String?, did: String, ssId: String, url: String, headers: String, gStats: String)
    fun d(s: String, s1: String)
    fun a(changed: Boolean, config: JSONObject)
}
