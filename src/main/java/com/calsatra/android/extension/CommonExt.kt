package com.calsatra.android.extension

import android.content.Context
import android.content.pm.PackageManager
import android.util.Log
import java.security.MessageDigest

/** Runs block; on a throw calls onError with it, logs it under tag when one is given, and returns null. */
inline fun <T> runCatchingOrNull(onError: (Throwable) -> Unit = {}, tag: String? = null, block: () -> T): T? =
    try {
        block()
    } catch (e: Throwable) {
        if (tag != null) Log.w(tag, e)
        onError(e)
        null
    }

/** Runs block, dropping anything it throws. */
inline fun runAction(block: () -> Unit) {
    runCatchingOrNull(block = block)
}

fun String?.nullToDash(): String = if (this.isNullOrEmpty()) "-" else this

@JvmName("nullToDashOf")
fun nullToDash(value: String?): String = value.nullToDash()

fun Int?.orZero(): Int = this ?: 0

fun Long?.orZero(): Long = this ?: 0L

fun Boolean?.orFalse(): Boolean = this ?: false

fun <T> T?.orDefault(default: T): T = this ?: default

@JvmName("orDefaultOf")
fun <T> orDefault(value: T?, default: T): T = value ?: default

fun String?.startsWithPrefix(prefix: String): Boolean = this != null && this.startsWith(prefix)

/** The first maxLength characters, or null for null. */
fun String?.truncate(maxLength: Int): String? = this?.let { limitLength(it, maxLength) }

/** The first maxLength characters of text. */
fun limitLength(text: String, maxLength: Int): String =
    if (text.length > maxLength) text.substring(0, maxLength) else text

/** A preference key for a URL: the MD5 of the URL, so that any URL gives a short, plain key. */
fun toPrefKey(url: String): String = "url_" + md5(url)

/** Lower-case hex MD5 of the UTF-8 bytes. */
fun md5(input: String): String =
    MessageDigest.getInstance("MD5").digest(input.toByteArray()).joinToString("") { "%02x".format(it) }

@JvmName("md5Of")
fun String.md5(): String = md5(this)

/** A string entry of the application's manifest meta-data, or null. */
fun getMetaDataString(context: Context, key: String): String? = runCatchingOrNull {
    context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        .metaData?.get(key)?.toString()
}
