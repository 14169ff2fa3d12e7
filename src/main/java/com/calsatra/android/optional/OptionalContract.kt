/*
 * Declares a generic contract over non-null types that extends the a interface.
 */
package com.calsatra.android.optional

interface OptionalContract<T : Any> : com.calsatra.android.im.a<T>
