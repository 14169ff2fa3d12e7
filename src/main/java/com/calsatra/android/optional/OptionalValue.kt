/*
 * Wraps a single nullable value behind a private constructor, so instances come only from the
 * Factory companion.
 */
package com.calsatra.android.optional

import java.util.NoSuchElementException

/**
 * 可选值。仅持有值并提供只读能力。
 */
class OptionalValue<T : Any> private constructor(private val value: T?) {

    companion object Factory {
        /**
         * One empty instance is shared by every call to empty().
         */
        private val EMPTY: OptionalValue<*> = OptionalValue<Any>(null)

        fun <T : Any> of(value: T): OptionalValue<T> = OptionalValue(value)

        /**
         * The cast only relabels the type, since EMPTY stores null and never yields a T.
         */
        fun <T : Any> empty(): OptionalValue<T> = @Suppress("UNCHECKED_CAST") (EMPTY as OptionalValue<T>)
    }

    /** 是否存在值 */
    fun isPresent(): Boolean = value != null

    /** 取出值；不存在时返回 null */
    fun getOrNull(): T? = value

    /** 取出值；不存在时抛出 */
    fun getOrThrow(): T = value ?: throw NoSuchElementException("No value present")
}
