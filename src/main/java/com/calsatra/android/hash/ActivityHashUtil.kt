/*
 * Builds one string from seven promotion-activity fields and hashes it, so the same field values
 * always produce the same result.
 */
package com.calsatra.android.hash

import com.calsatra.android.extension.md5

/**
 * 计算活动各字段以 "-" 拼接后的哈希值
 */
fun computeHash(
    activityName: String?,
    startDate: Int?,
    background: String?,
    countdown: Int?,
    skuID: String?,
    skuDescription: String?,
    backgroundColor: String?
): String {
    // Null fields appear as the text "null". For example, name "A" with all other fields null
    // gives "A-null-null-null-null-null-null".
    val rawData = "$activityName-$startDate-$background-$countdown-$skuID-$skuDescription-$backgroundColor"
    return rawData.md5()
}
