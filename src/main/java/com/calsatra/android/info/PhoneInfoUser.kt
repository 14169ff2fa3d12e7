/*
 * Supplies device, locale and network details such as model, brand, screen size, user agent,
 * country codes and a per-device id. Most getters follow one read-through pattern: they read a key
 * from the SmartPrefs file named by PreferenceFile.SP_PHONE_INFO, and only when that value is
 * empty (or 0 for integers) ask DeviceInfo, the system or a private helper, then write the result
 * back. Later calls therefore return the first stored value. The first-operations country code
 * instead uses KeyValueStore plus an in-memory volatile field, and the aid falls back to a random
 * hex id when ANDROID_ID is empty.
 */
package com.calsatra.android.info

import android.content.Context
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.webkit.WebSettings
import com.galtenor.kxqp.gs.util.KeyValueStore
import com.galtenor.kxqp.util.LogUtil
import com.calsatra.android.util.AppVersion
import com.calsatra.android.common.CommonUtil
import com.calsatra.android.common.DeviceInfo
import com.calsatra.android.startup3.TaskQueue
import com.calsatra.android.storage2.SmartPrefs
import com.calsatra.android.store.DataStore2
import com.calsatra.android.utils2.PhoneInfoKey
import com.calsatra.android.utils2.PreferenceFile
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import java.util.Locale
import java.util.Random

object PhoneInfoUser {
    /** The object itself, for callers that write PhoneInfoUser.instance. */
    @JvmField
    val instance: PhoneInfoUser = this

    @Volatile
    private var cachedCountryCode: String? = null

    /**
     * 获取WebView默认userAgent
     */
    private fun readDefaultUserAgent(context: Context): String {
        // Tries the WebView default agent first. Any exception falls back to the JVM http.agent
        // property, and the trailing elvis turns a null property into an empty string.
        return try {
            WebSettings.getDefaultUserAgent(context)
        } catch (runtimeException: Exception) {
            System.getProperty("http.agent")
        } ?: ""
    }

    /**
     * 仅记录日志，返回空字符串
     */
    private fun readNetworkCountryProp(): String {
        // Always logs and returns an empty string, so readNetworkCountryIso always goes on to
        // TelephonyManager.
        LogUtil.log("PhoneInfoUser", "readNetworkCountryFromProp")
        return ""
    }

    /**
     * 获取或创建aid
     * @param context 上下文
     * @return aid
     */
    private fun getOrCreateAid(context: Context?): String? {
        var aid: String? = null
        if (context != null) {
            aid =
                Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            // When ANDROID_ID is null or empty, a 16-character lowercase hex string is built
            // instead.
            if (CommonUtil.isEmpty(aid)) {
                val sb = StringBuilder()
                val random = Random()
                for (i in 0..15) {
                    val idx = random.nextInt(16)
                    if (idx > 9) {
                        // A random value from 10 to 15 becomes a letter from 'a' to 'f', for
                        // example 12 gives 'a' + 2 = 'c'. Values from 0 to 9 are appended as
                        // digits.
                        sb.append(('a' + idx - 10))
                    } else {
                        sb.append(idx)
                    }
                }
                aid = sb.toString()
                // Only a generated id is posted to TaskQueue for saving under aid2; an ANDROID_ID
                // read from Settings is returned without this write. With a null context nothing
                // is read or generated, and null is returned.
                TaskQueue.post { saveAid(aid) }
            }
        }
        return aid
    }

    /**
     * 保存aid
     * @param aid aid
     */
    private fun saveAid(aid: String?) {
        // Stores through CommonUtil on the DataStore2 application instance, under the same aid2
        // key that getAid uses with SmartPrefs.
        CommonUtil.putString(DataStore2.getApplicationInstance(), "aid2", aid)
    }

