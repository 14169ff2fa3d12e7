/*
 * Callback contract for reporting migration progress, completion and failure.
 */
package com.calsatra.android.mmkv

// 监听器接口
interface MigrationListener {
    fun onProgress(current: Int, total: Int)
    fun onComplete()
    fun onError(e: Exception)
}
