/*
 * Supplies a process-wide factory whose presenter is ApiSplashPresenter and whose initialization
 * succeeds at once.
 */
package com.calsatra.android.adcontrol

import android.content.Context
import com.calsatra.android.ads4.AdPresenter
import com.calsatra.android.ads4.BaseFactory

class AdSdkInitializer private constructor() : BaseFactory() {
    companion object {
        /**
         * Kotlin's default lazy is synchronized, so concurrent first calls to getInstance still
         * build one instance.
         */
        private val lazyInstance: Lazy<AdSdkInitializer> = lazy { createInstance() }

        private fun createInstance(): AdSdkInitializer {
            return AdSdkInitializer()
        }

        fun getInstance(): AdSdkInitializer {
            return lazyInstance.value
        }
    }

    /** The house ad's presenter: ApiAdSplashActivity shows the bid's fill. */
    override fun createPresenter(): AdPresenter = ApiSplashPresenter()

    override fun doInit(
        context: Context,

        successCallback: () -> Unit,

        failedCallback: () -> Unit
    ) {
        // Success is reported synchronously on the caller's thread, before doInit returns.
        successCallback()
    }
}
