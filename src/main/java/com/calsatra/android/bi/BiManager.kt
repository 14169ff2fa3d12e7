/*
 * Configures and starts the BI reporting SDK behind Logger, and forwards event and user common
 * fields to it. initialize reads the domain config through loadDomainConfig, lets BiDomainManager
 * pick the starting domain, builds the SDK config from it and starts Logger. Afterwards
 * BiDomainManager reports domain switches through onDomainChanged, and remote-config updates
 * reload the config and push it back to BiDomainManager. The field setters launch on a
 * one-at-a-time scope and wait on initDeferred, so calls made before initialize are held until the
 * Logger start attempt ends.
 */
package com.calsatra.android.bi

import android.app.Activity
import android.app.Application
import com.calsatra.android.adevent.ContextProvider
import com.calsatra.android.util.AppVersion
import com.calsatra.android.bidomain.BiDomainManager
import com.calsatra.android.deviceid.Logger
import com.calsatra.android.biencrypt.BiEncryptor
import com.calsatra.android.info.PhoneInfoUser
import com.calsatra.android.extension.runCatchingOrNull
import com.calsatra.android.net.RegisterReporter
import com.calsatra.android.store.DataStore2
import com.calsatra.android.t2.l
import com.calsatra.android.t2.n
import com.calsatra.android.tasks.ThreadUtils
import com.calsatra.android.utils2.FirebaseRemoteConfigUtil
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.util.concurrent.atomic.AtomicBoolean

object BiManager {

    // Fallback used when the cached config is unreadable, requires a newer build, or lists no domains.
    private const val DEFAULT_DOMAIN_CONFIG =
        "{\"minVersion\":157,\"timeout\":5000,\"bi_domain_list\":[\"https://bi-a.example\",\"https://bi-b.example\"]}"

    val appId: String
        get() = "YOUR_BI_APP_ID"

    /**
     * Receives a HashMap copy of each non-empty attribute map from setEventCommonFields; while it
     * is null, those calls report a pub_params_upload failure event instead.
     */
    var onPublicAttrsChanged: ((HashMap<String, Any>) -> Unit)? = null

    /**
     * SupervisorJob keeps one failed launch from cancelling the others, and limitedParallelism(1)
     * lets only one launched block run at a time.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO.limitedParallelism(1))
    private val initialized = AtomicBoolean(false)
    /**
     * Volatile because initialize writes it on the caller's thread, while onDomainChanged may read
     * and write it from whatever thread BiDomainManager calls back on.
     */
    @Volatile
    private var currentDomain: String = ""
    /**
     * Completed only in initialize's finally block, so waiting setters resume even when Logger.f
     * or Logger.e throws.
     */
    val initDeferred = CompletableDeferred<Unit>()

    @JvmStatic
    fun setEventCommonFields(attrs: Map<String, Any?>) {
        // An empty map does nothing at all, and no failure event is sent for it.
        scope.launch {
            initDeferred.await()
            if (attrs.isNotEmpty()) {
                Logger.m(attrs)
                val listener = onPublicAttrsChanged
                if (listener != null) {
                    // The cast only changes the declared value type from Any? to Any, so null
                    // values in attrs still reach the listener.
                    @Suppress("UNCHECKED_CAST")
                    listener(HashMap(attrs) as HashMap<String, Any>)
                } else {
                    BiReporter.create()
                        .putAll(
                            mapOf(
                                "error" to "onPublicAttrsChanged is null",
                                "success" to false,
                            )
                        )
                        .report("pub_params_upload")
                }
            }
        }
    }

    @JvmStatic
    fun setUserCommonField(key: String, value: Any) {
        scope.launch {
            initDeferred.await()
            Logger.j(
                JSONObject().apply {
                    put(key, value)
                }
            )
        }
    }

    @JvmStatic
    fun setUserCommonField(jsonObject: JSONObject) {
        scope.launch {
            initDeferred.await()
            Logger.j(jsonObject)
        }
    }

    /**
     * Fills each cached id only while it is still empty and the SDK returns a non-empty value:
     * Logger.d goes to userCampaignId and Logger.b goes to userIdCache.
     */
    internal fun fillSsidAndDid() {
        if (DataStore2.userCampaignId.isNullOrEmpty()) {
            val ssid = Logger.d()
            if (ssid.isNotEmpty()) {
                DataStore2.userCampaignId = ssid
            }
        }
        if (DataStore2.userIdCache.isNullOrEmpty()) {
            val did = Logger.b()
            if (did.isNotEmpty()) {
                DataStore2.userIdCache = did
            }
        }
    }

    private fun registerSdkCallback() {
        Logger.addListener(BiSdkCallback())
    }

    /**
     * Returns the domains, the timeout in ms and the config JSON that BiDomainManager receives. If
     * the app version is below minVersion, the default domains are used with the cached timeout
     * and cached JSON. If the cached list is empty, the default list is used. If the cached JSON
     * fails to parse, the result is the default domains, 5000 and the default JSON text. Example:
     * cached minVersion 200 with timeout 3000, on build 157, gives the default two domains, 3000
     * and the cached string.
     */
    private fun loadDomainConfig(application: Application): Triple<List<String>, Int, String> {
        return try {
            val cachedConfig = DataStore2.biDomainConfig.value
            val json = JSONObject(cachedConfig)
            // A missing minVersion defaults to 0, so every build accepts such a config.
            val minVersion = json.optInt("minVersion", 0)
            val timeout = json.optInt("timeout", 5000)
            if (AppVersion.getVersionCode(application) < minVersion) {
                val list = parseDomainList(JSONObject(DEFAULT_DOMAIN_CONFIG))
                Triple(list, timeout, cachedConfig)
            } else {
                val list = parseDomainList(json).ifEmpty {
                    parseDomainList(JSONObject(DEFAULT_DOMAIN_CONFIG))
                }
                Triple(list, timeout, cachedConfig)
            }
        } catch (e: Exception) {
            val list = parseDomainList(JSONObject(DEFAULT_DOMAIN_CONFIG))
            Triple(list, 5000, DEFAULT_DOMAIN_CONFIG)
        }
    }

