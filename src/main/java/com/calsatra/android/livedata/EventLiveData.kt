package com.calsatra.android.livedata

import androidx.lifecycle.MutableLiveData

/** LiveData of billing events (chosen product, pending purchase) that any thread may post. */
class EventLiveData<T> : MutableLiveData<T>()
