/*
 * Self-bounded base, so combineWith and subtract take and return the same concrete subclass.
 */
package com.calsatra.android.model2

import com.calsatra.android.hn.d

abstract class Quantity<T : Quantity<T>> {
    abstract fun combineWith(other: T): T
    abstract fun subtract(other: T): T
    abstract fun toFlow(): d<out T>
}
