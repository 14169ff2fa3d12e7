package com.calsatra.android.utils2

/**
 * 偏好设置文件枚举
 */
enum class StorageFile(val fileName: String) {
    /**
     * Entries reuse PreferenceFile names so both enums open the same file. The last five entries
     * use their own literal names instead.
     */
    PACKAGE(PreferenceFile.PACKAGE.fileName),


    /** 应用配置 */
    AppPreferences(PreferenceFile.AppPreferences.fileName),

    BG(PreferenceFile.BG.fileName),

    /** 节点缓存 */
    SP_NODE_CACHE(PreferenceFile.SP_NODE_CACHE.fileName),

    /** SPUtils 使用的偏好设置（通过 SPUtils 工具类操作） */
    SPUtils(PreferenceFile.SPUtils.fileName),

    /** 应用更新配置 */
    SP_APP_UPDATE_CONFIG(PreferenceFile.SP_APP_UPDATE_CONFIG.fileName),
    GRADE_CONFIG(PreferenceFile.GRADE_CONFIG.fileName),
    ADSWITCHERTIME(PreferenceFile.ADSWITCHERTIME.fileName),

    /** SP 支付文件 */
    SP_PAY(PreferenceFile.SP_PAY.fileName),

    HELLO(PreferenceFile.HELLO.fileName),

    /** 状态文件 */
    STATE(PreferenceFile.STATE.fileName),

    /** Firebase缓存 */
    FIREBASE_CACHE(PreferenceFile.FIREBASE_CACHE.fileName),

    /** 策略 */
    STRATEGY("strategy"),

    /** DNS */
    DNS("dns"),

    /** 隐私 */
    PRIVATE("private_store"),

    /** 公共 */
    PUBLIC("public_store"),

    /** Firebase */
    FIREBASE("firebase"),
    ;

    companion object {
        /** Every file that KeyValueStore opens through MMKV. */
        fun getFileRegistry(): List<StorageFile> = entries
    }
}
