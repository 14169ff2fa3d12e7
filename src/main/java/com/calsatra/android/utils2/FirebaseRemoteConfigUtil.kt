/*
 * Wraps one lazily created Firebase Remote Config instance and copies its values into the app's
 * stores. setDefaultConfig waits on ConnectStateHolder.disconnectChannel and FirebaseManager, then
 * performSetDefaultConfig merges the defaults and pushes them to Firebase. fetchAndActivate and
 * the real-time listener from setupRealTimeConfig both lead to applyAllConfigs, which writes keys
 * into DataStore2 or a DNS KeyValueStore file and then runs the registered update listeners.
 * Atomic flags block repeated defaults, overlapping fetches and double listener registration, and
 * the defaults and listener flags are reset on failure so a later call can try again.
 */
package com.calsatra.android.utils2

import android.text.TextUtils
import com.galtenor.kxqp.gs.util.KeyValueStore
import com.galtenor.kxqp.util.GlobalConfig
import com.galtenor.kxqp.util.LogUtil
import com.google.android.gms.tasks.Task
import com.google.firebase.remoteconfig.ConfigUpdate
import com.google.firebase.remoteconfig.ConfigUpdateListener
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigException
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.quick.sdk.domain.strategy.api.IRemoteConfigDefaultsProvider
import com.quick.sdk.domain.strategy.v2.EngineSwitch
import com.quick.sdk.domain.strategy.v2.probe.BestIpProbeManager
import com.calsatra.android.adevent.ContextProvider
import com.calsatra.android.extension.runCatchingOrNull
import com.calsatra.android.extension.startsWithPrefix
import com.calsatra.android.startup3.AppDispatchers
import com.calsatra.android.store.DataStore2
import com.calsatra.android.store.EventTracker
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

