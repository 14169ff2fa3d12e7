package com.calsatra.android.annotation

/**
 * Marks a field that GsonHelper.exclusionGson leaves out of the JSON it writes.
 */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class ExcludeField
