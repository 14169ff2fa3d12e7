/*
 * Wraps each HTTP call to time it, report failures and update success bookkeeping. intercept
 * proceeds down the chain, then routes non-2xx responses to reportHttpError, successes to
 * onApiSuccess and thrown exceptions to reportFailure. Both failure paths send one event through
 * FailedApiReporter, may send a one-time userinfo failure event, and turn failures on paths
 * containing /accnode or /register into ServiceException. The once-only events rely on flags
 * persisted in DataStore2, and the request counters live in the default KeyValueStore.
 */
package com.calsatra.android.net.interceptor

import com.galtenor.kxqp.gs.util.KeyValueStore
import com.galtenor.kxqp.util.NetworkHelper
import com.google.firebase.crashlytics.CustomKeysAndValues
import com.calsatra.android.store.DataStore2
import com.calsatra.android.store.EventTracker
import com.calsatra.android.error.ServiceException
import com.calsatra.android.extension.runCatchingOrNull
import com.calsatra.android.utils2.FirebaseManager
import okhttp3.Interceptor
import okhttp3.Response
import org.json.JSONObject
import java.io.PrintWriter
import java.io.StringWriter
import java.nio.charset.StandardCharsets
import java.util.concurrent.TimeUnit

object ExceptionInterceptor : Interceptor {
    // Successful calls to these APIs update the request statistics
    val skipApiNames = setOf("_register", "_gp_userinfo", "_v2_accnode")


    /**
     * The start time is captured before proceeding, so reported durations cover the whole
     * downstream chain.
     */
    override fun intercept(chain: Interceptor.Chain): Response {
        val nanoTime = System.nanoTime()
        // Connectivity is sampled before the request: yes when NetworkHelper reports a connection,
        // otherwise empty.
        val network_status = if (NetworkHelper.isConnected()) { "yes" } else { "" }

        return try {
            val response = chain.proceed(chain.request())
            // Example: the path /v2/accnode becomes _v2_accnode.
            val apiName = response.request.url.encodedPath
                .replace("/", "_")

            if (!response.isSuccessful) {
                reportHttpError(response, apiName, nanoTime, network_status)
                response
            } else {
                onApiSuccess(response, apiName)
                response
            }
        } catch (e: Exception) {
            // An IllegalArgumentException is sent to Firebase with the URL and rethrown as a plain
            // Exception carrying its class name and message, bypassing FailedApiReporter. A
            // ServiceException is rethrown untouched; this includes the one reportHttpError throws
            // inside this try, so it is not reported twice. Everything else goes to reportFailure,
            // which always throws.
            when(e) {
                is IllegalArgumentException -> {
                    FirebaseManager.recordException(e,
                        CustomKeysAndValues.Builder().putString("ex_context", "ExceptionInterceptor: ${chain.request().url}").build())
                    throw Exception("${e.javaClass.simpleName}:${e.message}")
                }
                is ServiceException -> throw e
                else -> reportFailure(chain, e, nanoTime, network_status)
            }
        }
    }

    /**
     * The counter update runs only for the listed API names; separately, the first success on a
     * userinfo path for a user accepted by DataStore2.isNewUser125 fires vpn_userinfo_success
     * once, guarded by a persisted flag.
     */
    private fun onApiSuccess(response: Response, apiName: String) {
        if (skipApiNames.contains(apiName)) {
            recordApiCount()
        }
        val url = response.request.url.encodedPath
        if (url.contains("gp/userinfo")) {
            // The stored flag must be non-null; otherwise the NullPointerException is caught in
            // intercept and sent to reportFailure.
            if (!DataStore2.getReportUserInfoSuccessFlag()!!) {
                if (DataStore2.isNewUser125(DataStore2.applicationInstance)) {
                    val tracker = DataStore2.applicationInstance as? EventTracker
                    tracker?.trackEvent(DataStore2.applicationInstance, "vpn_userinfo_success")
                    DataStore2.setReportUserInfoSuccessFlag(true)
                }
            }
        }
    }
    /**
     * Returns Nothing because every path ends in a throw; 604 is passed as the response code
     * because transport failures have no HTTP response.
     */
    private fun reportFailure(chain: Interceptor.Chain, e: Exception, startNs: Long, network_status: String): Nothing {
        val host = findCallTag(chain)
        val failedCode = classifyError(e)
        val stackTrace = stackTraceOf(e)
        // Falls back to the stack trace text when the exception has no message; the trailing comma
        // is part of the reported string.
        val errorMessage = "${e.javaClass.name},${e.message ?: stackTrace},"
        val url = chain.request().url
        // Elapsed milliseconds since the start captured in intercept; for example, 1500000000 ns
        // is reported as 1500.
        val duration = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNs)
        val apiName = url.encodedPath.replace("/", "_")


        FailedApiReporter.reportException(
            failedCode  = failedCode,
            responseCode = 604,
            message     = errorMessage,
            stackTrace  = stackTrace,
            host        = host ?: url.host,
            api         = apiName,
            duration    = duration,
            network_status = network_status
        )