    /**
     * 获取SIM卡的国家码
     */
    private fun readSimCountryIso(context: Context): String {
        val countryCode: String = (context.getSystemService(
            Context.TELEPHONY_SERVICE
        ) as TelephonyManager)
            .simCountryIso ?: ""
        // Uppercases with the default locale. A null ISO from TelephonyManager has already become
        // an empty string, so getSimCountry stores the empty string and asks again on its next
        // call.
        return countryCode.uppercase(Locale.getDefault()).let {
            if ("PH" == it) {
                it
            } else {
                it;
            }

        }
    }

    private fun getLocaleCode(): String {
        val locale = Locale.getDefault()
        val language = locale.language
        // Splits the locale's string form on underscores; the second element, if present, is the
        // country.
        val array = locale.toString().split("_".toRegex()).dropLastWhile { it.isEmpty() }
            .toTypedArray()
        // For en_US, language is "en" and the array is ["en", "US"], so the result is "EN_US". For
        // a bare "en", getOrNull(1) is null and the result is "EN_".
        val result: String = (language ?: "") + "_" + ((array.getOrNull(1)) ?: "")
        return result.uppercase(Locale.getDefault())
    }

    /**
     * 获取设备语言的国家码
     * @return 国家码
     */
    fun getLocaleCountry(): String {
        val locale = Locale.getDefault()
        // Returns an empty string when the default locale carries no country, for example a bare
        // language such as "en".
        return  locale.country.uppercase(locale).uppercase(locale)
    }

    fun getAid(context: Context?): String {
        val aid: String? = SmartPrefs.getInstance(PreferenceFile.SP_PHONE_INFO.fileName).getString("aid2")
        // With no stored aid, this obtains ANDROID_ID or a random id, stores it in SmartPrefs and
        // calls flushAsync. A null result from a null context is still written, and "-" is
        // returned.
        if (CommonUtil.isEmpty(aid)) {
            return getOrCreateAid(context).also { hasAid ->
                SmartPrefs.getInstance(PreferenceFile.SP_PHONE_INFO.fileName).putString("aid2", hasAid)
                SmartPrefs.getInstance(PreferenceFile.SP_PHONE_INFO.fileName).flushAsync()
            } ?: "-"
        }
        return aid ?: "-"
    }

    fun getAndroidVersion(): String {
        val sp: SmartPrefs = SmartPrefs.getInstance(PreferenceFile.SP_PHONE_INFO.fileName)
        var androidVersion: String? = sp.getString("android_version")
        if (TextUtils.isEmpty(androidVersion)) {
            androidVersion = DeviceInfo.getAndroidVersion()
            sp.putString("android_version", androidVersion)
        }

        return androidVersion ?: "-"
    }

    fun getSdkVersion(): Int {
        val sp: SmartPrefs = SmartPrefs.getInstance(PreferenceFile.SP_PHONE_INFO.fileName)
        var sdkVersion: Int = sp.getInt("ro.build.version.sdk")
        // 0 marks a missing entry, so the device value is fetched once and reused from then on.
        if (sdkVersion == 0) {
            sdkVersion = DeviceInfo.getSdkVersion()
            sp.putInt("ro.build.version.sdk", sdkVersion)
        }
        return sdkVersion
    }

    fun getBrand(): String? {
        val sp: SmartPrefs = SmartPrefs.getInstance(PreferenceFile.SP_PHONE_INFO.fileName)
        var brand: String? = sp.getString("ro.product.brand")
        if (TextUtils.isEmpty(brand)) {
            brand = DeviceInfo.getBrand()
            sp.putString("ro.product.brand", brand)
        }
        return brand
    }

    fun getSimCountry(context: Context?): String? {
        val sp: SmartPrefs = SmartPrefs.getInstance(PreferenceFile.SP_PHONE_INFO.fileName)
        var simCountry: String? = sp.getString("sim_country_code")
        if (TextUtils.isEmpty(simCountry)) {
            // Ignores the context argument and reads through DataStore2's application instance
            // instead.
            simCountry = readSimCountryIso(DataStore2.getApplicationInstance())
            sp.putString("sim_country_code", simCountry)
        }

        return simCountry
    }

