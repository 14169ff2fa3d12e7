/*
 * Converts a possibly null SDK ad error into AdError2, using code -1 and an empty message when
 * missing.
 */
package com.calsatra.android.topon

import com.calsatra.android.extension.orDefault
import com.brilano.sdk.core.api.AdError

fun AdError?.toErrorInfo(): com.calsatra.android.adbean.AdError2 {
    return com.calsatra.android.adbean.AdError2(this?.code?.toInt().orDefault(-1), this?.desc.orDefault(""))
}
