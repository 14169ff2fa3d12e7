/*
 * Routes preference-key change notifications to UI refresh or ad-cache work, and holds no state of
 * its own. onConnectionEvent checks the key. The three PrefKeys values schedule onDataStoreChanged
 * 500 ms later. "google_trial_offer" refreshes the VIP UI at once if the fragment is attached.
 * "ad_sdk_init_success" posts onSdkInitialized, and every other key is ignored.
 */
package com.calsatra.android.home

import androidx.fragment.app.Fragment
import com.github.shadowsocks.bg.BaseService
import com.github.shadowsocks.preference.DataStore
import com.calsatra.android.ads.SplashAdManager
import com.calsatra.android.ads3.AdPosition
import com.calsatra.android.tasks.ThreadUtils
import com.calsatra.android.utils2.PrefKeys

/**
 * Handles DataStore key change callbacks.
 */
class ConnectionEventHandler(
    private val fragment: Fragment,
    private val state: () -> BaseService.State,
    private val connectedAdManager: ConnectAdController,
    private val vipUIUpdater: ConnectStateUpdater,
    private val setNodeInfo: () -> Unit,
    private val updateLlSpeed: () -> Unit,
    private val updateVipUi: () -> Unit,
    private val setUpExclusiveOffer: (String) -> Unit,
    private val upDateSpeedModeUi: () -> Unit
) {

    // ---- private helpers ---------------------------------------------------------

    private fun onSdkInitialized() {
        // The ad-position cache request needs an activity and is skipped when the fragment has
        // none.
        val activity = fragment.activity
        if (activity != null) {
            SplashAdManager.requestCache(activity, AdPosition.AD_I_PARALLEL_CACHE.ordinal, "sdk")
        }
        // Parallel ads are cached whether or not an activity was found.
        connectedAdManager.cacheParallelAds("sdk")
    }

    /** Handle DataStore change (PrefKeys.encodedKeyP / encodedKeyM / autoRenewingKey) */
    private fun onDataStoreChanged() {
        // The delayed refresh is skipped entirely, DataStore.notifyDataChanged() included, if the fragment has
        // detached by then.
        if (fragment.context == null) return

        // state() is read when the delayed refresh runs, not when the key changed.
        vipUIUpdater.onConnectStateChanged(state(), setNodeInfo, updateLlSpeed)

        updateVipUi()
        setUpExclusiveOffer("onDataStoreChanged")

        // Update speed-mode indicators
        upDateSpeedModeUi()

        // Runs last, after every UI callback has refreshed.
        DataStore.notifyDataChanged()
    }

    // ---- public API --------------------------------------------------------------

    /**
     * Handles a changed key. Dispatches based on the key.
     */
    fun onConnectionEvent(key: String) {
        if (key != PrefKeys.encodedKeyP && key != PrefKeys.encodedKeyM && key != PrefKeys.autoRenewingKey) {
            if (key == "google_trial_offer") {
                if (fragment.context != null) {
                    updateVipUi()
                }
                return
            }
            if (key == "ad_sdk_init_success") {
                ThreadUtils.post {
                    onSdkInitialized()
                }
                return
            }
            return
        }

        // Each matching key schedules its own refresh with no merging, so three quick changes give
        // three refreshes.
        ThreadUtils.postDelayed({ onDataStoreChanged() }, 500L)
    }
}