    fun getDevice(): String? {
        val sp = SmartPrefs.getInstance(PreferenceFile.SP_PHONE_INFO.fileName)
        var device = sp.getString("ro.product.device")
        if (TextUtils.isEmpty(device)) {
            device = Build.DEVICE
            sp.putString("ro.product.device", device)
        }
        return device
    }

    /**
     * 获取网络国家码，为空时使用设备语言的国家码
     * @param context 上下文
     * @return 国家码
     */
    fun getCountryCode(context: Context): String {
        val networkCountryIso = readNetworkCountryIso(context)
        // A blank network ISO falls back to the locale country, so the result can still be an
        // empty string.
        if (networkCountryIso.isBlank()) {
            return getLocaleCountry()
        }
        return networkCountryIso
    }

    /**
     * 获取首次记录的国家码，未记录时取当前国家码并保存
     * @param context 上下文
     * @return 国家码
     */
    fun getFirstOperationsCountryCode(context: Context): String {
        // Lookup order is the memory field first, then the persisted value, and finally a fresh
        // country code.
        cachedCountryCode?.let { return it }

        // runBlocking blocks the calling thread until the KeyValueStore read returns.
        val persisted = runBlocking {
            KeyValueStore.getInstance(context, PreferenceFile.SPUtils.fileName)
                .getString("first_operations_country", "")
        }
        // Only a non-empty persisted value is used. An empty one falls through and a new code is
        // computed.
        if (!persisted.isNullOrEmpty()) {
            cachedCountryCode = persisted
            return persisted
        }

        // The fresh code is cached in memory at once. If it is empty, the process keeps returning
        // "" while each new process computes the code again.
        val countryCode = getCountryCode(context)
        cachedCountryCode = countryCode
        // The write runs on the IO dispatcher in GlobalScope without being awaited, so the return
        // does not wait for it to finish.
        GlobalScope.launch(Dispatchers.IO) {
            KeyValueStore.getInstance(context, PreferenceFile.SPUtils.fileName)
                .putString("first_operations_country", countryCode)
        }
        return countryCode
    }

    fun getImInfo(context: Context): String? {
        val sp: SmartPrefs = SmartPrefs.getInstance(PreferenceFile.SP_PHONE_INFO.fileName)
        var imInfo: String? = sp.getString(
            "info_im", null
        )
        // On a first call, or after an empty value was stored, the IM info is fetched from
        // AppVersion and saved.
        if (TextUtils.isEmpty(imInfo)) {
            imInfo = AppVersion.getIm(context)
            sp.putString("info_im", imInfo)
        }

        return imInfo
    }

    fun getIp(): String {
        var info_ip: String? = null
        val sp: SmartPrefs = SmartPrefs.getInstance(PreferenceFile.SP_PHONE_INFO.fileName)
        info_ip = sp.getString("info_ip")
        // The first address found is reused on later calls. When DeviceInfo also yields null or
        // empty, the caller receives "-".
        if (TextUtils.isEmpty(info_ip)) {
            info_ip = DeviceInfo.getIp()
            sp.putString("info_ip", info_ip)
        }
        return info_ip ?: "-"
    }

    fun getLanguage(): String {
        var language: String? = null
        val sp: SmartPrefs = SmartPrefs.getInstance(PreferenceFile.SP_PHONE_INFO.fileName)
        language = sp.getString("info_language")
        if (TextUtils.isEmpty(language)) {
            language = DeviceInfo.getLanguage()
            sp.putString("info_language", language)
        }
        return language ?: "-"
    }

    fun getLocalCode(): String? {
        val sp: SmartPrefs = SmartPrefs.getInstance(PreferenceFile.SP_PHONE_INFO.fileName)
        var localCode: String? = sp.getString("local_code")
        // Stores the computed language-and-country code, for example "EN_US", so later locale
        // changes do not alter the stored value.
        if (TextUtils.isEmpty(localCode)) {
            localCode = getLocaleCode()
            sp.putString("local_code", localCode)
        }
        return localCode
    }

