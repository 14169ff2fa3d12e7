/*
 * Declares a coroutine context element that is generic over a state type S.
 */
package com.calsatra.android.coroutines2

import kotlin.coroutines.CoroutineContext

public interface z2<S> : CoroutineContext.Element {

    public fun M(context: CoroutineContext): S
    public fun c(context: CoroutineContext, oldState: S)
}