        // The host found by findCallTag is preferred, and the URL host is used when no
        // ResultHostInterceptor recorded one for this call.
        reportUserInfoFailure(url.encodedPath, failedCode, 604, errorMessage, stackTrace, host ?: url.host, apiName, duration, network_status)
        // Failures on these paths are wrapped in a ServiceException with the original exception as
        // its cause; other paths rethrow the original exception.
        if (url.encodedPath.contains("/accnode") || url.encodedPath.contains("/register")) {
            throw ServiceException(
                what       = null,
                message    = errorMessage,
                dfCode     = null,
                failedCode = failedCode,
                httpCode   = 604,
                detail     = errorMessage,
                host       = host ?: url.host,
                api        = apiName,
                duration   = duration,
                cause      = e
            )
        } else {
            throw e
        }
    }

    private fun reportUserInfoFailure(encodedPath: String, failedCode: Int, responseCode: Int, message: String, stackTrace: String, host: String, apiName: String, duration: Long, network_status: String) {
        if (encodedPath.contains("gp/userinfo")) {
            if (!DataStore2.getReportUserInfoErrorFlag()!!) {
                if (DataStore2.isNewUser125(DataStore2.applicationInstance)) {
                    FailedApiReporter.reportException(
                        failedCode  = failedCode,
                        responseCode = responseCode,
                        message     = message,
                        stackTrace  = stackTrace,
                        host        = host,
                        api         = apiName,
                        duration    = duration,
                        eventName = "vpn_userinfo_failed",
                        network_status = network_status
                    )
                    DataStore2.setReportUserInfoErrorFlag(true)
                }
            }
        }
    }

    /**
     * Reads the chain's private interceptors field by reflection, collects the value each
     * ResultHostInterceptor stored for the current call, and returns the last one. Any reflection
     * or cast failure prints the trace and yields null, so callers fall back to the URL host.
     */
    private fun findCallTag(chain: Interceptor.Chain): String? {
        return try {
            chain::class.java.getDeclaredField("interceptors").apply { isAccessible = true }
                .get(chain)
                .let { it as? List<*> }
                ?.mapNotNull { interceptor ->
                    (interceptor as? ResultHostInterceptor)?.resultHostMap?.get(chain.call())
                }
                ?.lastOrNull()
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }


    /**
     * The first matching substring wins, and matching is case-sensitive. Example: "failed after
     * timeout" gives 6, while "Connection reset" with a capital C matches nothing and gives 99.
     * "Read timed out" and the SSL message do not contain "timeout", so they need their own
     * branches.
     */
    private fun classifyError(e: Exception): Int = when {
            e.message?.contains("Unable to resolve host") == true ||
                e.message?.contains("No address associated with hostname") == true -> 2
            e.message?.contains("connection reset") == true -> 3
            e.message?.contains("Read timed out") == true -> 4
            e.message?.contains("SSL handshake timed out") == true -> 5
            e.message?.contains("timeout") == true -> 6
            else -> 99
    }

    /**
     * Renders the full stack trace, including causes, into a string by printing it to an in-memory
     * writer.
     */
    private fun stackTraceOf(throwable: Throwable): String {
        val sw = StringWriter()
        val pw = PrintWriter(sw)
        throwable.printStackTrace(pw)
        return sw.toString()
    }

    /**
     * Reports a non-2xx response without consuming its body. It returns normally except on
     * /accnode or /register paths, where it throws a ServiceException that intercept rethrows as
     * it is.
     */
    private fun reportHttpError(response: Response, apiName: String, startTime: Long, network_status: String) {
        // Example: 500 maps to 7, 603 maps to 1, and 404 or any other code maps to 99.
        val failedCode = when (response.code) {
            500 -> 7
            603 -> 1
            else -> 99
        }
        // The response body becomes the message; if the peek yields null, the template turns it
        // into the text null.
        val message = "${runCatchingOrNull { peekBody(response) }}"
        val url = response.request.url
        val duration = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startTime)
        FailedApiReporter.reportException(
            failedCode = failedCode,
            responseCode = response.code,
            message = message,
            stackTrace = "",
            host = url.host,
            api = apiName,
            duration = duration,
            network_status = network_status
        )
        reportUserInfoFailure(url.encodedPath, failedCode, response.code, message, "", url.host, apiName, duration, network_status)

        // No cause is attached here because no exception occurred, only an error status.
        if (url.encodedPath.contains("/accnode") || url.encodedPath.contains("/register")) {
            throw ServiceException(
                what = null,
                message = message,
                dfCode     = null,
                failedCode = failedCode,
                httpCode = response.code,
                detail = message,
                host = url.host,
                api = apiName,
                duration = duration
            )
        }
    }

    /**
     * Buffers the whole body and then reads a clone of the buffer, so the caller still receives an
     * unread body.
     */
    private fun peekBody(response: Response): String? = response.body?.source()
        ?.apply { request(Long.MAX_VALUE) }
        ?.buffer
        ?.clone()
        ?.readString(StandardCharsets.UTF_8)


    /**
     * Records that a counted API succeeded, increments api_request_count, and pushes the values as
     * JSON parameters.
     */
    private fun recordApiCount() {
        val sp = KeyValueStore.getDefaultInstance()
        val str = sp.getString("last_time_api", null)

        val json = JSONObject()
        KeyValueStore.getDefaultInstance().putString("last_time_api", "yes")
        json.put("last_time_api", "yes")

        val apiRequestCount = KeyValueStore.getDefaultInstance().getInt("api_request_count", 0) + 1
        KeyValueStore.getDefaultInstance().putInt("api_request_count", apiRequestCount)
        json.put("api_request_count", apiRequestCount)

        // The failure ratio is attached only when the value read before this call's write equals
        // an empty string; a missing value (null) or yes skips it.
        if (str == "") {
            val failedApiCount = KeyValueStore.getDefaultInstance().getInt("failed_api_count", 0)
            json.put("failed_api_count", failedApiCount)
            // The percentage is truncated to an int; for example, 3 failed out of 40 requests
            // gives 7. apiRequestCount is at least 1, so this never divides by zero.
            json.put("failed_api_conversion", ((failedApiCount.toDouble() / apiRequestCount) * 100).toInt())
            (DataStore2.applicationInstance as? EventTracker)?.setJsonParams(json)
        }
    }



}
