/*
 * Merges the load and show callbacks into one listener and adds an optional dismissal hook.
 */
package com.calsatra.android.ad.callback

interface AdCallback : AdEventListener, AdShowListener {
    fun onAdDismissed() {}
}
