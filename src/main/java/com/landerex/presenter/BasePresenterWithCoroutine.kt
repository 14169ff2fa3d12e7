/*
 * Gives presenters a main-thread coroutine scope backed by one SupervisorJob, and cancels that job
 * on the view's ON_DESTROY event. Construction calls onViewAttached first, then observes the
 * lifecycle only when the view is a LifecycleOwner. Otherwise only an explicit cancelScope call
 * cancels the job.
 */
package com.landerex.presenter

import androidx.annotation.CallSuper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * Presenter base that owns a coroutine scope and cancels it when the view's lifecycle is destroyed.
 */
open class BasePresenterWithCoroutine<T : BasePresenterWithCoroutine.PresenterView>(private val view: T) :
    LifecycleEventObserver, CoroutineScope {

    /**
     * The context is rebuilt on every access, but every launch shares the same job, so one cancel
     * stops them all.
     */
    public override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job + CoroutineName(getCoroutineName())

    private val job: CompletableJob = SupervisorJob()

    init {
        // This runs inside the base constructor, before any subclass property initializers have
        // run.
        onViewAttached(view)
        if (view is LifecycleOwner) {
            (view as LifecycleOwner).lifecycle.addObserver(this)
        }
    }

    @CallSuper
    open fun onViewAttached(view: T) {

    }

    open fun getCoroutineName() = "coroutine"

    @CallSuper
    open fun cancelScope(view: T) {
        if (!job.isCancelled && !job.isCompleted) {
            job.cancel()
        }
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_DESTROY) {
            cancelScope(view)
        }
    }

    interface PresenterView {

    }
}
