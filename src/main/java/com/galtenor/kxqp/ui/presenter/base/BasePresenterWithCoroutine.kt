/*
 * Base presenter that is itself a coroutine scope on the main dispatcher, with one Job behind
 * every coroutine it launches. Its init calls onAttach with the view, and if the view is a
 * LifecycleOwner it registers itself so ON_DESTROY cancels that Job through cancelCoroutines.
 * Because onAttach runs inside the base init, subclass overrides run before the subclass's own
 * property initializers.
 */
package com.galtenor.kxqp.ui.presenter.base

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

/**
 * CoroutinePresenter 基类
 *
 */
open class BasePresenterWithCoroutine<T: BasePresenterWithCoroutine.View2>(private val view: T):
    CoroutineScope,
    LifecycleEventObserver {

    /**
     * Once this Job is cancelled, any coroutine later launched from this presenter starts already
     * cancelled.
     */
    private val scope = Job()

    /**
     * 这里可以执行绑定view的操作
     */
    init {
        onAttach(view)
        if (view is LifecycleOwner) {
            val lifecycleOwner = view as LifecycleOwner
            lifecycleOwner.lifecycle.addObserver(this)
        }
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_DESTROY) {
            cancelCoroutines(view)
        }
    }

    /**
     * Built anew on each access, so a subclass's getCoroutineName applies to every launch.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + scope + CoroutineName(getCoroutineName())


    /**
     * presenter 启动时执行的操作
     */
    open fun onAttach(view: T) {

    }


    open fun getCoroutineName():String{
        return "coroutine"
    }

    /**
     * 销毁携程
     */
    open fun cancelCoroutines(view: T){
        // Cancels only a still-active Job, so repeated calls do nothing more.
        if (!scope.isCancelled && !scope.isCompleted) {
            scope.cancel()
        }
    }

    interface View2

}
