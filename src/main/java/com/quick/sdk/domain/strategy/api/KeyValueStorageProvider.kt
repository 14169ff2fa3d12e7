/*
 * Keeps one IKeyValueStorage in a volatile field. Unlike the other providers, getStorage returns
 * null until setStorage runs.
 */
package com.quick.sdk.domain.strategy.api

/**
 * IKeyValueStorage 提供者
 *
 * 用于注册 IKeyValueStorage 实现。
 */
object KeyValueStorageProvider {
    @Volatile
    private var _storage: IKeyValueStorage? = null

    fun getStorage(): IKeyValueStorage? = _storage

    fun setStorage(storage: IKeyValueStorage) {
        _storage = storage
    }
}
