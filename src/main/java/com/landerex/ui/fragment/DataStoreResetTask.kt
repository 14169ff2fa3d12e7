package com.landerex.ui.fragment

import com.github.shadowsocks.preference.DataStore

/**
 * Holds no state, so one instance can be invoked any number of times.
 */
internal class DataStoreResetTask {
    operator fun invoke() {
        // Stores -1 as the reset value
        DataStore.connectStartElapsed = -1L
    }

}
