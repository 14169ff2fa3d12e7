/*
 * When the service mode changes, connects the fragment's shadowsocks connection with its safe
 * context and the fragment as callback. Failures go through runCatchingOrNull with a labelled
 * message.
 */
package com.landerex.ui.fragment

import com.calsatra.android.extension.runCatchingOrNull

internal class ServiceModeConnector(private val fragment: MainFragment) {
    operator fun invoke() {
        runCatchingOrNull(message = "serviceMode changed - connect") {
            MainFragment.getShadowsocksConnection(fragment).connect(fragment.getSafeContext(), fragment)
        }
    }

}
