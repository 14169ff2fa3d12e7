// Stand-in for Yandex Div's Assert (com.yandex.div, not served): fail() throws, as an assertion does.
package com.yandex.div.internal

object Assert {
    @JvmStatic
    fun fail(message: String) { throw AssertionError(message) }
}
