/*
 * Keeps the app's consent state from Google's User Messaging Platform and refreshes it on request.
 * requestConsentInfoUpdate first asks the ad SDK whether to skip. If not, it launches a coroutine
 * on the SDK's scope that waits for ConnectStateHolder.disconnectChannel, then fetches consent
 * information into consentInfo and posts the result to a LiveData. isPrivacyOptionsRequired reads
 * only that stored object, so it is false until an update has set consentInfo.
 */
package com.calsatra.android.consent

import android.app.Activity
import androidx.lifecycle.MutableLiveData
import com.calsatra.android.ads.AdSdkFactory
import com.calsatra.android.utils2.ConnectStateHolder
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

object ConsentInfoUtil {
    private var updateJob: Job? = null

    @JvmStatic
    var consentInfo: ConsentInformation? = null

    /**
     * Starts at null while no update has finished, becomes true after a successful update and
     * false after an error callback.
     */
    private val privacyOptionsLiveData = MutableLiveData<Boolean?>(null)

    fun getPrivacyOptionsLiveData(): MutableLiveData<Boolean?> {
        return privacyOptionsLiveData
    }

    val isPrivacyOptionsRequired: Boolean
        get() {
            val consent = consentInfo
            return consent?.getPrivacyOptionsRequirementStatus() == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED
        }

    fun requestConsentInfoUpdate(activity: Activity) {
        val skip = AdSdkFactory.getAdSdk().shouldSkipMessage("flow_consent, requestConsentInfoUpdate,ture to return")
        if (skip) {
            return
        }

        // If the SDK has no coroutine scope, the safe call yields null, no update runs and
        // updateJob is set to null.
        updateJob = AdSdkFactory.getAdSdk().coroutineScope?.launch {
            ConnectStateHolder.disconnectChannel.await()

            val params = ConsentRequestParameters.Builder().setTagForUnderAgeOfConsent(false).build()
            consentInfo = UserMessagingPlatform.getConsentInformation(activity.applicationContext)
            consentInfo?.requestConsentInfoUpdate(activity, params,
                {
                    getPrivacyOptionsLiveData().postValue(true)
                },
                { _ ->
                    getPrivacyOptionsLiveData().postValue(false)
                }
            )
        }
    }
}
