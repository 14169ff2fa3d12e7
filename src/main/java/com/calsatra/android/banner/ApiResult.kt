/*
 * Result wrapper with data, code, message and optional extra, where success means code equals 1.
 */
package com.calsatra.android.banner

interface ApiResult<T, Extra> {
    fun data(): T

    val code: Int

    val message: String

    val extra: Extra?

    val isSuccess: Boolean
        get() {
            return this.code == 1
        }
}
