package com.landerex

import android.net.ConnectivityManager
import android.net.NetworkInfo
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowNetworkInfo

/**
 * The host's network for the tests and the start command (src/test/resources/robolectric.properties names this
 * shadow): Robolectric's networks, a connected mobile one by default, with the type name that a device's
 * NetworkInfo carries (Robolectric leaves it null, so the app's getTypeName checks read no network).
 */
@Implements(NetworkInfo::class)
class NamedNetworkInfo : ShadowNetworkInfo() {
    @Implementation
    protected fun getTypeName(): String = ConnectivityManager.getNetworkTypeName(type)
}
