/*
 * Declares a key-value store over String keys: get and put for String, Int and Long, removal of a
 * key, and a lookup of the keys sharing a prefix.
 */
package com.quick.sdk.domain.strategy.api

/**
 * 键值存储接口
 */
interface IKeyValueStorage {
    fun getString(key: String, defaultValue: String?): String?
    fun putString(key: String, value: String)
    fun getInt(key: String, defaultValue: Int): Int
    fun putInt(key: String, value: Int)
    fun getLong(key: String, defaultValue: Long): Long
    fun putLong(key: String, value: Long)
    fun remove(key: String)
    fun getKeysWithPrefix(prefix: String): Set<String>
}
