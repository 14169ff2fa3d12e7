/*
 * Declares the analytics tracker contract. It covers the current activity and a status code,
 * resume and destroy hooks, setters for JSON, user, device and common parameters, event tracking
 * in three forms, and showing ad info or a situation screen.
 */
package com.calsatra.android.store

import android.app.Activity
import android.content.Context
import androidx.fragment.app.FragmentActivity
import org.json.JSONException
import org.json.JSONObject

interface EventTracker {
    val currentActivity: Activity?
    val statusCode: Int

    fun isActivityValid(activity: Activity?): Boolean

    fun onResume()

    fun onDestroy()

    fun setJsonParams(jsonParams: JSONObject)

    fun setExtraParams(extraParams: JSONObject)

    fun setUserAttributes(userAttributes: HashMap<String, Any>)

    fun setDeviceAttributes(deviceAttributes: HashMap<String, Any>)

    fun setTime(customerActionWaitTimeInSecond: Long)

    @Throws(JSONException::class)
    fun setCommonParam(commonParams: JSONObject)

    fun setCommonParams(commonParams: JSONObject)

    fun showAdInfo(any: Any)

    /**
     * The null default for params applies to all implementations, since Kotlin overrides cannot
     * redeclare default values.
     */
    fun trackEvent(context: Context?, eventName: String, params: Map<String, Any>? = null)

    fun trackEventName(eventName: String)

    /**
     * Unlike trackEvent, the params map here accepts null values.
     */
    fun trackEventWithName(context: Context?, name: String, params: Map<String, Any?>)

    fun showSituation(activity: FragmentActivity, situationType: Int?)
}
