@file:JvmName("Rounder")
@file:JvmMultifileClass

package com.calsatra.android.math

/*
 * 提供 double、float 转换为 int、long 的舍入函数，以及 long 的符号函数。
 */
fun Long.sign(): Int {
    return java.lang.Long.signum(this)
}

fun Double.roundDoubleToInt(): Int {
    // NaN throws instead of yielding Math.round's 0.
    if (this.isNaN()) {
        throw IllegalArgumentException(
            "Cannot round NaN value."
        )
    }
    // 由于 double 范围大于 int 和 long，溢出时按输出类型边界处理
    return if (this > Int.MAX_VALUE) {
        // Clamps, e.g. 3e9 gives Int.MAX_VALUE; toInt() on the long result would wrap instead.
        Int.MAX_VALUE
    } else if (this < Int.MIN_VALUE) {
        Int.MIN_VALUE
    } else {
        // Rounds half up: 2.5 gives 3, -2.5 gives -2.
        java.lang.Math.round(this).toInt()
    }
}

fun Float.roundFloatToInt(): Int {
    if (this.isNaN()) {
        throw IllegalArgumentException(
            "Cannot round NaN value."
        )
    }
    // 由于 float 精度有限，可直接使用 Math.round
    return java.lang.Math.round(this)
}

/**
 * Math.round saturates at the Long bounds, e.g. infinity gives Long.MAX_VALUE.
 */
fun Double.roundDoubleToLong(): Long {
    if (this.isNaN()) {
        throw IllegalArgumentException(
            "Cannot round NaN value."
        )
    }
    // 由于 double 范围大于 int 和 long，溢出时按输出类型边界处理
    return java.lang.Math.round(this)
}

fun Float.roundFloatToLong(): Long {
    val tmp: Double = this.toDouble()
    return tmp.roundDoubleToLong()
}
