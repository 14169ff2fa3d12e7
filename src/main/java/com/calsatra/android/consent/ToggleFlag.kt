/*
 * Wraps a Boolean in an AtomicBoolean, so isEnabled and setEnabled see each other's writes across
 * threads.
 */
package com.calsatra.android.consent

import java.util.concurrent.atomic.AtomicBoolean

class ToggleFlag(initialValue: Boolean, private val name: String) {
    private val enabled: AtomicBoolean

    init {
        this.enabled = AtomicBoolean(initialValue)
    }

    val isEnabled: Boolean
        get() = enabled.get()

    fun setEnabled(value: Boolean) {
        enabled.get()
        enabled.set(value)
    }
}
