/*
 * Requests two token-protected resources, the bypass lists and the per-package node extra info,
 * using headers built from the application context. Each method first runs
 * LocationOrVipRepository.confirmToken and returns null if it fails, then posts to its endpoint
 * and maps the JSON code. Code 1 yields the data, and 400 or 401 clears the stored token so the
 * next check fetches a new one. Any other code, or an empty or unparseable body, throws a
 * ServiceException with a localized message.
 */
package com.mibelor.naos.ui.repository

import android.content.Context
import com.galtenor.kxqp.util.GlobalConfig
import com.galtenor.kxqp.util.NetUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.calsatra.android.R
import com.calsatra.android.bean.NodeExtraBean
import com.calsatra.android.endpoints.ApiEndpoints
import com.calsatra.android.error.ServiceException
import com.calsatra.android.storage2.CryptoUtils
import com.calsatra.android.store.DataStore2
import org.json.JSONException
import org.json.JSONObject

class NodeInfoRepository(
    context: Context
) {

    /**
     * The application context is kept rather than the passed one, so an activity passed in is not
     * retained.
     */
    private val appContext = context.applicationContext

    suspend fun getByPass(onceApiStatistic: Boolean): String? {
        val header = NetUtils.buildHeaderMap(appContext).apply {
            try {
                this["user_type"] = if (DataStore2.isVipCheckPassed) "1" else "2"
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }

        // confirmToken returns false only when there is no application instance; token errors it
        // throws propagate out of this method.
        if (!LocationOrVipRepository.confirmToken(GlobalConfig.application, false)) return null
        val result = NetUtils.postSuspend(
            apiUrl = ApiEndpoints.bypassUrl,
            header = header,
            onceApiStatistic = onceApiStatistic
        )
        val first = result.first
        if (first == null || first.trim().isEmpty()) {
            throw ServiceException(
                "${DataStore2.getApplicationInstance().getString(R.string.request_failed)}",
                "result is empty",
                "result is empty"
            )
        }

        // Unlike getNodeExtra, this reply goes through CryptoUtils.decodeString before JSON
        // parsing.
        val decoded = CryptoUtils.decodeString(first, "utf-8")
        val json = try {
            JSONObject(decoded)
        } catch (e: Exception) {
            throw ServiceException(
                "${DataStore2.getApplicationInstance().getString(R.string.request_failed)}",
                e.message,
                e.javaClass.simpleName
            )
        }
        when {
            json.optInt("code") == 1 -> {
                val data = json.optJSONObject("data")
                val bypass = data?.optJSONArray("bypass_list")
                val dl = data?.optJSONArray("dl_list")
                val si = data?.optJSONArray("si_list")
                // refreshCache is added only when at least one of bypass_list, dl_list or si_list
                // is non-empty. For example, an empty bypass_list plus a one-entry dl_list still
                // sets it. The method returns null when data is absent.
                if ((bypass != null && bypass.length() > 0)
                    || (dl != null && dl.length() > 0)
                    || (si != null && si.length() > 0)
                ) {
                    data?.put("refreshCache", true)
                }
                return data?.toString()
            }

            json.optInt("code") == 401 || json.optInt("code") == 400 -> {
                DataStore2.setAuthToken(null)
                throw ServiceException(
                    "${DataStore2.getApplicationInstance().getString(R.string.get_bp_list_failed)}",
                    "token check err",
                    "token check err"
                )
            }

            else -> {
                throw ServiceException(
                    "${DataStore2.getApplicationInstance().getString(R.string.request_failed)}",
                    "code unexpected",
                    "code unexpected"
                )
            }
        }
    }

    suspend fun getNodeExtra(pkg: String?): NodeExtraBean? {
        val header = NetUtils.buildHeaderMap(appContext).apply {
            try {
                // A null package removes the pkg key from the header map instead of sending one.
                pkg?.let { this["pkg"] = it } ?: remove("pkg")
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }

        if (!LocationOrVipRepository.confirmToken(GlobalConfig.application, false)) return null

        // Statistics are always requested for this call, unlike getByPass, where the caller
        // chooses.
        val result = NetUtils.postSuspend(
            apiUrl = ApiEndpoints.nodeExtraUrl,
            header = header,
            onceApiStatistic = true
        )
        val first = result.first
        if (first == null || first.trim().isEmpty()) {
            throw ServiceException(
                "${DataStore2.getApplicationInstance().getString(R.string.nodex_failed_msg)}",
                "result is empty",
                "result is empty"
            )
        }

        val json = try {
            JSONObject(first)
        } catch (e: Exception) {
            throw ServiceException(
                "${DataStore2.getApplicationInstance().getString(R.string.nodex_failed_msg)}",
                e.message,
                e.javaClass.simpleName
            )
        }
        when {
            json.optInt("code") == 1 -> {
                val data = json.optJSONObject("data")
                // Gson returns null for a null JSON string, so a code-1 reply without a data
                // object yields null.
                return Gson().fromJson(data?.toString(), object : TypeToken<NodeExtraBean>() {}.type)
            }

            json.optInt("code") == 401 || json.optInt("code") == 400 -> {
                DataStore2.setAuthToken(null)
                throw ServiceException(
                    "${DataStore2.getApplicationInstance().getString(R.string.get_exception_msg)}",
                    "token check err",
                    "token check err"
                )
            }

            else -> {
                throw ServiceException(
                    "${DataStore2.getApplicationInstance().getString(R.string.nodex_failed_msg)}",
                    "code unexpected",
                    "code unexpected"
                )
            }
        }
    }
}
