/*
 * A function object that returns a newly built Gson on every call.
 */
package com.quick.sdk.domain.strategy.v2.probe

import com.google.gson.Gson

internal object GsonSupplier : () -> Gson {
    override fun invoke(): Gson = Gson()
}
