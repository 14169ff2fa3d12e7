package com.calsatra.android.observable

/**
 * A value that tells of its changes (SpPersistedValue calls both hooks after a save). Nothing in
 * the app observes one, so this base keeps no observers and the hooks have nobody to tell.
 */
abstract class ObservableValue<T> {
    protected open fun notifyChanged() {}
    protected open fun dispatchValue(value: T) {}
}
