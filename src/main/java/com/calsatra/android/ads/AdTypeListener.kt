/*
 * Reports readiness and receives updated type lists with a continuation callback.
 */
package com.calsatra.android.ads

interface AdTypeListener {
    fun isReady(): Boolean //是否处于初始化完成了状态
    fun onTypesUpdated(types:List<Int>, onNext:(List<Int>)->Unit)
}
