/*
 * Callback that forwards the connected flag, together with the stored state value and activity, to
 * MainActivity.tryShowConnectedAd.
 */
package com.landerex.ui.fragment

internal class StateChangeCallback(
    private val state: Int,
    private val activity: MainActivity
) : (Boolean) -> Unit {

    override fun invoke(connected: Boolean) {
        applyConnectionState(connected)
    }

    private fun applyConnectionState(connected: Boolean) {
        MainActivity.tryShowConnectedAd(state, activity, connected)
    }
}
