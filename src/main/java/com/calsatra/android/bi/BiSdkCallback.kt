package com.calsatra.android.bi

import com.galtenor.kxqp.util.ExperimentManager
import com.calsatra.android.t2.d
import org.json.JSONObject

class BiSdkCallback internal constructor() : d {
    /**
     * Every callback except d refills the ids. fillSsidAndDid writes only cached values that are
     * still empty, so repeated calls change nothing.
     */
    override fun e(
        appNewUser: Boolean,
        appTrackConfig: JSONObject?
    ) {
        BiManager.fillSsidAndDid()
    }

    override fun c(did: String, iid: String, ssid: String) {
        BiManager.fillSsidAndDid()
    }

    override fun b(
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

    override fun d(s: String, s1: String) {
    }

    override fun a(changed: Boolean, config: JSONObject) {
        // Experiment groups are applied before the ids are filled.
        ExperimentManager.groupKeys(changed, config)
        BiManager.fillSsidAndDid()
    }
}
