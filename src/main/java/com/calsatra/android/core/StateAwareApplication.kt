package com.calsatra.android.core

import com.github.shadowsocks.bg.BaseService

/** An Application that the main page tells of each VPN state it shows (Idle excepted); App is one. */
interface StateAwareApplication {
    fun onStateChanged(state: BaseService.State)
}