class FirebaseRemoteConfigUtil {
    companion object {
        /**
         * 30 minutes becomes 1800 seconds, passed as the minimum fetch interval, so Firebase may
         * serve a fetch within that window from its cache.
         */
        private val fetchIntervalSeconds = TimeUnit.MINUTES.toSeconds(30)
        /**
         * Lazy, so Firebase is initialized and the settings are applied only on the first read of
         * remoteConfig; Kotlin's default lazy is synchronized, so concurrent first reads create it
         * once.
         */
        private val remoteConfigLazy = lazy { createRemoteConfig() }
        /**
         * Set by the first setDefaultConfig call and cleared again on either failure path in
         * performSetDefaultConfig, which lets a later call retry.
         */
        private val defaultsSet = AtomicBoolean(false)
        /**
         * True while a fetch started by fetchAndActivate is in flight; notifyFetchResult clears it
         * before calling back.
         */
        val fetching = AtomicBoolean(false)
        /**
         * A LinkedHashMap keeps insertion order, which getCountryLabelMap and countryLabelMap both
         * expose.
         */
        private val countryLabels = linkedMapOf(
            "vpna_cm" to "CM",
            "vpna_cn" to "CN",
            "vpna_fc" to "FC"
        )
        private val listenerRegistered = AtomicBoolean(false)
        /**
         * Copy-on-write lets addConfigUpdateListener run while applyAllConfigs iterates: the loop
         * sees a snapshot and no ConcurrentModificationException is thrown.
         */
        private val updateListeners = CopyOnWriteArrayList<() -> Unit>()

        /**
         * Called back once for each fetch that fetchAndActivate actually starts; a call dropped
         * because a fetch is already running gets neither method.
         */
        interface FetchCallback {
            fun onSuccess()

            fun onError(error: Exception)
        }

        /**
         * FirebaseManager.initialize runs first because getInstance needs the default app to
         * exist; the settings task is not awaited.
         */
        private fun createRemoteConfig(): FirebaseRemoteConfig {
            FirebaseManager.initialize(ContextProvider.context)
            return FirebaseRemoteConfig.getInstance().apply {
                setConfigSettingsAsync(
                    FirebaseRemoteConfigSettings.Builder()
                        .setMinimumFetchIntervalInSeconds(fetchIntervalSeconds)
                        .build()
                )
            }
        }

        private fun getRemoteBoolean(key: String): Boolean {
            return remoteConfig.getBoolean(key)
        }

        private fun getRemoteInt(key: String): Int {
            // Narrowed with toInt, so values outside the Int range wrap, for example 4294967297
            // becomes 1.
            return remoteConfig.getLong(key).toInt()
        }

        private fun getRemoteString(key: String): String {
            return remoteConfig.getString(key)
        }

        private fun ignoreBooleanError(error: Throwable) = Unit
        private fun ignoreIntError(key: String, error: Throwable) = Unit
        private fun ignoreStringError(error: Throwable) = Unit

        private fun isIpAddress(ip: String): Boolean {
            return !TextUtils.isEmpty(ip) && Regex("\\d+\\.\\d+\\.\\d+\\.\\d+").matches(ip)
        }

        private fun getProjectDefaults(): Map<String, Any> {
            return emptyMap()
        }

        /**
         * Failures in the synchronous part are caught below, while a failed setDefaultsAsync is
         * reported later in its completion listener; both paths reset defaultsSet.
         */
        private fun performSetDefaultConfig(provider: IRemoteConfigDefaultsProvider) {
            try {
                if (LogUtil.isLoggingEnabled()) {
                    LogUtil.logDebug("FirebaseRemoteConfigUtil", "v18,1,2023/5/23,performSetDefaultConfig")
                }
                val projectDefaults = getProjectDefaults()
                // A provider failure falls back to an empty map, so the project defaults are still
                // applied.
                val domainDefaults = try {
                    provider.getDefaults()
                } catch (e: Exception) {
                    if (LogUtil.isLoggingEnabled()) {
                        LogUtil.logDebug("FirebaseRemoteConfigUtil", "Domain strategy defaults not available: ${e.message}")
                    }
                    emptyMap()
                }
                // putAll order decides collisions: if both maps hold key k, merged[k] is the
                // domain value because it is put last.
                val merged = linkedMapOf<String, Any>().apply {
                    putAll(projectDefaults)
                    putAll(domainDefaults)
                }
                if (LogUtil.isLoggingEnabled()) {
                    LogUtil.logDebug(
                        "FirebaseRemoteConfigUtil",
                        "Merged defaults: project=${projectDefaults.size}, domain=${domainDefaults.size}, total=${merged.size}"
                    )
                }
                val cfg = remoteConfig
                cfg.setDefaultsAsync(merged).addOnCompleteListener { task ->
                    if (task.isSuccessful) {
                        if (LogUtil.isLoggingEnabled()) {
                            LogUtil.logDebug("FirebaseRemoteConfigUtil", "Default config set successfully")
                        }
                        // Runs after the defaults are in place, so getString in
                        // applyDomainStrategyProbe sees default values even before any fetch has
                        // completed.
                        AppDispatchers.appScope.launch {
                            ConnectStateHolder.disconnectChannel.await()
                            applyDomainStrategyProbe()
                            EngineSwitch.refreshConfigs()
                        }
                    } else {
                        LogUtil.logError("FirebaseRemoteConfigUtil", "Failed to set default config: ${task.exception}")
                        defaultsSet.set(false)
                    }
                }
            } catch (e: Exception) {
                LogUtil.logError("FirebaseRemoteConfigUtil", "Failed to set default config: ${e.message}")
                defaultsSet.set(false)
            }
        }

        fun setDefaultConfig(provider: IRemoteConfigDefaultsProvider, delayMs: Long = 0) {
            // getAndSet lets exactly one caller through, including among concurrent callers; every
            // later call returns here until a failure clears the flag.
            if (defaultsSet.getAndSet(true)) {
                if (LogUtil.isLoggingEnabled()) {
                    LogUtil.logDebug("FirebaseRemoteConfigUtil", "Default config already set, skipping")
                }
                return
            }

            if (LogUtil.isLoggingEnabled()) {
                LogUtil.logDebug("FirebaseRemoteConfigUtil", "setDefaultConfig with delay: ${delayMs}ms")
            }

            // Suspends on disconnectChannel.await and FirebaseManager.awaitInitialized before
            // anything touches remoteConfig.
            AppDispatchers.appScope.launch {
                ConnectStateHolder.disconnectChannel.await()
                FirebaseManager.awaitInitialized(ContextProvider.context, false)
                performSetDefaultConfig(provider)
            }
        }

        /**
         * Listeners are never removed, and a duplicate add makes that listener run once per copy
         * on every applyAllConfigs.
         */
        fun addConfigUpdateListener(listener: () -> Unit) {
            updateListeners.add(listener)
        }

        /** 拉取远程广告 CDN 域名 */
        private fun applyAdAwsCdn() {
            val json = getString("vpna_s_ad_aws_cdn")
            // Saves only a non-empty value that differs from the stored one, so an empty remote
            // value keeps the last saved domain.
            if (json != DataStore2.getDefaultConfigG().value && !TextUtils.isEmpty(json)){
                DataStore2.getDefaultConfigG().saveValue(json)
            }
        }

        private fun applyAllConfigs() {
            // Marks the config as loaded before any of the individual apply steps run.
            DataStore2.setConfigLoaded(true)
            applyDirectIp()
            applyRuCdnConfig()
            applyRuDirectIp()
            applyTmCdnConfig()
            applyTmDirectIp()
            applyApiAwsCdnCheap()
            applyAdAwsCdn()
            applyDnsConfig()
            applyDomainStrategyProbe()
            applyCdnFlags()
            applyBiDomainConfig()
            applyBakeDomainConfig()
            // Listeners run last, so they see every store already updated by the steps above.
            updateListeners.forEach { listener ->
                try {
                    // Each listener is isolated: an Exception from one is logged and the rest
                    // still run.
                    listener.invoke()
                } catch (e: Exception) {
                    LogUtil.logError("FirebaseRemoteConfigUtil", "configUpdateListener error: ${e.message}")
                }
            }
        }

        private fun applyDomainStrategyProbe() {
            val probeJson = getString("domain_strategy_ip_probe_config")
            runCatchingOrNull {
                if (probeJson.isNotEmpty()){
                    BestIpProbeManager.inflateConfig(probeJson)
                }
            }
        }

        private fun applyBakeDomainConfig() {
            val json = getString("vpna_bake_domain_config")
            // runCatchingOrNull wraps inflateConfig and the other apply steps, so a bad value in
            // one key does not stop the steps after it in applyAllConfigs.
            runCatchingOrNull {
                if (json.isNotEmpty()) {
                    try {
                        val jsonObject = JSONObject(json)
                        val version = jsonObject.optInt("version")
                        val kv = KeyValueStore.getInstance(DataStore2.applicationInstance, StorageFile.DNS.fileName)
                        val oldVersion = kv.getInt("mmkv_bake_domain_version", 0)
                        // Versioned: with a stored version of 3, a remote version of 3 writes
                        // nothing and 4 writes the entries and stores 4. A missing version reads
                        // as 0, which never beats the stored default of 0.
                        if (version > oldVersion) {
                            val mapList = jsonObject.opt("map")
                            if (mapList is JSONArray) {
                                val size = mapList.length()
                                for (i in 0 until size) {
                                    // Elements of map that are not objects are skipped.
                                    val item = mapList.optJSONObject(i) ?: continue
                                    val flag = item.optInt("flag", 0)
                                    // Each key other than flag that has a non-empty value is
                                    // stored. For example, {"flag":1,"x":"y"} writes
                                    // mmkv_bake_domain_x = y and sets persistent flags for api.x
                                    // and ad.x; any other flag removes those two flags.
                                    for (key in item.keys()) {
                                        if (key != "flag") {
                                            val value = item.optString(key)
                                            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                                                val mixedKey = key
                                                kv.putString("mmkv_bake_domain_" + mixedKey, value)
                                                val apiKey = "api.$mixedKey"
                                                val adKey = "ad.$mixedKey"
                                                if (flag == 1) {
                                                    kv.putBoolean("mmkv_bake_domain_persistent_flag_" + apiKey, true)
                                                    kv.putBoolean("mmkv_bake_domain_persistent_flag_" + adKey, true)
                                                } else {
                                                    kv.remove("mmkv_bake_domain_persistent_flag_" + apiKey)
                                                    kv.remove("mmkv_bake_domain_persistent_flag_" + adKey)
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            // Stored after the entries, even when map is missing or is not an
                            // array; an exception part way through leaves the entries written so
                            // far in place but the old version stored.
                            kv.putInt("mmkv_bake_domain_version", version)
                        }
                    } catch (e: Exception) {
                        // Malformed config is ignored
                    }
                }
            }
        }

        private fun applyBiDomainConfig() {
            val json = getString("bi_domain_config")
            // An empty value fails endsWith("}"), so the stored config is left as it was.
            if (json.startsWithPrefix("{") && json.endsWith("}")) {
                DataStore2.biDomainConfig.updateValue(json)
            }
        }

        private fun applyDnsConfig() {
            val json = getString("domain_strategy_json_dns")
            runCatchingOrNull {
                applyJsonDns(json)
            }
        }

        private fun applyJsonDns(json: String) {
            if (TextUtils.isEmpty(json)) return
            val dnsJson = JSONObject(json)
            val kv = KeyValueStore.getInstance(DataStore2.applicationInstance, StorageFile.DNS.fileName)
            val aliDefaults = dnsJson.optJSONObject("default")
            if (aliDefaults != null) {
                for (key in aliDefaults.keys()) {
                    val ip = aliDefaults.optString(key)
                    if (isIpAddress(ip)) {
                        kv.putString("mmkv_dns_prefix_default_" + key, ip)
                    }
                }
            }
            val countries = dnsJson.optJSONObject("countries")
            if (countries != null) {
                for (country in countries.keys()) {
                    val countryConfig = countries.optJSONObject(country) ?: continue
                    for (key in countryConfig.keys()) {
                        val ip = countryConfig.optString(key)
                        if (isIpAddress(ip)) {
                            kv.putString("mmkv_dns_prefix_" + country + "_" + key, ip)
                        }
                    }
                }
            }
            // Written after the entries; a missing version is stored as 1.
            val version = dnsJson.optInt("version", 1)
            kv.putInt("mmkv_dns_version", version)
        }

        private fun applyRuDirectIp() {
            val ip = getString("vpna_s_ru_direct_ip")
            // Same rule as applyDirectIp: the value must be non-empty, new and four digit groups.
            if (ip != DataStore2.getDefaultConfigF().value && !TextUtils.isEmpty(ip) && Regex("\\d+\\.\\d+\\.\\d+\\.\\d+").matches(ip)) {
                DataStore2.getDefaultConfigF().saveValue(ip)
            }
        }

        private fun applyCdnFlags() {
            // Unlike the string keys, these flags are written on every apply, so a false remote
            // value replaces a stored true.
            val cdnStatis = getBoolean("vpna_b_enable_cdn_for_statis")
            DataStore2.setCdnForStatisEnabled(cdnStatis)
            val cdnApiFiltered = getBoolean("vpna_b_enable_cdn_api_for_filtered")
            DataStore2.setCdnApiEnabledForFiltered(cdnApiFiltered)
        }

        private fun applyTmDirectIp() {
            val ip = getString("vpna_s_tm_direct_ip")
            if (ip != DataStore2.getDefaultConfigB().value && !TextUtils.isEmpty(ip) && Regex("\\d+\\.\\d+\\.\\d+\\.\\d+").matches(ip)) {
                DataStore2.getDefaultConfigB().saveValue(ip)
            }
        }

        private fun applyApiAwsCdnCheap() {
            val cheap = getString("vpna_s_api_aws_cdn_cheap")
            // The cheap and normal values are checked separately, so one can update while the
            // other keeps its stored value.
            if (cheap != DataStore2.getCdnDomainConfig().value && !TextUtils.isEmpty(cheap)){
                DataStore2.getCdnDomainConfig().saveValue(cheap)
            }
            val normal = getString("vpna_s_api_aws_cdn")
            if (normal != DataStore2.getApiCountryConfig().value && !TextUtils.isEmpty(normal)){
                DataStore2.getApiCountryConfig().saveValue(normal)
            }
        }

        private fun applyRuCdnConfig() {
            val cheap = getString("vpna_s_api_aws_cdn_ru_cheap")
            if (cheap != DataStore2.getRuApiCheapConfig().value && !TextUtils.isEmpty(cheap)){
                DataStore2.getRuApiCheapConfig().saveValue(cheap)
            }
            val normal = getString("vpna_s_api_aws_cdn_ru")
            if (normal != DataStore2.getApiDomainConfig().value && !TextUtils.isEmpty(normal)){
                DataStore2.getApiDomainConfig().saveValue(normal)
            }
        }

        private fun applyTmCdnConfig() {
            val tm = getString("vpna_s_api_aws_cdn_tm")
            if (tm != DataStore2.getTmApiConfig().value && !TextUtils.isEmpty(tm)){
                DataStore2.getTmApiConfig().saveValue(tm)
            }
        }

        private fun applyDirectIp() {
            val ip = getString("vpna_s_direct_ip")
            if (ip != DataStore2.directIp.value && !TextUtils.isEmpty(ip) && Regex("\\d+\\.\\d+\\.\\d+\\.\\d+").matches(ip)) {
                DataStore2.directIp.saveValue(ip)
            }
        }

        /**
         * fetching is cleared first so a callback can start a new fetch. Success depends only on
         * task.isSuccessful; the Boolean result, which Firebase sets to false when the fetched
         * values were already active, is not read. onSuccess runs after the Main-thread block
         * returns.
         */
        private fun notifyFetchResult(callback: FetchCallback, task: Task<Boolean>) {
            AppDispatchers.appScope.launch {
                fetching.set(false)
                if (!task.isSuccessful) {
                    // A failed task with no exception still reaches onError, with a generic
                    // Exception.
                    callback.onError(task.exception ?: Exception("Unknown error"))
                    return@launch
                }
                // applyAllConfigs, the EngineSwitch refresh and the device attribute run on the
                // main thread in this path.
                withContext(Dispatchers.Main) {
                    applyAllConfigs()
                    try {
                        EngineSwitch.refreshConfigs()
                    } catch (e: Exception) {
                        LogUtil.logError("FirebaseRemoteConfigUtil", "Failed to refresh EngineSwitch configs: $e")
                    }
                    val application = DataStore2.applicationInstance
                    // The summary is reported only when the application instance implements
                    // EventTracker.
                    if (application is EventTracker) {
                        application.setDeviceAttributes(
                            hashMapOf<String, Any>("ab_group_firebase" to GlobalConfig.buildConfigSummary(DataStore2.applicationInstance))
                        )
                    }
                }
                callback.onSuccess()
            }
        }

        fun fetchAndActivate(callback: FetchCallback) {
            // compareAndSet drops a call while another fetch is in flight, with no callback to the
            // caller.
            if (!fetching.compareAndSet(false, true)) return
            remoteConfig.fetchAndActivate()
                .addOnCompleteListener { task ->
                    notifyFetchResult(callback, task)
                }
        }

        fun getRemoteConfig(): FirebaseRemoteConfig = remoteConfig

        fun getRemoteConfigString(key: String): String = getString(key)

        /** A copy of the experiment keys and their labels, in insertion order. */
        fun getCountryLabelMap(): MutableMap<String, String> = LinkedHashMap(countryLabels)

        fun getString(key: String): String {
            // The typed getters fall back to "", 0 or false when the guarded lookup yields null,
            // so callers never see an exception from remoteConfig.
            val value = runCatchingOrNull(onError = { ignoreStringError(it) }) {
                getRemoteString(key)
            }
            return value ?: ""
        }

        fun getInt(key: String): Int {
            return runCatchingOrNull(onError = { ignoreIntError(key, it) }) {
                getRemoteInt(key)
            } ?: 0
        }

        fun getBoolean(key: String): Boolean {
            return runCatchingOrNull(onError = { ignoreBooleanError(it) }) {
                getRemoteBoolean(key)
            } ?: false
        }

        fun setupRealTimeConfig() {
            // Registers at most once; the catch below clears the flag so a failed registration can
            // be retried.
            if (listenerRegistered.getAndSet(true)) return

            try {
                remoteConfig.addOnConfigUpdateListener(object : ConfigUpdateListener {
                    override fun onUpdate(configUpdate: ConfigUpdate) {
                        // Real-time updates arrive fetched but not activated, and getters see them
                        // only after activate() completes.
                        remoteConfig.activate()
                            .addOnCompleteListener { task ->
                                if (task.isSuccessful) {
                                    // In this path the apply steps run on appScope, not on
                                    // Dispatchers.Main as in notifyFetchResult.
                                    AppDispatchers.appScope.launch {
                                        applyAllConfigs()
                                        try {
                                            EngineSwitch.refreshConfigs()
                                        } catch (e: Exception) {
                                            LogUtil.logError(
                                                "FirebaseRemoteConfigUtil",
                                                "Failed to refresh EngineSwitch configs: $e"
                                            )
                                        }
                                        val application = DataStore2.applicationInstance
                                        if (application is EventTracker) {
                                            application.setDeviceAttributes(
                                                hashMapOf<String, Any>(
                                                    "ab_group_firebase" to
                                                        GlobalConfig.buildConfigSummary(DataStore2.applicationInstance)
                                                )
                                            )
                                        }
                                    }
                                } else {
                                    LogUtil.logError(
                                        "FirebaseRemoteConfigUtil",
                                        "Failed to activate real-time config: ${task.exception}"
                                    )
                                }
                            }
                    }

                    override fun onError(error: FirebaseRemoteConfigException) {
                        LogUtil.logError(
                            "FirebaseRemoteConfigUtil",
                            "Real-time config listener error: ${error.message}"
                        )
                    }
                })
            } catch (e: Exception) {
                LogUtil.logError(
                    "FirebaseRemoteConfigUtil",
                    "Failed to setup real-time config listener: ${e.message}"
                )
                listenerRegistered.set(false)
            }
        }

        /**
         * Renamed on the JVM because the property getter would otherwise clash with the
         * getRemoteConfig() function above.
         */
        @get:JvmName("remoteConfigValue")
        val remoteConfig: FirebaseRemoteConfig
            get() = remoteConfigLazy.value

        /**
         * Returns the live map, not a copy like getCountryLabelMap, so changes to it alter the
         * labels everywhere.
         */
        val countryLabelMap: LinkedHashMap<String, String>
            get() = countryLabels
    }
}
