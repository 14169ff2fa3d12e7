/*
 * Represents a failed service call as an IOException that carries an operation label, an error
 * code and request details, and flattens them into a string-keyed map. The with* methods change
 * this same instance and return it, so they chain after construction. toMap reads whatever the
 * fields hold when it is called.
 */
package com.calsatra.android.error

import com.calsatra.android.extension.truncate
import java.io.IOException

/**
 * what and dfCode stay publicly writable. Of the private details, only failedCode and detail
 * change after construction, through the with* methods.
 */
class ServiceException constructor(
    /** 操作*/
    var what: String?,
    message: String?,
    /** 错误码 */
    var dfCode: String?,
    /** 错误码 */
    private var failedCode: Int? = null,
    private val httpCode: Int? = null,
    private var detail: String? = null,
    private val host: String? = null,
    val api: String? = null,
    private val duration: Long? = null,
    cause: Throwable? = null
) : IOException(message, cause) {

    /**
     * Unlike withDetail, this also overwrites failedCode with 8, so a later toMap reports 8
     * instead of the constructor value.
     */
    fun withMessage(msg: String?): ServiceException {
        detail = msg
        failedCode = 8
        return this
    }

    fun withWhatAndDfCode(what: String?, dfCode: String?): ServiceException = apply {
        this.what = what
        this.dfCode = dfCode
    }

    fun withWhat(what: String?): ServiceException = apply { this.what = what }

    fun withDetail(detail: String?): ServiceException = apply { this.detail = detail }

    fun toMap(): MutableMap<String, Any> {
        return mutableMapOf<String, Any>(
            "failed_code" to (failedCode ?: 0),
            "host_name" to (host ?: ""),
            "http_code" to (httpCode ?: 0),
            "duration" to (duration ?: 0L)
        ).apply {
            // detail takes precedence over the exception message. If both are null, the map keeps
            // only its four fixed entries.
            val reason = detail ?: message ?: return@apply
            // The text from truncate(180) is cut into 36-character pieces keyed failed_msg,
            // failed_msg1, failed_msg2 and so on; a 100-character result gives pieces of 36, 36
            // and 28.
            reason.truncate(180)?.chunked(36)?.forEachIndexed { index, str ->
                put("failed_msg${if (index == 0) "" else "$index"}", str)
            }
        }
    }

    /**
     * Code outside this class can read these values but cannot reassign them.
     */
    companion object {
        /** 请求token失败*/
        var tokenFailedMsg = "Get token failed!"
            private set

        /** 请求节点列表失败*/
        var nodesFailedMsg = "Get nodes failed!"
            private set

        /** 检验已选地区不存在*/
        private var regionNotExistMsg = "Select Region not exist!"

        /** 权限被拒绝*/
        var permissionDeniedMsg = "Can not request permission"
            private set

        /** 服务器路由配置错误*/
        var routeErrorCode = "df0c_r0"
            private set

        /** 超时*/
        var timeoutCode = "df0c_to"
            private set

        /** unknownHostError*/
        private var unknownHostCode = "df0c_uhe"

        /** ssl holand错误*/
        private var sslErrorCode = "df0c_sslhe"

        /** 数据返回为空*/
        var noDataCode = "df0c_nd"
            private set

        /** 连接超时*/
        var connectTimeoutCode = "df0c_cte"
            private set

        /** 鉴权失败 (HTTP 400/401) */
        var authFailedCode = "df0c_auth"
            private set

        /** reset*/
        var resetCode = "df0c_rce"
            private set

        /** 其他错误*/
        private var otherCode = "df0c_oth_"

        /** 连接被拒绝*/
        private var serverRefusedCode = "df0c_srne"
    }
}
