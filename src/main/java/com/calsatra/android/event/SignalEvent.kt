package com.calsatra.android.event

import androidx.lifecycle.MutableLiveData

/** A LiveData used as a signal: call() notifies its observers without a value. */
class SignalEvent<T> : MutableLiveData<T?>() {
    fun call() {
        postValue(null)
    }
}
