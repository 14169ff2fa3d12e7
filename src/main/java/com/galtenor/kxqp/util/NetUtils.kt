/*
 * Sends HTTP requests to backend endpoints and attaches a shared set of app and device parameters
 * to each one. buildCommonParams builds a JSON object of version and channel values, and adds
 * device fields only after PrivacyHelper reports consent. request and postJson pass that object's
 * text through Base64Util.encodeString into a "device-user" header, and postForm hands it to the
 * Retrofit API instead. The many post wrappers only pick timeouts and decide whether content goes
 * through AesCipher.encryptString before it reaches request or postString. Failures come back as
 * the second element of a pair rather than as thrown exceptions.
 */
package com.galtenor.kxqp.util

import android.content.Context
import android.net.ConnectivityManager
import android.os.Build
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.util.Pair
import com.calsatra.android.info.PhoneInfoUser
import com.calsatra.android.tasks.RidUtils
import com.calsatra.android.adevent.ContextProvider
import com.calsatra.android.storage2.CryptoUtils
import com.calsatra.android.storage2.SmartPrefs
import com.calsatra.android.error.ServiceException
import com.calsatra.android.privacy.PrivacyHelper
import com.calsatra.android.retrofit.RetrofitManager
import com.calsatra.android.store.DataStore2
import com.calsatra.android.store.EventTracker
import com.calsatra.android.util.AppVersion
import com.calsatra.android.utils2.PhoneInfoKey
import com.calsatra.android.utils2.PreferenceFile
import com.calsatra.android.ads5.AesCipher
import com.calsatra.android.ads5.Base64Util
import com.calsatra.android.ads5.HarmonyOsDetector
import okhttp3.ConnectionPool
import okhttp3.Dispatcher
import okhttp3.FormBody
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONException
import org.json.JSONObject
import java.net.URLEncoder
import java.nio.charset.Charset
import java.util.HashMap
import java.util.concurrent.TimeUnit

object NetUtils {
    /**
     * Turns on debug logging of the device-user parameters and response bodies in postForm,
     * request and postJson.
     */
    private var debugEnabled = false

    private var placeholderKey: String = "KEY_PLACEHOLDER"

    /**
     * This pool keeps up to 50 idle connections, each for 30 seconds.
     */
    private val httpClient = OkHttpClient.Builder()
        .connectionPool(ConnectionPool(50, 30, TimeUnit.SECONDS))
        .dispatcher(Dispatcher())
        .build()

