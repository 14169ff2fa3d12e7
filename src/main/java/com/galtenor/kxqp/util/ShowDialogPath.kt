/*
 * Tracks one integer path marker, held in a memory cache backed by a preferences entry. recordPath
 * accepts only 4 and 6 and does nothing once the grade-end flag is set; 6 also needs the
 * install-time threshold to have passed. A value is written only while the cache is not positive
 * and differs from the new value, so the first positive path stays fixed. Call getOrInitPath
 * first, because the cache starts at -1 and does not show a stored value until then.
 */
package com.galtenor.kxqp.util

import android.content.Context
import com.galtenor.kxqp.gs.util.KeyValueStore
import com.calsatra.android.common.CommonUtil
import com.calsatra.android.mmkv.SharedPrefsHelper
import com.calsatra.android.store.DataStore2
import java.util.Date

open class ShowDialogPath {
    companion object {
        private const val CACHE_NAME = "grade_config"
        private const val KEY_SHOW_DIALOG_PATH = "show_dialog_path"
        private const val KEY_GRADE_END = "grade_end"

        /**
         * -1 means the value has not been loaded; getOrInitPath replaces it with the stored value,
         * which is 0 when none was saved.
         */
        private var cachedPath = -1

        private fun readPathFromConfig(context: Context): Int {
            return SharedPrefsHelper.getInt(context, CACHE_NAME, KEY_SHOW_DIALOG_PATH, 0)
        }

        private fun savePath(context: Context, value: Int) {
            SharedPrefsHelper.putInt(context, CACHE_NAME, KEY_SHOW_DIALOG_PATH, value)
            // Recording path 4 also saves the current time in KeyValueStore.
            if (value == 4) {
                KeyValueStore.getInstance().putLong("l_save_path_time_pay_success", System.currentTimeMillis())
            }
        }

        private fun isGradeEnded(context: Context): Boolean {
            return SharedPrefsHelper.getBoolean(context, CACHE_NAME, KEY_GRADE_END, false)
        }

        private fun isOlderThanThreshold(timeMillis: Long): Boolean {
            // True once the clock passes the date CommonUtil.getStartOfDay computes from the
            // install time with argument 3.
            val installAt: Date = CommonUtil.getStartOfDay(timeMillis, 3)
            val thresholdReached = System.currentTimeMillis() > installAt.time
            return thresholdReached
        }

        private fun updatePath(path: Int, memCache: Int?, currentPath: Int, context: Context) {
            // Both cache arguments hold getPath(). Example: with the cache at 4, a request for 6
            // returns early; with the cache at 0 or -1, memory and preferences both become 6.
            if ((memCache ?: 0) > 0 || currentPath == path) return
            setPath(path)
            savePath(context, path)
        }

        fun recordPath(context: Context, path: Int) {
            if (isGradeEnded(context)) return
            if (path == 4) {
                updatePath(path, getPath(), getPath(), context)
                return
            }
            if (path == 6) {
                val installTimeMillis = DataStore2.installTime
                val thresholdOk = isOlderThanThreshold(installTimeMillis)
                val isOlder = thresholdOk
                if (isOlder) {
                    updatePath(path, getPath(), getPath(), context)
                }
            }
        }

        fun getPath(): Int = cachedPath

        fun getOrInitPath(context: Context): Int {
            if (getPath() == -1) {
                val cached = readPathFromConfig(context)
                setPath(cached)
            }
            // A stored 0 also replaces -1, so preferences are read at most once per process.
            return getPath()
        }

        fun setPath(path: Int) {
            cachedPath = path
        }
    }
}
