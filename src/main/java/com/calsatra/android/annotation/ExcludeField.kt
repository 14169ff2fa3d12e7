package com.calsatra.android.annotation

/**
 * Marks a field that GsonHelper.exclusionGson leaves out of JSON.
 */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class ExcludeField
