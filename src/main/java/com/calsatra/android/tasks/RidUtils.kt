package com.calsatra.android.tasks

import android.content.Context
import org.json.JSONObject

object RidUtils {
    /**
     * The "rid" of the extra common info that the statistics module keeps ("adv_sp_<package>"),
     * or "" when there is none.
     */
    fun getRid(context: Context): String {
        val sp = context.getSharedPreferences("adv_sp_" + context.packageName, 0)
        return try {
            JSONObject(sp.getString("extra_common_nfo", null) ?: "{}").optString("rid")
        } catch (e: Exception) {
            ""
        }
    }
}
