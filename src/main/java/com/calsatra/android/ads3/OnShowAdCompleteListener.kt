package com.calsatra.android.ads3

/**
 * Called when a show attempt ends, including when a precondition check blocks it.
 */
interface OnShowAdCompleteListener {
    fun onComplete()
}
