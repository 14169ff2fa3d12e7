/*
 * Runs a suspending request in the ViewModel's coroutine scope and sends its outcome to callbacks.
 * launchWithResult launches the work, runWithResult runs the request on the IO dispatcher and
 * routes the outcome, and pullDataCore turns an unsuccessful ApiResult into a StatusException. Any
 * failure ends up in the error callback, and complete always runs last. When showLoading is set,
 * the shared holder's stringSignal is called before launch and its voidSignal inside complete.
 */
package com.calsatra.android.viewmodel2

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.calsatra.android.banner.ApiResult
import com.calsatra.android.errors.StatusException
import com.calsatra.android.event.SignalEvent
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

open class BaseViewModel : ViewModel() {

    /**
     * Built on first access, so there is one holder per ViewModel.
     */
    val holder by lazy {
        ResultHolder()
    }

    /**
     * [error] 中的 [Exception] 包含了 [block] 和 [success] 中的异常
     */
    fun <T, Extra> launchWithResult(
        block: suspend CoroutineScope.() -> ApiResult<T, Extra>,
        success: (T, Extra) -> Unit,
        error: (Exception) -> Unit = {},
        complete: () -> Unit = {},
        showLoading: Boolean = false
    ) {
        // Called on the caller's thread before the coroutine starts, so it always comes before the
        // matching voidSignal call.
        if (showLoading) {
            holder.stringSignal.call()
        }
        launchFinal {
            runWithResult(
                block = {
                    withContext(Dispatchers.IO) {
                        // Only the request runs on IO; success, error and complete run on the
                        // scope's own dispatcher.
                        block()
                    }
                },
                success = {
                    pullDataCore(it) { data, extra ->
                        success(data, extra)
                    }
                },
                error = { error(it) },
                complete = {
                    if (showLoading) {
                        // Runs on success, on error and on cancellation, so each stringSignal call
                        // is paired with one voidSignal call.
                        holder.voidSignal.call()
                    }
                    complete()
                }
            )
        }
    }

    /**
     *  协程基础模块
     *
     *  这个模块基于协程做了安全封装处理
     *  对一些公共操作，如错误处理，完成时需要做的一些事情进行了统一处理
     */
    private suspend fun <T, Extra> runWithResult(
        block: suspend CoroutineScope.() -> ApiResult<T, Extra>,
        success: suspend CoroutineScope.(ApiResult<T, Extra>) -> Unit,
        error: suspend CoroutineScope.(Exception) -> Unit,
        complete: suspend CoroutineScope.() -> Unit
    ) {
        coroutineScope {
            try {
                // A response that is not successful throws StatusException inside success, so it
                // reaches error wrapped twice, as Exception(StatusException).
                success(block())
            } catch (e: Throwable) {
                // A timeout inside block is a failed request; any other cancellation goes on.
                if (e is CancellationException && e !is TimeoutCancellationException) throw e
                // Catches every other Throwable, including exceptions thrown by the
                // success callback, and always wraps it in a new Exception, so error sees the
                // original only as its cause.
                error(Exception(e))
            } finally {
                complete()
            }
        }
    }

    private suspend fun <T, Extra> pullDataCore(
        response: ApiResult<T, Extra>,
        success: suspend CoroutineScope.(T, Extra) -> Unit
    ) {
        coroutineScope {
            // For example, a response with isSuccess false, code 500 and message "x" becomes
            // StatusException(500, "x").
            if (!response.isSuccess) {
                throw StatusException(response.code, response.message)
            }
            val result = response.data()
            val extra = response.extra
            // A result without extra data hands on null.
            @Suppress("UNCHECKED_CAST")
            success(result, extra as Extra)
        }
    }

    /**
     * When the ViewModel is cleared, the job is cancelled: error is skipped, but complete still
     * runs.
     */
    private fun launchFinal(block: suspend CoroutineScope.() -> Unit) = this.viewModelScope.launch {
        block()
    }

    inner class ResultHolder {

        val stringSignal by lazy { SignalEvent<String>() }

        val voidSignal by lazy { SignalEvent<Void>() }
    }
}
