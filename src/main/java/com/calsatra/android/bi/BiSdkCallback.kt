package com.calsatra.android.bi

import com.galtenor.kxqp.util.ExperimentManager
import com.calsatra.android.deviceid.IdListener
import org.json.JSONObject

class BiSdkCallback internal constructor() : IdListener {
    /**
     * Every callback except onVidsUpdated refills the ids. fillSsidAndDid writes only cached values that are
     * still empty, so repeated calls change nothing.
     */
    override fun onConfigChanged(
        appNewUser: Boolean,
        appTrackConfig: JSONObject?
    ) {
        BiManager.fillSsidAndDid()
    }

    override fun onIdLoaded(did: String, iid: String, ssid: String) {
        BiManager.fillSsidAndDid()
    }

    override fun onRemoteIdChanged(
        useSslForRegister: Boolean,
        deviceId: String?,
        did: String,
        ssId: String,
        url: String,
        headers: String,
        gStats: String
    ) {
        BiManager.fillSsidAndDid()
    }

    override fun onVidsUpdated(s: String, s1: String) {
    }

    override fun onAbConfigChanged(changed: Boolean, config: JSONObject) {
        // Experiment groups are applied before the ids are filled.
        ExperimentManager.groupKeys(changed, config)
        BiManager.fillSsidAndDid()
    }
}
