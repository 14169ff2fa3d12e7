/*
 * Gives presenters a coroutine scope that runs on the main thread under one supervisor job, and
 * ties that job to the view. Construction first calls onViewAttached, then registers for lifecycle
 * events if the view is a LifecycleOwner, so that ON_DESTROY cancels every coroutine launched from
 * this scope.
 */
package com.calsatra.android.presenter

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlin.coroutines.CoroutineContext

open class BasePresenterWithCoroutine<T : BasePresenterWithCoroutine.PresenterView>(
    private val view: T
) : CoroutineScope, LifecycleEventObserver {
    interface PresenterView

    /**
     * This is the parent job of every coroutine launched here. As a supervisor job, a failing
     * child does not cancel its siblings. Once cancelled, it stays cancelled.
     */
    private val coroutineScope = SupervisorJob()

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + coroutineScope + CoroutineName(getCoroutineTag())

    init {
        onViewAttached(view)

        // Cancel running coroutines together with the view's lifecycle
        if (view is LifecycleOwner) {
            view.lifecycle.addObserver(this)
        }
    }

    open fun onViewAttached(view: T) {
    }

    open fun getCoroutineTag(): String = "coroutine"

    override fun onStateChanged(
        source: LifecycleOwner,
        event: Lifecycle.Event
    ) {
        when (event) {
            Lifecycle.Event.ON_DESTROY -> {
                cancelCoroutines(view)
            }

            else -> Unit
        }
    }

    /**
     * Skips a job that has already been cancelled or completed.
     */
    open fun cancelCoroutines(view: T) {
        if (!coroutineScope.isCancelled && !coroutineScope.isCompleted) {
            coroutineScope.cancel()
        }
    }
}
