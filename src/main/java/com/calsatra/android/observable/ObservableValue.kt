package com.calsatra.android.observable

import java.util.concurrent.CopyOnWriteArrayList

/** A value that tells its observers when it changes. */
abstract class ObservableValue<T> {
    private val changeListeners = CopyOnWriteArrayList<Runnable>()
    private val valueObservers = CopyOnWriteArrayList<(T) -> Unit>()

    fun addChangeListener(listener: Runnable) = changeListeners.add(listener)
    fun removeChangeListener(listener: Runnable) = changeListeners.remove(listener)
    fun observe(observer: (T) -> Unit) = valueObservers.add(observer)
    fun removeObserver(observer: (T) -> Unit) = valueObservers.remove(observer)

    protected fun notifyChanged() = changeListeners.forEach { it.run() }
    protected fun dispatchValue(value: T) = valueObservers.forEach { it(value) }
}
