package com.calsatra.android.annotation

/**
 * Marks a field that only lives in this process (load state, loaded ad object), never sent or
 * stored.
 */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class LocalField