    /**
     * Suspending form POST through RetrofitManager.getVpnApi(), sent with the encoded common
     * params, the auth token and the statistic flag. It returns (body or "", null) on HTTP 200,
     * and ("", ServiceException) on any other code or thrown exception, so callers must inspect
     * the second element.
     */
    @JvmStatic
    suspend fun postForm(
        link: String,
        textMap: Map<String, String>?,
        onceApiStatistic: Boolean
    ): Pair<String?, ServiceException?> {
        // Common params are rebuilt on every call, so a change in consent or campaign id shows up
        // on the next request.
        val params = buildCommonParams(DataStore2.getApplicationInstance()).toString()

        // A null textMap yields an empty form body rather than an error.
        val formBody = FormBody.Builder().apply {
            // 添加表单参数
            textMap?.forEach { (key, value) ->
                value?.let { add(key, it) }
            }
        }.build()

        return try {
            if (debugEnabled) {
                LogUtil.log("NetUtils", "device-user:${Base64Util.encodeString(params)}")
            }
            // Concatenating with an empty string turns authToken into a String for the token
            // parameter.
            val response = RetrofitManager.getVpnApi().postFormBody(
                link,
                formBody,
                Base64Util.encodeString(params),
                "" + DataStore2.authToken,
                onceApiStatistic
            )

            // Only 200 counts as success; a 204, for example, takes the error branch below.
            if (response.code() == 200) {
                val body = response.body()
                // 按 3500 字符分段遍历响应内容，分段本身不再使用
                body.toString().chunked(3500).forEachIndexed { _, _ -> }
                if (debugEnabled) {
                    CryptoUtils.debugLog(body ?: "")
                }
                Pair(body ?: "", null)
            } else {
                // The error body is passed as both the second and third constructor arguments.
                val error = response.body()
                Pair(
                    "",
                    ServiceException(null, error, error)
                        .withDetail("data response code is not 200")
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Network and parsing failures alike end here, tagged with the exception's simple
            // class name, e.g. "SocketTimeoutException".
            Pair("", ServiceException(null, e.message, e::class.java.simpleName))
        }
    }

    @JvmStatic
    /** postForm under the names other callers use: the map goes out as form fields. */
    suspend fun postSuspend(apiUrl: String, header: Map<String, String>?, onceApiStatistic: Boolean) =
        postForm(apiUrl, header, onceApiStatistic)

    /**
     * Identical to postSuspend: the map is forwarded unchanged to postForm as form fields, not as
     * HTTP headers.
     */
    suspend fun requestSuspend(url: String, header: Map<String, String>?, onceApiStatistic: Boolean) =
        postForm(url, header, onceApiStatistic)

    /**
     * Sends content as a text/plain POST through request with the statistic flag off, and keeps
     * only the body. Because request puts null in the first element on every failure, this returns
     * null for any error.
     */
    fun postString(
        url: String,
        content: String?,
        readTimeout: Int,
        connTimeout: Int
    ): String? {
        val result = request(url, content, readTimeout, connTimeout, onceApiStatistic = false)
        return result?.first
    }

    /**
     * Always adds the basic app and channel fields, adds campaign, Firebase and anon ids only when
     * non-empty, and adds device fields only with consent. Any exception is printed and the partly
     * filled object is returned, so keys set after the failure, os_type included, are absent.
     */
    @JvmStatic
    fun buildCommonParams(context: Context): JSONObject {
        val json = JSONObject()
        try {
            json.put("chid", "2010022")
            json.put("subchid", "1")
            json.put("vc", "${AppVersion.getVersionCode(context)}")
            json.put("packageName", context.packageName)
            json.put(
                "ab_info", GlobalConfig.getConfigJson(
                    DataStore2.getApplicationInstance(),
                    true
                )
            )

            json.put("pkg", context.packageName)
            json.put("vn", AppVersion.getVersionName(context))

            if (!DataStore2.userInfoCampaignId.value.isNullOrEmpty()) {
                json.put("bi_ssid", DataStore2.userInfoCampaignId.value)
            }
            if (!DataStore2.getFirebaseAppId().isNullOrEmpty()) {
                json.put("fb_app_id", DataStore2.getFirebaseAppId())
            }

            // The anon id is read from the phone-info preference file; if it is null or empty,
            // fb_anon_id is left out.
            val anonId = SmartPrefs.of(PreferenceFile.SP_PHONE_INFO.value()).getString(
                PhoneInfoKey.fbAnonIdKey()
            )
            if (!anonId.isNullOrEmpty()) {
                json.put("fb_anon_id", anonId)
            }

            // 添加设备信息
            val privacyAgreed = PrivacyHelper.checkAgreed(context)
            // Without consent, none of uid, aid, im, api, rid, brand or the other device keys are
            // added, and setCommonParam is not called.
            if (privacyAgreed) {
                json.put("uid", "0")
                json.put("aid", PhoneInfoUser.getAid(context))
                json.put(
                    "im",
                    PhoneInfoUser.getImInfo(context) ?: "-"
                )
                // imei and imsi are always sent as empty strings, so the keys are present but
                // carry no value.
                json.put("imei", "")
                json.put("api", Build.VERSION.SDK_INT)
                json.put("release", Build.VERSION.RELEASE)
                json.put("abi", Build.CPU_ABI)
                json.put("imsi", "")
                json.put("rid", RidUtils.getRid(context))
                // URLEncoder turns spaces into "+", and the replace rewrites them as "%20"; for
                // example, a brand "Foo Bar" becomes "Foo%20Bar". The same applies to
                // manufacturer, model and product.
                json.put(
                    "brand",
                    java.net.URLEncoder.encode(Build.BRAND, "UTF-8").replace("\\+".toRegex(), "%20")
                )
                json.put(
                    "manufacturer",
                    java.net.URLEncoder.encode(Build.MANUFACTURER, "UTF-8")
                        .replace("\\+".toRegex(), "%20")
                )
                json.put(
                    "model",
                    java.net.URLEncoder.encode(Build.MODEL, "UTF-8").replace("\\+".toRegex(), "%20")
                )
                json.put(
                    "product",
                    java.net.URLEncoder.encode(Build.PRODUCT, "UTF-8")
                        .replace("\\+".toRegex(), "%20")
                )
                // After isHOS, the object is handed to the application cast to EventTracker. If
                // that cast throws, the catch below swallows it and os_type is never added.
                json.put("isHOS", HarmonyOsDetector.isHarmonyOs())
                (ContextProvider.getApplication() as EventTracker).setCommonParam(json)
            }
            // os_type is added last, inside the try, so it depends on every earlier step
            // succeeding.
            addOsType(json)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return json
    }

    @Throws(JSONException::class)
    private fun addOsType(json: JSONObject) {
        json.put("os_type", "Android")
    }

    /**
     * Alias of networkType.
     */
    fun getNetworkName(context: Context?): String = networkType(context)

    /**
     * Labels the active connection as "wifi", "traffic-2G" through "traffic-5G" for known mobile
     * subtypes, "MST" plus the subtype number for other mobile subtypes, and "T<type>ST<subtype>"
     * for other transports. For example, Ethernet (type 9, subtype 0) gives "T9ST0". It returns
     * "UNKNOWN" when there is no context or no active network.
     */
    fun networkType(context: Context?): String {
        if (context == null) {
            return "UNKNOWN"
        }
        // Reading activeNetworkInfo requires the ACCESS_NETWORK_STATE permission.
        val connectivityManager = context.applicationContext
            .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = connectivityManager.activeNetworkInfo
            ?: return "UNKNOWN"
        val type = networkInfo.type
        val subType = networkInfo.subtype
        if (type == ConnectivityManager.TYPE_WIFI) {
            return "wifi"
        } else if (type == ConnectivityManager.TYPE_MOBILE) {
            when (subType) {
                TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_EDGE, TelephonyManager.NETWORK_TYPE_CDMA, TelephonyManager.NETWORK_TYPE_1xRTT, TelephonyManager.NETWORK_TYPE_IDEN -> return "traffic-2G"

                TelephonyManager.NETWORK_TYPE_UMTS,
                TelephonyManager.NETWORK_TYPE_HSDPA,
                TelephonyManager.NETWORK_TYPE_HSPA,
                TelephonyManager.NETWORK_TYPE_HSUPA, TelephonyManager.NETWORK_TYPE_EVDO_0,
                TelephonyManager.NETWORK_TYPE_EVDO_A,
                TelephonyManager.NETWORK_TYPE_EHRPD,
                TelephonyManager.NETWORK_TYPE_EVDO_B, TelephonyManager.NETWORK_TYPE_HSPAP -> return "traffic-3G"

                // IWLAN is grouped with LTE under the same 4G label.
                TelephonyManager.NETWORK_TYPE_LTE, TelephonyManager.NETWORK_TYPE_IWLAN -> return "traffic-4G"
                TelephonyManager.NETWORK_TYPE_NR -> return "traffic-5G"
                else -> return "MST" + networkInfo.subtype
            }
        }
        return "T" + type + "ST" + subType
    }

    /**
     * 带超时时间的加密POST请求
     */
    @JvmStatic
    fun encodedPost(
        url: String,
        content: String,
        readTimeout: Int,
        connectTimeout: Int
    ): String? {
        // The content passes through AesCipher.encryptString, then postString sends the result as
        // text/plain.
        val encodeContent = AesCipher.encryptString(content)
        return postString(url, encodeContent, readTimeout, connectTimeout)
    }

    /**
     * 带超时时间的加密POST请求
     */
    fun encodedPostWithTimeout(
        urls: String,
        content: String,
        readTimeout: Int,
        connTimeout: Int
    ): String? {
        // Same steps as encodedPost; the two differ only in name and the JvmStatic annotation.
        val encodeContent = AesCipher.encryptString(content)
        return postString(urls, encodeContent, readTimeout, connTimeout)
    }

    /**
     * 默认超时时间的加密POST请求
     */
    fun encodedPostDefault(urls: String, content: String): String? {
        // Both timeouts are 30000 ms, that is 30 seconds.
        return encodedPostWithTimeout(urls, content, 30000, 30000)
    }

    /**
     * The core blocking sender behind most wrappers, so it must not run on the Android main
     * thread. It builds a client with the given millisecond timeouts, sends the encoded params as
     * "device-user" and the flag as "oas", then returns (body, null) on 200 and (null,
     * ServiceException) otherwise. In practice the returned pair is never null.
     */
    fun request(
        url: String,
        content: String?,
        readTimeout: Int,
        connTimeout: Int,
        isGet: Boolean = false,
        onceApiStatistic: Boolean
    ): Pair<String?, ServiceException?>? {
        val startTime = System.currentTimeMillis()


        // newBuilder shares the base client's pool and dispatcher and overrides only the two
        // timeouts.
        val client = RetrofitManager.getHttpClient().newBuilder()
            .readTimeout(readTimeout.toLong(), TimeUnit.MILLISECONDS)
            .connectTimeout(connTimeout.toLong(), TimeUnit.MILLISECONDS)
            .build()

        val params = buildCommonParams(DataStore2.getApplicationInstance()).toString()
        try {
            val requestBody = (content ?: "").toRequestBody("text/plain;charset=UTF-8".toMediaTypeOrNull())
            // For GET, the content moves into a "data" query parameter instead of the body; url u
            // with content "a b" becomes "u?data=a+b".
            val requestUrl = if (isGet) {
                "$url?data=${URLEncoder.encode(content, "UTF-8")}"
            } else url
            val builder = Request.Builder()
                .url(requestUrl)
                .header(
                    "device-user",
                    Base64Util.encodeString(params)
                )
                .header("oas", onceApiStatistic.toString())
            if (isGet) {
                builder.get()
            } else {
                builder.post(requestBody)
            }
            val response = client.newCall(builder.build()).execute()
            // The body is read in full and decoded as UTF-8, and a missing body becomes an empty
            // string.
            if (response.code == 200) {
                val respnseBody = response.body?.bytes()?.toString(Charset.forName("utf-8")) ?: ""
                if (debugEnabled) {
                    CryptoUtils.debugLog(respnseBody)
                }
                return Pair(respnseBody, null)
            } else {
                // On other codes, the body text (possibly null) becomes the exception message and
                // the status goes into the detail, e.g. "response code:500".
                val respnseBody = response.body?.bytes()?.toString(Charset.forName("utf-8"))
                return Pair(
                    null,
                    ServiceException(null, respnseBody, respnseBody)
                        .withDetail("response code:${response.code}")
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return Pair(
                null, if (e is ServiceException) {
                    // A ServiceException thrown inside is reused and tagged with its class name;
                    // any other exception is wrapped in a new one.
                    e.withWhatAndDfCode(null, e::class.java.simpleName)
                } else {
                    ServiceException(null, e.message, e::class.java.simpleName)
                }
            )
        }
    }

    /**
     * 使用默认超时时间发送请求
     *
     * @param url 请求URL
     * @param content 请求内容
     * @param isGet 是否GET请求
     * @param onceApiStatistic 是否一次性API统计
     * @return Pair(响应内容, 异常)
     */
    fun requestWithDefaultTimeout(
        url: String,
        content: String,
        isGet: Boolean = false,
        onceApiStatistic: Boolean
    ): Pair<String?, ServiceException?>? {
        // 15000 ms for both read and connect, half of the 30-second wrappers.
        val defaultReadTimeout = 15000
        val defaultConnTimeout = 15000
        return request(url, content, defaultReadTimeout, defaultConnTimeout, isGet, onceApiStatistic)
    }

    /**
     * Follows the same flow as request, but posts application/json and reports errors as plain
     * strings. It returns (body, null) on a non-empty 200, (body, "code 200,response body is
     * empty") on an empty 200, (null, error body) on other codes and (null, exception message) on
     * failure.
     */
    fun postJson(url: String, content: String?, readTimeout: Int, connTimeout: Int, onceApiStatistic: Boolean): Pair<String?, String?> {
        val startTime = System.currentTimeMillis()

        val client = RetrofitManager.getHttpClient().newBuilder()
            .readTimeout(readTimeout.toLong(), TimeUnit.MILLISECONDS)
            .connectTimeout(connTimeout.toLong(), TimeUnit.MILLISECONDS)
            .build()

        val params = buildCommonParams(DataStore2.getApplicationInstance())

        return try {
            val requestBody = RequestBody.create("application/json;charset=UTF-8".toMediaTypeOrNull(), content ?: "")
            val request = Request.Builder()
                .url(url)
                .header("device-user", Base64Util.encodeString(params.toString()))
                .header("oas", onceApiStatistic.toString())
                .post(requestBody)
                .build()

            val response = client.newCall(request).execute()
            // Unlike postForm, this logs the params unencoded, and only after the call has
            // returned.
            if(debugEnabled) {
                LogUtil.log("NetUtils", "device-user:${params.toString()}")
            }

            if (response.code == 200) {
                val content = response.body?.bytes()?.toString(Charset.forName("utf-8")) ?: ""
                if (debugEnabled) {
                    CryptoUtils.debugLog(content)
                }
                Pair(content, if (TextUtils.isEmpty(content)) "code 200,response body is empty" else null)
            } else {
                val error = response.body?.bytes()?.toString(Charset.forName("utf-8"))
                // The error body may be null, so a non-200 response with no body yields (null,
                // null).
                Pair(null, error)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Pair(null, e.message)
        }
    }

    /**
     * 带超时时间的加密POST请求（简化版）
     */
    fun postEncodedSimple(url: String, content: String, readTimeout: Int, connectTimeout: Int): Pair<String?, ServiceException?>? {
        // Unlike postWithStats, the statistic flag is fixed to false.
        val encodeContent = AesCipher.encryptString(content)
        return request(url, encodeContent, readTimeout, connectTimeout, onceApiStatistic = false)
    }

    /**
     * 自动选择协议的加密POST请求
     * https使用默认超时(30秒)，http使用短超时(15秒)
     */
    fun postAuto(url: String, content: String): String? {
        return if (url.startsWith("https")) {
            encodedPostDefault(url, content)
        } else {
            encodedPost(url, content, 15000, 15000)
        }
    }

    /**
     * 默认超时时间的加密POST请求（带统计参数）
     */
    fun postWithStatsDefault(urls: String, content: String, onceApiStatistic: Boolean): Pair<String?, ServiceException?>? {
        // 30000 ms each, that is 30 seconds.
        val defaultReadTimeout = 30000
        val defaultConnTimeout = 30000
        return postWithStats(urls, content, defaultReadTimeout, defaultConnTimeout, onceApiStatistic)
    }

    /**
     * 带超时时间的加密POST请求（带统计参数）
     */
    fun postWithStats(urls: String, content: String, readTimeout: Int, connTimeout: Int, onceApiStatistic: Boolean): Pair<String?, ServiceException?>? {
        val encodeContent = AesCipher.encryptString(content)
        return request(urls, encodeContent, readTimeout, connTimeout, onceApiStatistic = onceApiStatistic)
    }

    /**
     * 自动选择协议的加密POST请求（带统计参数）
     */
    fun postAutoWithStats(url: String, content: String, onceApiStatistic: Boolean): Pair<String?, ServiceException?>? {
        return if (url.startsWith("https")) {
            postWithStatsDefault(url, content, onceApiStatistic)
        } else {
            // The non-https branch goes through postEncodedSimple, which sends "oas" as false
            // whatever onceApiStatistic holds.
            postEncodedSimple(url, content, 15000, 15000)
        }
    }

    /**
     * 构建通用请求参数表
     *
     * 隐私已同意时额外包含 aid/rid/brand/model 等设备参数
     *
     * @param context 应用上下文
     * @return HashMap<String, String> 参数键值对
     */
    fun buildHeaderMap(context: Context): HashMap<String, String> {
        // Unlike buildCommonParams, this map leaves out ab_info, the campaign, Firebase and anon
        // ids, im and os_type, never calls setCommonParam, and stores every value as a string.
        val params = HashMap<String, String>()
        try {
            params["chid"] = "2010022"
            params["subchid"] = "1"
            params["vc"] = "${AppVersion.getVersionCode(context)}"
            params["packageName"] = context.packageName

            params["pkg"] = context.packageName
            params["vn"] = AppVersion.getVersionName(context)

            val privacyAgreed = PrivacyHelper.checkAgreed(context)
            if (privacyAgreed) {
                params["uid"] = "0"
                params["aid"] = PhoneInfoUser.getAid(context)
                //设备信息参数
                params["imei"] = ""
                // The SDK level becomes text, e.g. 33 becomes "33".
                params["api"] = Build.VERSION.SDK_INT.toString() + ""
                params["release"] = Build.VERSION.RELEASE
                params["abi"] = Build.CPU_ABI
                params["imsi"] = ""
                params["rid"] = RidUtils.getRid(context)
                params["brand"] =
                    java.net.URLEncoder.encode(Build.BRAND, "UTF-8").replace("\\+".toRegex(), "%20")
                params["manufacturer"] =
                    java.net.URLEncoder.encode(Build.MANUFACTURER, "UTF-8")
                        .replace("\\+".toRegex(), "%20")
                params["model"] =
                    java.net.URLEncoder.encode(Build.MODEL, "UTF-8").replace("\\+".toRegex(), "%20")
                params["product"] =
                    java.net.URLEncoder.encode(Build.PRODUCT, "UTF-8")
                        .replace("\\+".toRegex(), "%20")
                params["isHOS"] = HarmonyOsDetector.isHarmonyOs().toString() + ""
            }

            // Success and failure return the same map, so a failure keeps whatever keys were set
            // before it.
            return params
        } catch (e: Exception) {
            e.printStackTrace()
            return params
        }
    }
}
