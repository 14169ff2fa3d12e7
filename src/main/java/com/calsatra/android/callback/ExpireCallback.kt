package com.calsatra.android.callback

/** Told when a purchase query finds the VIP state gone. */
fun interface ExpireCallback {
    fun onExpired()
}
