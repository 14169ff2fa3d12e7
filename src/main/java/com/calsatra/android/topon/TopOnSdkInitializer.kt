/*
 * Singleton ad factory whose presenters are TopOnInterstitial objects. doInit starts the brilano
 * SDK with the app ID and account key from AdUnits, reports success, then sets a GDPR consent flag
 * in Unity Ads metadata on a background thread.
 */
package com.calsatra.android.topon

import android.content.Context
import com.calsatra.android.ads.AdUnits
import com.calsatra.android.ads4.AdPresenter
import com.calsatra.android.ads4.BaseFactory
import com.calsatra.android.tasks.ThreadUtils
import com.brilano.sdk.core.api.ATSDK
import com.unity3d.ads.metadata.MetaData

class TopOnSdkInitializer private constructor() : BaseFactory() {
    override fun createPresenter(): AdPresenter {
        return TopOnInterstitial()
    }

    override fun doInit(context: Context, successCallback: () -> Unit, failedCallback: () -> Unit) {
        val applicationContext = context.applicationContext
        val adUnits = AdUnits
        ATSDK.init(applicationContext, adUnits.getAppId(), adUnits.getAccountKey())
        // Success is reported as soon as ATSDK.init returns; failedCallback is never called here.
        successCallback.invoke()
        ThreadUtils.runInBackground { setGdprConsent(context) }
    }

    private fun setGdprConsent(context: Context) {
        val metaData = MetaData(context)
        metaData.set("gdpr.consent", true)
        metaData.commit()
    }

    companion object {
        val instance: TopOnSdkInitializer
            get() = lazyInstance.value
        /**
         * Kotlin's default lazy is synchronized, so all callers share one instance.
         */
        private val lazyInstance = lazy {
            TopOnSdkInitializer()
        }
    }
}
