/*
 * Backs IKeyValueStorage with a KeyValueStore chosen by file name, and passes each typed get, put
 * and remove call to it unchanged. The store is looked up on first use, so building the adapter
 * does not touch storage. Prefix lookups are built by filtering the store's full key list.
 */
package com.quick.sdk.domain.strategy.adapter

import android.content.Context
import com.galtenor.kxqp.gs.util.KeyValueStore
import com.quick.sdk.domain.strategy.api.IKeyValueStorage

/**
 * IKeyValueStorage 的默认实现
 *
 * 基于 KeyValueStore 实现。
 *
 * @param context Android Context
 * @param fileName 存储文件名
 */
class KeyValueStorageAdapter(
    private val context: Context,
    private val fileName: String
) : IKeyValueStorage {

    /**
     * Resolved on the first call to any method and reused after that; Kotlin's lazy synchronizes
     * this first initialization by default.
     */
    private val spUtils: KeyValueStore by lazy {
        KeyValueStore.getInstance(context, fileName)
    }

    override fun getString(key: String, defaultValue: String?): String? {
        return spUtils.getString(key, defaultValue)
    }

    override fun putString(key: String, value: String) {
        spUtils.putString(key, value)
    }

    override fun getInt(key: String, defaultValue: Int): Int {
        return spUtils.getInt(key, defaultValue)
    }

    override fun putInt(key: String, value: Int) {
        spUtils.putInt(key, value)
    }

    override fun getLong(key: String, defaultValue: Long): Long {
        return spUtils.getLong(key, defaultValue)
    }

    override fun putLong(key: String, value: Long) {
        spUtils.putLong(key, value)
    }

    override fun remove(key: String) {
        spUtils.remove(key)
    }

    /**
     * Returns an empty set when getAllKeys returns null. An empty prefix matches every key.
     */
    override fun getKeysWithPrefix(prefix: String): Set<String> {
        return spUtils.getAllKeys()
            ?.filter { it.startsWith(prefix) }
            ?.toSet()
            ?: emptySet()
    }
}
