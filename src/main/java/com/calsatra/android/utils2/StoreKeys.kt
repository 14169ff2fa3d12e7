package com.calsatra.android.utils2

/** Keys shared by several stores. */
object StoreKeys {
    /** Version code recorded in the global config file. */
    const val VERSION_CODE = "i_version_code"
    /** Version the user first installed. */
    const val newUserVersion = "i_new_user_version"
    /** User type of the install channel. */
    const val userType = "s_user_type"

    fun versionCodeKey(): String = VERSION_CODE
}
