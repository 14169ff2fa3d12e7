/*
 * Registered on a lifecycle, this passes only ON_PAUSE on to the AntiAddictionController, handing
 * it the fragment given at construction. Every other event is ignored.
 */
package com.galtenor.kxqp.support

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 * 配置实名与防沉迷的观察者
 */
class ConfigAntiAddictionAndRealNameObserver(
    private val antiAddictionController: AntiAddictionController,
    private val fragment: Fragment
) : LifecycleEventObserver {

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_PAUSE) {
            antiAddictionController.onPause(fragment)
        }
    }
}
