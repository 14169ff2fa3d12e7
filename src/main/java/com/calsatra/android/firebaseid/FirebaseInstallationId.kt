package com.calsatra.android.firebaseid

/**
 * Firebase Installation ID 数据
 */
data class FirebaseInstallationId(
    val fid: String?,
    val authToken: String?
)
