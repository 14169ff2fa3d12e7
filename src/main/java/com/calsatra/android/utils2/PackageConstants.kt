package com.calsatra.android.utils2

/** The application id; product ids and the default preference file are built on it. */
object PackageConstants {
    const val packageName: String = "com.calsatra.android"
}
