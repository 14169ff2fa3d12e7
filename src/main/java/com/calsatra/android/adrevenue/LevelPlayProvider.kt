/*
 * A singleton factory plugs LevelPlay into the BaseFactory flow, creating a new
 * LevelPlayInterstitial presenter on each call. It initializes the LevelPlay SDK with the
 * configured token and the device's aid as user id. InitCallbackListener turns the SDK's init
 * result into the success or failure lambda.
 */
package com.calsatra.android.adrevenue

import android.content.Context
import com.galtenor.kxqp.util.LogUtil
import com.calsatra.android.ads.AdUnits
import com.calsatra.android.ads4.AdPresenter
import com.calsatra.android.ads4.BaseFactory
import com.calsatra.android.info.PhoneInfoUser
import com.unity3d.mediation.LevelPlay
import com.unity3d.mediation.LevelPlayConfiguration
import com.unity3d.mediation.LevelPlayInitError
import com.unity3d.mediation.LevelPlayInitListener
import com.unity3d.mediation.LevelPlayInitRequest

class LevelPlayProvider private constructor() : BaseFactory() {
    companion object {
        /**
         * Created lazily on first access; the default lazy mode synchronizes that first creation.
         */
        val instance: LevelPlayProvider by lazy { LevelPlayProvider() }
    }

    override fun createPresenter(): AdPresenter {
        return LevelPlayInterstitial()
    }

    override fun doInit(context: Context, successCallback: () -> Unit, failedCallback: () -> Unit) {
        LevelPlay.init(
            context,
            LevelPlayInitRequest.Builder(AdUnits.getConfigToken())
                .withUserId(PhoneInfoUser.getAid(context))
                .build(),
            InitCallbackListener(failedCallback, successCallback))
    }

    override fun requiresMainThread(): Boolean {
        return true
    }

    /**
     * Takes the failure lambda first and the success lambda second; doInit passes them in that
     * order, so swapping only one side would invert the outcomes.
     */
    class InitCallbackListener(private val failedCallback: () -> Unit, private val successCallback: () -> Unit) : LevelPlayInitListener {
        override fun onInitFailed(error: LevelPlayInitError) {
            LogUtil.log("IronSourceFactory", "onInitFailed: error = ${error}")
            failedCallback()
        }

        override fun onInitSuccess(configuration: LevelPlayConfiguration) {
            LogUtil.log("IronSourceFactory", "onInitSuccess: configuration = ${configuration}")
            successCallback()
        }
    }
}
