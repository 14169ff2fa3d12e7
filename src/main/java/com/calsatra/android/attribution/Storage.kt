/*
 * Declares typed reads and writes of attribution state under string keys; each getter takes a
 * fallback value, nullable for strings.
 */
package com.calsatra.android.attribution

/**
 * 归因状态的键值存储；默认实现为 [SharedPrefsStorage]，可通过 [Config.storage] 注入
 */
interface Storage {
    fun getInt(key: String, defaultValue: Int): Int
    fun getString(key: String, defaultValue: String?): String?
    fun putInt(key: String, value: Int)
    fun putLong(key: String, value: Long)
    fun putString(key: String, value: String?)
}