    fun getManufacturer(): String? {
        val sp: SmartPrefs = SmartPrefs.getInstance(PreferenceFile.SP_PHONE_INFO.fileName)
        var manufacturer: String? = sp.getString("manufacturer2")
        if (TextUtils.isEmpty(manufacturer)) {
            manufacturer = DeviceInfo.getManufacturer()
            sp.putString("manufacturer2", manufacturer)
        }

        return manufacturer
    }

    fun getModel(): String? {
        val sp: SmartPrefs = SmartPrefs.getInstance(PreferenceFile.SP_PHONE_INFO.fileName)
        var model: String? = sp.getString("ro.product.model")
        if (TextUtils.isEmpty(model)) {
            model = DeviceInfo.getModel()
            sp.putString("ro.product.model", model)
        }
        return model
    }

    /**
     * 获取网络国家码，失败时返回空字符串
     */
    fun readNetworkCountryIso(context: Context): String {
        return try {
            // The return inside try exits early with a non-blank prop value. Otherwise the
            // TelephonyManager ISO is uppercased, and a missing service, a null ISO or any
            // exception all give "".
            val propCountry = readNetworkCountryProp()
            if (!propCountry.isBlank()) {
                return propCountry
            }
            context.getSystemService(TelephonyManager::class.java)?.networkCountryIso
                ?.uppercase(Locale.getDefault()) ?: ""
        } catch (runtimeException: Exception) {
            ""
        }
    }

    fun getProduct(): String {
        var info_product: String? = null
        val sp: SmartPrefs = SmartPrefs.getInstance(PreferenceFile.SP_PHONE_INFO.fileName)
        info_product = sp.getString("info_product")
        if (TextUtils.isEmpty(info_product)) {
            info_product = DeviceInfo.getProduct()
            sp.putString("info_product", info_product)
        }
        return info_product ?: "-"
    }

    fun getDensity(context: Context?): String? {
        val sp: SmartPrefs = SmartPrefs.getInstance(PreferenceFile.SP_PHONE_INFO.fileName)
        var density: String? = sp.getString("ro.product.density")
        if (TextUtils.isEmpty(density)) {
            // As with getSimCountry, the passed context is unused and the application instance is
            // used for DeviceInfo.
            density = DeviceInfo.getDensity(DataStore2.getApplicationInstance())
            sp.putString("ro.product.density", density)
        }
        return density
    }

    fun getScreenHeight(context: Context): Int {
        val sp: SmartPrefs = SmartPrefs.getInstance(PreferenceFile.SP_PHONE_INFO.fileName)
        var screenHeight: Int = sp.getInt("screen_height")

        // 0 means not yet stored. A device that reports 0 is queried again on every call.
        if (screenHeight == 0) {
            screenHeight = DeviceInfo.getScreenHeight(context)
            sp.putInt("screen_height", screenHeight)
        }
        return screenHeight
    }

    fun getScreenWidth(context: Context): Int {
        val sp: SmartPrefs = SmartPrefs.getInstance(PreferenceFile.SP_PHONE_INFO.fileName)
        var width: Int = sp.getInt("screen_width")
        if (width == 0) {
            width = DeviceInfo.getScreenWidth(context)
            sp.putInt("screen_width", width)
        }
        return width
    }

    fun getUserAgent(context: Context?): String? {
        val sp: SmartPrefs = SmartPrefs.getInstance(PreferenceFile.SP_PHONE_INFO.fileName)
        // The key comes from PhoneInfoKey rather than a literal. The context argument is unused,
        // and the WebView agent is read with the application instance.
        var userAgent: String? = sp.getString(PhoneInfoKey.userAgentKey())
        if (TextUtils.isEmpty(userAgent)) {
            userAgent = readDefaultUserAgent(DataStore2.getApplicationInstance())
            sp.putString(PhoneInfoKey.userAgentKey(), userAgent)
        }

        return userAgent
    }
}
