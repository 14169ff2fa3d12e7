/*
 * Each constant opens the file named by its string, so renaming a constant keeps the data, while
 * changing a string opens a different file.
 */
package com.calsatra.android.utils2

/**
 * Names of the app's preference files. StorageFile reuses these names, so both open the same file.
 */
enum class PreferenceFile(@get:JvmName("fileNameValue") val fileName: String) {
    PACKAGE(PackageConstants.packageName),
    AppPreferences("AppPreferences"),
    BG("bg"),
    SP_NODE_CACHE("sp_node_cache"),
    SPUtils("SPUtils"),
    SP_APP_UPDATE_CONFIG("sp_app_update_config"),
    GRADE_CONFIG("grade_config"),
    ADSWITCHERTIME("adswitchertime"),
    SP_PAY("sp_pay"),
    HELLO("hello"),
    STATE("state"),
    FIREBASE_CACHE("firebase_cache"),
    GLOBAL_CONFIG("global_config"),
    EXPERIMENT("experiment"),
    SP_PHONE_INFO("sp_phone_info"),
    SP_USER_INFO_FAILED("sp_user_info_failed"),
    SP_COUNTER("sp_counter"),
    SP_NAME_CHANNELS("kxqpChannal"),
    FADDL("faddl");

    fun value(): String = fileName

    /**
     * The property's getter is renamed on the JVM so that it does not clash with this function's
     * signature.
     */
    fun getFileName(): String = fileName
}
