package com.calsatra.android.extension

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * Subscribes on the IO scheduler with one callback for each item and one for the error.
 */
fun <T> Observable<T>.subscribeBoth(onNext: (T) -> Unit, onError: (Throwable) -> Unit): Disposable =
    subscribeOn(Schedulers.io()).subscribe({ onNext(it) }, { onError(it) })
