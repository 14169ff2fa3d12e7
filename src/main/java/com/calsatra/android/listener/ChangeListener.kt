package com.calsatra.android.listener

/** Told by DataStore2 when one of its keys changes. */
interface ChangeListener {
    fun onKeyChanged(key: String)
}
