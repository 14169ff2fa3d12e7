package com.calsatra.android.account

import com.calsatra.android.utils2.PreferenceFile

/** Names shared by the pay pages and billing. */
object PayConstants {
    /** Preference file of the pay flags (the app's sp_pay file). */
    val SP_PAY: String = PreferenceFile.SP_PAY.fileName
}