    private fun initBiSdk(
        domainList: List<String>,
        timeoutMs: Int,
        initConfigJson: String,
    ) {
        BiDomainManager.initialize(
            context = ContextProvider.context,
            domainList = domainList,
            timeoutMs = timeoutMs,
            initialConfigJson = initConfigJson,
        ) { newDomain -> onDomainChanged(newDomain) }

        // The first domain check runs on ThreadUtils instead of the caller's thread, after
        // BiDomainManager.initialize has returned.
        ThreadUtils.execute { checkAndUpdateDomain() }
        // Each remote-config update reloads the domain config from DataStore2 and passes it to
        // BiDomainManager.
        FirebaseRemoteConfigUtil.addConfigUpdateListener { applyDomainConfig() }
    }

    private fun onDomainChanged(newDomain: String) {
        // A callback repeating the current domain does not rebuild the URLs or call Logger.n.
        if (newDomain == currentDomain) return
        currentDomain = newDomain
        val urls = n.a(newDomain, null)
        Logger.n(urls)
    }

    private fun checkAndUpdateDomain() {
        BiDomainManager.checkAndUpdate()
    }

    /**
     * The config is read on the listener's thread, and only the push to BiDomainManager moves to
     * ThreadUtils.
     */
    private fun applyDomainConfig() {
        val (domainList, timeoutMs, initConfigJson) = loadDomainConfig(ContextProvider.getApplication())
        ThreadUtils.execute { pushDomainConfig(initConfigJson, domainList, timeoutMs) }
    }

    private fun pushDomainConfig(
        configJson: String,
        domainList: List<String>,
        timeoutMs: Int,
    ) {
        BiDomainManager.recheckIfConfigChanged(configJson, domainList, timeoutMs)
    }

    @JvmStatic
    fun initialize(application: Application, activity: Activity? = null) {
        val (domainList, timeout, initConfigJson) = loadDomainConfig(application)
        val initDomain = BiDomainManager.getInitDomain(application, domainList)
        // Set before BiDomainManager starts, so a later callback with this same domain is skipped
        // by onDomainChanged.
        currentDomain = initDomain

        val config = l(appId, "2010022_1").apply {
            x0(n.a(initDomain, null))
            o0 { input, version -> BiEncryptor.encrypt(input, version) }
            m0(false)
            r0(false)
            p0(false)
            u0(false)
            l0(true)
            n0(false)
            s0(true)
            // Report the SDK's device-register log line for the domain chosen at startup.
            t0 { s, _ ->
                val domainBeforeRegister = initDomain
                // Only the register line for the startup domain matches, because initDomain is
                // captured once. Lines for a domain chosen later are not reported.
                if (s.startsWith("Start to register to uri:$domainBeforeRegister/service/2/device_register")) {
                    // runCatchingOrNull keeps an error from RegisterReporter from escaping the
                    // SDK's log callback.
                    runCatchingOrNull { reportRegisterResponse(s) }
                }
            }
            Logger.l(true)
            q0(false)
        }
        // The callback is registered before Logger.f or Logger.e runs.
        registerSdkCallback()
        try {
            if (activity != null) {
                Logger.f(application, config, activity)
            } else {
                Logger.e(application, config)
            }
        } finally {
            // If Logger init throws, the exception still propagates after this line, and initBiSdk
            // is never reached.
            initDeferred.complete(Unit)
        }
        initBiSdk(domainList, timeout, initConfigJson)
    }

    private fun reportRegisterResponse(raw: String) {
        RegisterReporter().reportRegister(raw)
    }

    fun markInitialized() {
        initialized.set(true)
        Logger.p()
    }

    fun flushCommonFields() {
        setCommonFields()
        Logger.k()
    }

    /**
     * Each country and language field is sent only when it is non-null and non-empty. The
     * first-version code and ac_id are always sent.
     */
    private fun setCommonFields() {
        DataStore2.getConnIpCountry()?.takeIf { it.isNotEmpty() }?.let {
            setUserCommonField("connected_ip_country", it)
        }
        DataStore2.getDiscIpCountry()?.takeIf { it.isNotEmpty() }?.let {
            setUserCommonField("disconnected_ip_country", it)
        }
        DataStore2.userInfoFbCountry.value?.takeIf { it.isNotEmpty() }?.let {
            setUserCommonField("server_country", it)
        }
        DataStore2.systemCountry?.takeIf { it.isNotEmpty() }?.let {
            setUserCommonField("system_country", it)
        }
        DataStore2.systemLanguage?.takeIf { it.isNotEmpty() }?.let {
            setUserCommonField("system_language", it)
        }
        val phoneInfo = PhoneInfoUser
        Logger.o(phoneInfo.getAid(DataStore2.applicationInstance))
        setUserCommonField("vpn_app_first_version_code", DataStore2.getStoredNewUserVersion())
        setUserCommonField("ac_id", phoneInfo.getAid(DataStore2.applicationInstance))
    }

    private fun parseDomainList(obj: JSONObject): List<String> {
        // A missing bi_domain_list gives an empty list, which makes loadDomainConfig fall back to
        // the default domains.
        val array = obj.optJSONArray("bi_domain_list") ?: return emptyList()
        return buildList {
            for (i in 0 until array.length()) {
                val domain = array.optString(i).takeIf { it.isNotBlank() }
                if (domain != null) add(domain)
            }
        }
    }
}
