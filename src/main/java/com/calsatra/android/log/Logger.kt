package com.calsatra.android.log

/** The app's log calls under the name some callers import. */
typealias Logger = com.galtenor.kxqp.util.LogUtil
