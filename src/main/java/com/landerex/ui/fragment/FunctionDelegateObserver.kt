/*
 * Adapts a (Any?) -> Unit function into a lifecycle Observer and passes each changed value to it.
 * Equality and hash code follow the wrapped function, so a new wrapper around the same function
 * matches a wrapper built earlier.
 */
package com.landerex.ui.fragment

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

internal class FunctionDelegateObserver(private val function: (Any?) -> Unit) : Observer<Any?>, FunctionAdapter {
    override fun onChanged(value: Any?) {
        function(value)
    }

    override fun getFunctionDelegate(): Function<*> = function

    // Two observers are equal when they wrap the same function
    override fun equals(other: Any?): Boolean {
        // Only an Observer that is also a FunctionAdapter can be equal; any other object gives
        // false.
        if (other is Observer<*> && other is FunctionAdapter) {
            return getFunctionDelegate() == other.getFunctionDelegate()
        }
        return false
    }

    override fun hashCode(): Int = getFunctionDelegate().hashCode()
}
