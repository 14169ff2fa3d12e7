/*
 * Hooks the host app supplies so attribution code can deliver a result, track events, set common
 * event properties and upload parameters; only uploadParams suspends.
 */
package com.calsatra.android.attribution

interface AttributionCallback {
    /** 归因结果回调 */
    fun onResult(result: AttributionResult)

    /** 上报归因相关事件 */
    fun trackEvent(eventName: String, params: Map<String, Any?>)

    /** 设置事件公共属性 */
    fun setCommonProperties(fields: Map<String, Any?>)

    /** 上传归因参数 */
    suspend fun uploadParams(params: Map<String, Any?>)
}
