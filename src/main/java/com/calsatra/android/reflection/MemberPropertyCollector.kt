/*
 * Filters the collection reached from a d receiver down to entries that are n instances and whose
 * v().a0() is null, returning them typed as n<T, *>.
 */
@file:JvmName("MemberPropertyCollector")

package com.calsatra.android.reflection

import com.calsatra.android.hn.d
import com.calsatra.android.hn.n
import com.calsatra.android.kn.f
import com.calsatra.android.kn.h

/**
 * 提取非扩展的成员属性集合。
 */
@Suppress("UNCHECKED_CAST")
fun <T : Any> d<T>.getMemberProperties(): Collection<n<T, *>> {
    // The receiver is cast to h, so a receiver of any other type throws ClassCastException.
    return (this as h<T>).J().invoke().g()
        .filter { isNotExtension(it) && it is n<*, *> } as Collection<n<T, *>>
}

/**
 * A non-null a0() result counts as an extension.
 */
private fun isExtension(property: f<*>): Boolean {
    return property.v().a0() != null
}

private fun isNotExtension(property: f<*>): Boolean {
    return isExtension(property).not()
}
