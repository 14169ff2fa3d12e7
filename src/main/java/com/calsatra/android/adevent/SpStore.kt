package com.calsatra.android.adevent

import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import com.calsatra.android.extension.runCatchingOrNull
import com.calsatra.android.provider.SpContentProvider

/**
 * SpStore
 *
 * Key-value storage backed by [SpContentProvider].
 */
class SpStore(private val context: Context) {

    private fun putValueSync(key: String, value: String) {
        val values = ContentValues().apply {
            put("key", key)
            put("value", value)
        }
        context.contentResolver.insert(SpContentProvider.dataUri, values)
    }

    /**
     * Synchronously read a value by key.
     *
     * @param key the storage key
     * @return the stored string value, or null
     */
    fun getValue(key: String): String? {
        var cursor: Cursor? = null
        return try {
            // The key is passed as the selection string, not as a selection argument.
            cursor = context.contentResolver.query(SpContentProvider.dataUri, null, key, null, null)
            if (cursor != null && cursor.moveToFirst()) {
                val index = cursor.getColumnIndex("value")
                if (index > 0) cursor.getString(index) else null
            } else {
                null
            }
        } catch (e: Exception) {
            // A missing row, a null cursor and any exception all return null, so callers cannot
            // tell them apart.
            null
        } finally {
            // Closing in finally covers every return path.
            cursor?.close()
        }
    }

    /**
     * Write a key-value pair via ContentProvider insert.
     * Errors are passed to a handler that ignores them.
     */
    fun putValue(key: String, value: String) {
        // onError is empty, so a failed write gives no signal to the caller.
        runCatchingOrNull(
            onError = { onError(key, value, it) }
        ) { putValueSync(key, value) }
    }

    companion object {
        @SuppressLint("StaticFieldLeak")
        @Volatile
        private var instance: SpStore? = null

        /**
         * Double-checked locking. The first caller's context is kept for the life of the process,
         * and later contexts are ignored.
         */
        fun getInstance(context: Context): SpStore {
            return instance ?: synchronized(this) {
                instance ?: SpStore(context).also { instance = it }
            }
        }

        private fun onError(key: String, value: String, it: Throwable) {
        }
    }
}
