/*
 * Converts a request of type g into Attributes, and options and previousModel default to null.
 */
package com.calsatra.android.model2

import com.calsatra.android.qn.m
import com.calsatra.android.rn.g

interface AttributesProvider {
    fun toAttributes(
        request: g,
        options: AttributeOptions? = null,
        previousModel: m? = null
    ): Attributes
}
