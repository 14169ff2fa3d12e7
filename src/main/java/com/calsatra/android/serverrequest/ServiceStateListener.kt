/*
 * Callbacks for BaseService state changes and for back presses.
 */
package com.calsatra.android.serverrequest

import com.github.shadowsocks.bg.BaseService

interface ServiceStateListener {

    fun onServiceStateChanged(state: BaseService.State)

    fun onBackPressed()
}
