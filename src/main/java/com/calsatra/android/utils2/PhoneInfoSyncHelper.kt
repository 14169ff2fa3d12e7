/*
 * Uploads the device's advertising ID and user agent as user attributes, and re-sends any
 * attribute whose upload failed earlier. syncAll launches both uploads onto the app scope and
 * hands the retry to TaskQueue, with no ordering between them enforced here. A failed upload
 * writes its name and value into the SP_USER_INFO_FAILED store. The retry sends that store's
 * string entries in one request and clears the store only after a success. Both values are marked
 * as done in SP_PHONE_INFO before their upload, so the failed store is the only path by which a
 * lost upload is sent again.
 */
package com.calsatra.android.utils2

import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.calsatra.android.info.PhoneInfoUser
import com.calsatra.android.model.UserParamItem
import com.calsatra.android.model.UserParamsUpdateRequest
import com.calsatra.android.retrofit.RetrofitManager
import com.calsatra.android.startup3.AppDispatchers
import com.calsatra.android.startup3.TaskQueue
import com.calsatra.android.store.DataStore2
import com.calsatra.android.storage2.SmartPrefs
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

object PhoneInfoSyncHelper {

    /**
     * Serializes every write to the failed store with the retry's compare-then-clear, so an entry
     * written meanwhile is never wiped unsent.
     */
    private val failedLock = Mutex()

    fun syncAll() {
        AppDispatchers.appScope.launch { syncGaid() }
        AppDispatchers.appScope.launch { syncUserAgent() }
        TaskQueue.enqueue { launchFailedUploadSync() }
    }

    private fun launchFailedUploadSync() {
        AppDispatchers.appScope.launch {
            val sp = SmartPrefs.factory.getInstance(PreferenceFile.SP_USER_INFO_FAILED.fileName)
            // An empty failed store means there is nothing to resend, so no request is made.
            if (sp.isEmpty()) return@launch
            val allParams = sp.getAll()
            // Any exception from the request is swallowed, which leaves the failed store intact
            // for a later syncAll.
            try {
                val resp = RetrofitManager.apiService.updateUserAttributes(
                    DataStore2.deviceDetail,
                    UserParamsUpdateRequest(allParams.mapNotNull { (k, v) ->
                        val value = v as? String ?: return@mapNotNull null
                        if (value.isEmpty()) return@mapNotNull null
                        UserParamItem(name = k, value = value)
                    })
                )
                // The failed store is cleared only on success and only if no entry was recorded
                // meanwhile. Otherwise the entries stay for the next syncAll.
                if (resp?.isSuccess == true) {
                    failedLock.withLock {
                        // Map equality compares contents, so an entry rewritten with the same
                        // value still counts as unchanged.
                        if (sp.getAll() == allParams) {
                            sp.clear()
                            sp.flushAsync()
                        }
                    }
                }
            } catch (e: Exception) {
            }
        }
    }

    private suspend fun syncGaid() {
        val cached = SmartPrefs.factory
            .getInstance(PreferenceFile.SP_PHONE_INFO.fileName)
            .getString(PhoneInfoKey.gaidKey())
        // A cached non-empty ID skips the fetch entirely. Since the ID is cached before its
        // upload, a failed upload is retried only through the failed store.
        if (!cached.isNullOrEmpty()) return

        // runCatching discards any failure of the ID lookup or the upload path silently.
        runCatching {
            val app = DataStore2.applicationInstance
            val adInfo = AdvertisingIdClient.getAdvertisingIdInfo(app)
            SmartPrefs.factory.getInstance(PreferenceFile.SP_PHONE_INFO.fileName)
                .putString(PhoneInfoKey.gaidKey(), adInfo.id)
            SmartPrefs.factory.getInstance(PreferenceFile.SP_PHONE_INFO.fileName)
                .putBoolean(PhoneInfoKey.limitAdKey(), adInfo.isLimitAdTrackingEnabled)
            val gaid = adInfo.id
            if (!gaid.isNullOrEmpty()) {
                try {
                    val resp = RetrofitManager.apiService
                        .updateUserAttributes(
                            DataStore2.deviceDetail,
                            UserParamsUpdateRequest(
                                arrayListOf(UserParamItem(name = "gaid", value = adInfo.id!!))
                            )
                        )
                    // A null or unsuccessful response is recorded under "gaid", the same attribute
                    // name the retry sends.
                    if (resp?.isSuccess != true) {
                        failedLock.withLock {
                            SmartPrefs.factory.getInstance(PreferenceFile.SP_USER_INFO_FAILED.fileName)
                                .putString("gaid", adInfo.id)
                        }
                    }
                } catch (e: Exception) {
                    failedLock.withLock {
                        SmartPrefs.factory.getInstance(PreferenceFile.SP_USER_INFO_FAILED.fileName)
                            .putString("gaid", adInfo.id)
                    }
                }
            }
        }
    }

    private suspend fun syncUserAgent() {
        val prefs = SmartPrefs.factory.getInstance(PreferenceFile.SP_PHONE_INFO.fileName)
        if (prefs.getBoolean(PhoneInfoKey.userAgentKey())) return

        val ua = PhoneInfoUser.instance.getUserAgent(DataStore2.applicationInstance)
        if (ua.isNullOrEmpty()) return
        // The flag is set before the upload and only for a non-empty agent, so an empty agent is
        // tried again on the next syncAll.
        SmartPrefs.factory.getInstance(PreferenceFile.SP_PHONE_INFO.fileName)
            .putBoolean(PhoneInfoKey.userAgentKey(), true)
        try {
            val resp = RetrofitManager.apiService
                .updateUserAttributes(
                    DataStore2.deviceDetail,
                    UserParamsUpdateRequest(
                        arrayListOf(UserParamItem(name = "ua", value = ua))
                    )
                )
            if (resp?.isSuccess != true) {
                failedLock.withLock {
                    SmartPrefs.factory.getInstance(PreferenceFile.SP_USER_INFO_FAILED.fileName)
                        .putString("ua", ua)
                }
            }
        } catch (e: Exception) {
            failedLock.withLock {
                SmartPrefs.factory.getInstance(PreferenceFile.SP_USER_INFO_FAILED.fileName)
                    .putString("ua", ua)
            }
        }
    }
}
