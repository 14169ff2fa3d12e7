package com.calsatra.android.reflection

/**
 * 反射访问失败的异常封装。
 */
class ReflectionAccessException(cause: IllegalAccessException) : Exception(cause)
