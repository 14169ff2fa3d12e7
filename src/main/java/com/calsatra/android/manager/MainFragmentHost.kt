package com.calsatra.android.manager

import android.app.Activity
import android.view.View
import com.calsatra.android.listener.ChangeListener

/**
 * The main page as its helpers see it (MainFragment implements it; ResumeTaskManager calls it on
 * every resume). DataStore2 tells it of changed keys while the page is registered there.
 */
interface MainFragmentHost : ChangeListener {
    override fun onKeyChanged(key: String) = onDataStoreChanged(key)

    fun getServerButtonView(): View?

    fun refreshServerSlowBanner()

    fun isVpnConnectionBusy(): Boolean

    fun updateVipUI()

    fun refreshVipState()

    /** The proxy config of the current connection; empty until one is resolved. */
    fun vpnConnectionInfo(): String

    fun requestConsentPermission(from: String)

    fun onDataStoreChanged(key: String)

    fun bindConsentActivity(activity: Activity)

    fun showExclusiveOffer(msg: String)
}
