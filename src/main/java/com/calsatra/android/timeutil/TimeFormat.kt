package com.calsatra.android.timeutil

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object TimeFormat {
    /** The local date of [millis] as yyyy-MM-dd. */
    fun formatMillis(millis: Long): String = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(Date(millis))
}
