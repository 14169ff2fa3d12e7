/*
 * Single callback for the end of an ad show attempt, also fired when a check refuses.
 */
package com.calsatra.android.ads3

fun interface OnShowAdCompleteListener {
    fun onComplete()
}
