/*
 * Resolves hostnames for OkHttp by walking a chain of resolvers: the wrapped default Dns, plain
 * dnsjava A queries to one Google and one Cloudflare server, and a DNS-over-HTTPS JSON query. It
 * stops at the first that returns an answer without 127.0.0.1. lookup first honours a pinned IP
 * from DnsContextHolder when its target host matches. It then starts the chain at the resolver
 * that last worked for the host, and finally asks EngineSwitch's DNS config for an IP before
 * throwing UnknownHostException. singleLookup puts a per-resolver in-memory address cache in front
 * of each resolver; the per-host resolver choice and the DNS-over-HTTPS failure counter and
 * cooldown live in optional key-value storage, read once in init and written back from coroutines
 * on the given scope.
 */
package com.quick.sdk.domain.strategy.v2.dns

import com.calsatra.android.endpoints.ServerAddress
import com.quick.sdk.domain.strategy.api.AppContextProvider
import com.quick.sdk.domain.strategy.api.IKeyValueStorage
import com.quick.sdk.domain.strategy.api.ILogger
import com.quick.sdk.domain.strategy.api.KeyValueStorageProvider
import com.quick.sdk.domain.strategy.api.LoggerProvider
import com.quick.sdk.domain.strategy.v2.EngineSwitch
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import okhttp3.Dns
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.xbill.DNS.ARecord
import org.xbill.DNS.Lookup
import org.xbill.DNS.Resolver
import org.xbill.DNS.SimpleResolver
import org.xbill.DNS.Type
import java.net.InetAddress
import java.net.UnknownHostException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

/**
 * storageFileName only suffixes the persisted DNS-over-HTTPS state keys, so instances with
 * different names keep separate failure counters, while the per-host resolver keys and
 * DNS-over-HTTPS address keys are shared by all instances on the same storage.
 */
class CustomDns(
    private val defaultDns: Dns,

    private val coroutineScope: CoroutineScope,
    private val storageFileName: String
) : Dns {
    /**
     * Both are getters, so the providers are re-read on every access; when storage is null every
     * persistence step below is skipped.
     */
    private inline val logger: ILogger get() = LoggerProvider.logger
    private inline val storage: IKeyValueStorage? get() = KeyValueStorageProvider.getStorage()

    /**
     * Fire-and-forget: the caller does not wait, so storage writes and background refreshes run
     * off the resolving thread and their outcome shows only in logs.
     */
    private fun launchInScope(block: suspend () -> Unit) {
        coroutineScope.launch{
            block()
        }
    }

    /**
     * Used only for DNS-over-HTTPS queries; it is built without a custom Dns, so OkHttp resolves
     * the query host with its system default rather than through this class.
     */
    private val okHttpClient = OkHttpClient.Builder()
        .connectTimeout(2, TimeUnit.SECONDS)
        .readTimeout(3, TimeUnit.SECONDS)
        .build()


    /**
     * Consecutive DNS-over-HTTPS failures; incremented under synchronized(this) in lookup, reset
     * to 0 on a success, restored from storage in init.
     */
    @Volatile
    private var dnsOverHttpsFailCount = 0
    /**
     * Epoch millis before which lookup skips DNS_OVER_HTTPS; 0 means no cooldown.
     */
    @Volatile
    private var dnsOverHttpsCooldownUntil = 0L
    /**
     * How long a remembered per-host resolver stays usable as lookup's starting point: 3 days =
     * 259,200,000 ms.
     */
    private val HOST_CACHE_EXPIRE = TimeUnit.DAYS.toMillis(3)

    /**
     * Hostname to the resolver that last succeeded for it and when that choice was recorded;
     * filled from storage in init and updated in lookup.
     */
    private val hostnameResolverCache = ConcurrentHashMap<String, HostResolverCacheEntry>()


    /**
     * Defaults are 0 and 0L, so a cooldown set before a restart still applies until its deadline
     * passes.
     */
    private fun loadDnsOverHttpsStateFromStorage() {
        val sp = storage

        sp?.let {
            dnsOverHttpsFailCount = it.getInt("dns_over_https_fail_count_" + storageFileName, 0)
            dnsOverHttpsCooldownUntil = it.getLong("dns_over_https_cooldown_until_" + storageFileName, 0L)
            if (logger.isSensitiveLogOn()) logger.d(TAG, "[storage] load DNS_OVER_HTTPS state: failCount=$dnsOverHttpsFailCount, cooldownUntil=$dnsOverHttpsCooldownUntil")
        }
    }

    /**
     * Each stored value is JSON with resolverType (a ResolverType name) and updateTime, the shape
     * written by saveHostnameResolverCacheEntryToStorage.
     */
    private fun loadHostnameResolverCacheFromStorage() {
        val sp = storage

        sp?.let {
            try {
                // 获取所有以 "dns_hostname_resolver_cache_" 开头的key
                val cacheKeys = it.getKeysWithPrefix("dns_hostname_resolver_cache_")

                for (key in cacheKeys) {
                    // 提取出真正的 hostname
                    val hostname = key.removePrefix("dns_hostname_resolver_cache_")

                    val jsonString = it.getString(key, null)
                    if (jsonString != null) {
                        val jsonObject = JSONObject(jsonString)
                        val resolverTypeStr = jsonObject.getString("resolverType")
                        // valueOf throws for a name that is not a ResolverType, which lands in the
                        // catch below.
                        val resolverType = ResolverType.valueOf(resolverTypeStr)
                        val updateTime = jsonObject.getLong("updateTime")

                        hostnameResolverCache[hostname] = HostResolverCacheEntry(resolverType, updateTime)
                        if (logger.isSensitiveLogOn()) logger.d(TAG, "[storage] load cache: $hostname -> $resolverType, updateTime=$updateTime")
                    }
                }
            } catch (e: Exception) {
                if (logger.isSensitiveLogOn()) logger.d(TAG, "[storage] load cache error: ${e.message}")
            }
        }
    }

    /**
     * Tries each server in order and returns the first non-empty A-record list; a server that
     * throws or yields no A records is skipped. When none succeed it throws with the last
     * exception message, which stays null if servers only returned empty lists.
     */
    private fun lookupBySimpleResolver(
        hostname: String,
        timeout: Long,
        dnsName: String,
        dnsServers: List<String>
    ): List<InetAddress> {
        var lastError: String? = null

        for (dnsServer in dnsServers) {
            try {
                if (logger.isSensitiveLogOn()) logger.d(TAG, "[lookupBySimpleResolver] $hostname via $dnsName/$dnsServer")
                // Type.A limits answers to IPv4, so a host with only AAAA records never succeeds
                // through this path.
                val query = Lookup(hostname, Type.A)
                val resolver: Resolver = SimpleResolver(ServerAddress.dnsServer(dnsServer))
                // setTimeout takes seconds, so the millisecond argument is divided: 2000L becomes
                // 2.
                resolver.setTimeout((timeout / 1000).toInt())
                query.setResolver(resolver)

                // Lookup.run returns null on failure; turning that into an exception routes it to
                // the catch so the next server is tried.
                val answers = query.run() ?: throw UnknownHostException("Unable to resolve host $hostname, dns,$dnsName,$dnsServer")

                val list = mutableListOf<InetAddress>()
                for (answer in answers) {
                    if (answer is ARecord) {
                        val ia = answer.address
                        list.add(ia)
                    }
                }

                if (list.isNotEmpty()) {
                    if (logger.isSensitiveLogOn()) logger.d(TAG, "[lookupBySimpleResolver] $hostname via $dnsName/$dnsServer success: ${list.map { it.hostAddress }}")
                    return list
                } else {
                    continue
                }
            } catch (e: Exception) {
                lastError = e.message
                if (logger.isSensitiveLogOn()) logger.d(TAG, "[lookupBySimpleResolver] $hostname via $dnsName/$dnsServer fail: $lastError")
                continue
            }
        }

        if (logger.isSensitiveLogOn()) logger.d(TAG, "[lookupBySimpleResolver] $hostname all $dnsName servers failed: $lastError")
        throw UnknownHostException("Unable to resolve host $hostname, dns,$dnsName, all servers failed: $lastError")
    }

    /**
     * Exceptions from the injected Dns propagate through singleLookup to lookup's per-resolver
     * catch.
     */
    private fun lookupDefaultDns(hostname: String): List<InetAddress> {
        if (logger.isSensitiveLogOn()) logger.d(TAG, "[lookupDefaultDns] $hostname")
        return defaultDns.lookup(hostname)
    }



    /**
     * Keeps a persisted comma-joined address list plus its write time, valid for the
     * DNS_OVER_HTTPS duration of 15 minutes. A fresh entry is returned at once while a background
     * refresh runs; a missing, empty or stale entry leads to a synchronous request whose result is
     * stored. Without storage every call goes to the network.
     */
    private fun lookupDnsOverHttps(hostname: String): List<InetAddress> {
        if (logger.isSensitiveLogOn()) logger.d(TAG, "[lookupDnsOverHttps] $hostname")
        // 优先检查缓存
        val cacheKey = "dns_over_https_cache_" + hostname
        val cacheTimeKey = cacheKey + "_time"
        val sp = storage

        if (sp != null) {
            val jsonString = sp.getString(cacheKey, null)
            // A missing time defaults to 0, making the age equal to the current epoch time, so the
            // entry counts as stale.
            val cacheTime = sp.getLong(cacheTimeKey, 0)
            if (jsonString != null && jsonString.isNotEmpty()) {
                val cacheAge = System.currentTimeMillis() - cacheTime
                // The !! holds because CACHE_DURATIONS has an entry for every ResolverType.
                val CACHE_DURATION = CACHE_DURATIONS[ResolverType.DNS_OVER_HTTPS]!!
                if (cacheAge < CACHE_DURATION) {
                    // 直接使用缓存结果
                    val hosts = jsonString.split(",")
                    // The stored strings are data fields of A answers, dotted IPv4 literals, which
                    // getByName parses without a network lookup.
                    val result = hosts.map { InetAddress.getByName(it) }
                    if (logger.isSensitiveLogOn()) logger.d(TAG, "[lookupDnsOverHttps] $hostname cache hit: ${result.map { it.hostAddress }}")
                    // 后台异步刷新缓存
                    launchInScope {
                        try {
                            val freshHosts = requestDnsOverHttps(hostname)
                            if (freshHosts.isNotEmpty()) {
                                val newValue = freshHosts.joinToString(",")
                                // An unchanged list leaves the timestamp alone: written at T and
                                // refreshed unchanged at T+5 min, the entry still expires at T+15
                                // min and the next call after that goes synchronous.
                                if (newValue != jsonString) {
                                    sp.putString(cacheKey, newValue)
                                    sp.putLong(cacheTimeKey, System.currentTimeMillis())
                                    if (logger.isSensitiveLogOn()) logger.d(TAG, "[lookupDnsOverHttps] $hostname async cache update success: $newValue")
                                }
                            }
                        } catch (e: Exception) {
                            if (logger.isSensitiveLogOn()) logger.d(TAG, "[lookupDnsOverHttps] $hostname async cache update failed: ${e.message}")
                        }
                    }
                    return result
                }
            }
        }
        // 没有缓存或缓存过期，同步请求
        val hosts = requestDnsOverHttps(hostname)
        // requestDnsOverHttps throws on failure, so only successful results reach the write below.
        val result = hosts.map { InetAddress.getByName(it) }
        if (sp != null) {
            sp.putString(cacheKey, hosts.joinToString(","))
            sp.putLong(cacheTimeKey, System.currentTimeMillis())
        }
        if (logger.isSensitiveLogOn()) logger.d(TAG, "[lookupDnsOverHttps] $hostname success: ${result.map { it.hostAddress }}")
        return result
    }
    /**
     * Asks the DNS JSON API for A records and returns their data strings in answer order. It
     * throws UnknownHostException on a non-2xx code, a null body, a nonzero Status or no type-1
     * answers; a body without an Answer array makes getJSONArray throw JSONException instead.
     */
    private fun requestDnsOverHttps(hostname: String): List<String> {
        val dnsOverHttpsUrl = ServerAddress.url("https://cloudflare-dns.com/dns-query?name=$hostname&type=A")

        val request = Request.Builder()
            .url(dnsOverHttpsUrl)
            .header("accept", "application/dns-json")
            .build()

        // execute blocks the current thread until a response arrives or the 2 s connect / 3 s read
        // timeouts fire.
        val response = okHttpClient.newCall(request).execute()

        if (!response.isSuccessful) {
            response.close()
            if (logger.isSensitiveLogOn()) logger.d(TAG, "[requestDnsOverHttps] $hostname fail: code=${response.code}")
            throw UnknownHostException("DNS-over-HTTPS request failed with code: ${response.code}")
        }

        val jsonResponse = response.body?.string() ?: throw UnknownHostException("Empty response")
        val jsonObject = JSONObject(jsonResponse)

        // Status is the DNS response code: 0 is NOERROR, any other value, such as 3 for NXDOMAIN,
        // is a failure.
        if (jsonObject.getInt("Status") != 0) {
            if (logger.isSensitiveLogOn()) logger.d(TAG, "[requestDnsOverHttps] $hostname fail: status=${jsonObject.getInt("Status")}")
            throw UnknownHostException("DNS-over-HTTPS returned error status: ${jsonObject.getInt("Status")}")
        }

        val answerArray = jsonObject.getJSONArray("Answer")
        val addresses = mutableListOf<String>()

        // Other answer types, such as CNAME entries (type 5), are skipped.
        for (i in 0 until answerArray.length()) {
            val answer = answerArray.getJSONObject(i)
            if (answer.getInt("type") == 1) { // A record
                val address = answer.getString("data")
                addresses.add(address)
            }
        }

        if (addresses.isEmpty()) {
            if (logger.isSensitiveLogOn()) logger.d(TAG, "[requestDnsOverHttps] $hostname no A records")
            throw UnknownHostException("No A records found for host: $hostname")
        }

        return addresses
    }

    /**
     * Writes under the same keys that loadDnsOverHttpsStateFromStorage reads; since it runs in a
     * launched coroutine it saves whatever the volatile fields hold when it executes.
     */
    private fun saveDnsOverHttpsStateToStorage() {
        val sp = storage

        sp?.let {
            it.putInt("dns_over_https_fail_count_" + storageFileName, dnsOverHttpsFailCount)
            it.putLong("dns_over_https_cooldown_until_" + storageFileName, dnsOverHttpsCooldownUntil)
            if (logger.isSensitiveLogOn()) logger.d(TAG, "[storage] save DNS_OVER_HTTPS state: failCount=$dnsOverHttpsFailCount, cooldownUntil=$dnsOverHttpsCooldownUntil")
        }
    }

    /**
     * The storage reference is captured before launching, so a null provider skips the write
     * entirely.
     */
    private fun saveHostnameResolverCacheEntryToStorage(hostname: String, entry: HostResolverCacheEntry) {
        val sp = storage ?: return
        launchInScope {
            try {
                val jsonObject = JSONObject().apply {
                    put("resolverType", entry.resolverType.name)
                    put("updateTime", entry.updateTime)
                }

                sp.putString("dns_hostname_resolver_cache_" + hostname, jsonObject.toString())
                if (logger.isSensitiveLogOn()) logger.d(TAG, "[storage] save cache: $hostname -> ${entry.resolverType}, updateTime=${entry.updateTime}")
            } catch (e: Exception) {
                if (logger.isSensitiveLogOn()) logger.d(TAG, "[storage] save cache error: $hostname, ${e.message}")
            }
        }
    }

    /**
     * Declaration order matches resolverOrder; init iterates values() to create one address cache
     * per type.
     */
    private enum class ResolverType {
        DEFAULT,
        GOOGLE,
        CLOUDFLARE,
        DNS_OVER_HTTPS
    }

    /**
     * resolverType is where the next lookup of the host starts; updateTime is compared against
     * HOST_CACHE_EXPIRE.
     */
    private data class HostResolverCacheEntry(val resolverType: ResolverType, var updateTime: Long)

    /**
     * expireTime is absolute epoch millis, set in singleLookup as now plus that resolver's
     * CACHE_DURATIONS value.
     */
    private data class DnsCacheEntry(
        val addresses: List<InetAddress>,
        val expireTime: Long
    )

    /**
     * lookup walks this from a start index to the end and never wraps, so resolvers before the
     * start are not retried in that call.
     */
    private val resolverOrder = listOf(
        ResolverType.DEFAULT,
        ResolverType.GOOGLE,
        ResolverType.CLOUDFLARE,
        ResolverType.DNS_OVER_HTTPS
    )

    /**
     * Keyed by resolver then hostname, so one host can hold independent entries under several
     * resolvers.
     */
    private val dnsCaches = ConcurrentHashMap<ResolverType, ConcurrentHashMap<String, DnsCacheEntry>>()

    /**
     * Lifetimes of singleLookup entries: 300,000, 600,000, 600,000 and 900,000 ms. The
     * DNS_OVER_HTTPS value also bounds the persisted cache in lookupDnsOverHttps.
     */
    private val CACHE_DURATIONS = mapOf(
        ResolverType.DEFAULT to TimeUnit.MINUTES.toMillis(5),
        ResolverType.GOOGLE to TimeUnit.MINUTES.toMillis(10),
        ResolverType.CLOUDFLARE to TimeUnit.MINUTES.toMillis(10),
        ResolverType.DNS_OVER_HTTPS to TimeUnit.MINUTES.toMillis(15)
    )

    /**
     * The counter is not cleared when a cooldown ends: failures at T1, T2 and T3 set a cooldown
     * until T3 + 600,000 ms, and the first failure after it makes the count 4 and starts another
     * full cooldown, until a success resets it.
     */
    private val DNS_OVER_HTTPS_FAIL_THRESHOLD = 3
    private val DNS_OVER_HTTPS_COOLDOWN = TimeUnit.MINUTES.toMillis(10)

    /**
     * Creating every per-resolver map up front makes the cache?.get and cache?.put calls in
     * singleLookup always reach a map; storage is read synchronously on the constructing thread.
     */
    init {
        for (resolverType in ResolverType.values()) {
            dnsCaches[resolverType] = ConcurrentHashMap()
        }

        if (logger.isSensitiveLogOn()) logger.d(TAG, "[init] loadHostnameResolverCacheFromStorage start")
        loadHostnameResolverCacheFromStorage()
        loadDnsOverHttpsStateFromStorage()
        if (logger.isSensitiveLogOn()) logger.d(TAG, "[init] loadHostnameResolverCacheFromStorage done, cache size: ${hostnameResolverCache.size}")

        if (storage == null) {
            // Logged regardless of the sensitive-log switch.
            logger.d(TAG, "KeyValueStorage not provided, DNS cache persistence disabled")
        }
    }

    private fun singleLookup(hostname: String, resolverType: ResolverType): List<InetAddress> {
        if (logger.isSensitiveLogOn()) logger.d(TAG, "[singleLookup] $hostname use $resolverType")
        // 特殊处理 cloudflare-dns.com，避免递归调用
        if (resolverType == ResolverType.CLOUDFLARE) {
            if (hostname.equals("cloudflare-dns.com", ignoreCase = true)) {
                if (logger.isSensitiveLogOn()) logger.d(TAG, "[singleLookup] skip CLOUDFLARE for cloudflare-dns.com to avoid recursion")
                throw UnknownHostException("Skip CLOUDFLARE for cloudflare-dns.com to avoid recursion")
            }
        }
        // 检查缓存
        val cache = dnsCaches[resolverType]
        val cached = cache?.get(hostname)
        val now = System.currentTimeMillis()
        if (cached != null && now < cached.expireTime) {
            if (logger.isSensitiveLogOn()) logger.d(TAG, "[singleLookup] $hostname $resolverType cache hit: ${cached.addresses.map { it.hostAddress }}")
            val addresses = cached.addresses
            // 检查缓存内容是否包含127.0.0.1
            if (addresses.any { it.hostAddress == "127.0.0.1" }) {
                if (logger.isSensitiveLogOn()) logger.d(TAG, "[singleLookup] $hostname $resolverType cache invalid: contains 127.0.0.1")
                // After the removal, control falls through to a fresh resolve below instead of
                // returning.
                cache?.remove(hostname)
            } else {
                // 如果缓存有效，直接返回
                return cached.addresses
            }
        } else if (cached != null) {
            cache?.remove(hostname)
            if (logger.isSensitiveLogOn()) logger.d(TAG, "[singleLookup] $hostname $resolverType cache expired")
        }

        // 单次解析
        val result = when (resolverType) {
            ResolverType.DEFAULT -> lookupDefaultDns(hostname)
            // Each of these types has a single server, so one failure exhausts it.
            ResolverType.GOOGLE -> lookupBySimpleResolver(hostname, 2000L, "Google", listOf("8.8.8.8"))
            ResolverType.CLOUDFLARE -> lookupBySimpleResolver(hostname, 2000L, "Cloudflare", listOf("1.1.1.1"))
            ResolverType.DNS_OVER_HTTPS -> lookupDnsOverHttps(hostname)
        }

        // 检查解析结果是否包含127.0.0.1
        if (result.isNotEmpty()) {
            for (address in result) {
                if (address.hostAddress == "127.0.0.1") {
                    if (logger.isSensitiveLogOn()) logger.d(TAG, "[singleLookup] $hostname $resolverType invalid: contains 127.0.0.1")
                    throw UnknownHostException("解析结果包含127.0.0.1, 视为无效: $hostname, $resolverType")
                }
            }
        }

        // 更新缓存
        val expireTime = System.currentTimeMillis() + (CACHE_DURATIONS[resolverType] ?: TimeUnit.MINUTES.toMillis(5))
        // Example: a GOOGLE answer obtained at time T expires at T + 600,000 ms.
        cache?.put(hostname, DnsCacheEntry(result, expireTime))
        if (logger.isSensitiveLogOn()) logger.d(TAG, "[singleLookup] $hostname $resolverType cache set: ${result.map { it.hostAddress }}, expire=$expireTime")

        return result
    }

    /**
     * Order is a matching pinned IP, then the resolver chain from the host's remembered resolver,
     * then EngineSwitch's DNS config. When all fail, the thrown message starts with
     * UNKNOWN_HOST_EXCEPTION_PREFIX and appends the last resolver error if there is one.
     */
    override fun lookup(hostname: String): List<InetAddress> {
        val threadName = Thread.currentThread().name
        // 检查DnsContext，进行精确的IP影射
        val dnsContext = DnsContextHolder.get()
        if (dnsContext != null) {
            if (logger.isSensitiveLogOn()) logger.d(TAG, "[DnsContext] thread=$threadName, path=${dnsContext.path}, resolver=${dnsContext.resolver}, targetHost=${dnsContext.targetHost}, hostname=$hostname")

            // 检查精准匹配
            if (dnsContext.targetHost == hostname) {
                try {
                    // Only the two pinned types return early; SYSTEM, other types, a null or empty
                    // pinnedIp and any exception fall through to the chain below.
                    when (dnsContext.resolver) {
                        DnsResolverType.PINNED_IP_FIXED, DnsResolverType.PINNED_IP_MEM -> {
                            val ip = dnsContext.pinnedIp
                            if (!ip.isNullOrEmpty()) {
                                val inetAddress = InetAddress.getByName(ip)
                                if (logger.isSensitiveLogOn()) logger.d(TAG, "[DnsContext] path=${dnsContext.path}, ${dnsContext.resolver}: $hostname -> $ip ✅")
                                if (logger.isSensitiveLogOn()) logger.d(TAG, "[DnsContext] path=${dnsContext.path}, Successfully resolved $hostname -> $ip via ${dnsContext.resolver}")
                                return listOf(inetAddress)
                            } else {
                                if (logger.isSensitiveLogOn()) logger.d(TAG, "[DnsContext] path=${dnsContext.path}, ${dnsContext.resolver} but ip is null, fallback to multi-level DNS")
                            }
                        }
                        DnsResolverType.SYSTEM -> {
                            if (logger.isSensitiveLogOn()) logger.d(TAG, "[DnsContext] path=${dnsContext.path}, SYSTEM: fallback to multi-level DNS for $hostname")
                        }
                        else -> {
                            // 其他类型不处理，直接降级处理
                        }
                    }
                } catch (e: Exception) {
                    if (logger.isSensitiveLogOn()) logger.d(TAG, "[DnsContext] path=${dnsContext.path}, error: ${e.message}, fallback to multi-level DNS")
                }
            } else {
                if (logger.isSensitiveLogOn()) logger.d(TAG, "[DnsContext] path=${dnsContext.path}, hostname mismatch: targetHost=${dnsContext.targetHost}, hostname=$hostname, use multi-level DNS")
            }
        }

        // 多级DNS解析逻辑
        val now = System.currentTimeMillis()
        if (logger.isSensitiveLogOn()) logger.d(TAG, "[lookup] thread=$threadName, hostname=$hostname, cache size=${hostnameResolverCache.size}")
        // A remembered entry older than 3 days is ignored and the chain starts at DEFAULT.
        val cacheEntry = hostnameResolverCache[hostname]
        // cloudflare-dns.com 不使用 DNS_OVER_HTTPS
        val orderList = if (hostname.equals("cloudflare-dns.com", ignoreCase = true)) {
            listOf(ResolverType.DEFAULT, ResolverType.GOOGLE, ResolverType.CLOUDFLARE)
        } else {
            resolverOrder
        }
        // Example: a remembered CLOUDFLARE gives index 2, so DEFAULT and GOOGLE are skipped. For
        // cloudflare-dns.com a remembered DNS_OVER_HTTPS is missing from the shorter list, so
        // indexOf returns -1 and coerceAtLeast(0) starts at DEFAULT.
        val startIndex = if (cacheEntry != null && (now - cacheEntry.updateTime < HOST_CACHE_EXPIRE)) {
            if (logger.isSensitiveLogOn()) logger.d(TAG, "[lookup] cache hit: $hostname, resolverType=${cacheEntry.resolverType}, updateTime=${cacheEntry.updateTime}")
            (orderList.indexOf(cacheEntry.resolverType)).coerceAtLeast(0)
        } else {
            if (cacheEntry != null) {
                if (logger.isSensitiveLogOn()) logger.d(TAG, "[lookup] cache expired: $hostname, resolverType=${cacheEntry.resolverType}, updateTime=${cacheEntry.updateTime}")
            }
            0
        }
        var lastError: String? = null
        // With a start of 2, if CLOUDFLARE and DNS_OVER_HTTPS both fail, DEFAULT and GOOGLE are
        // not tried and control goes straight to the EngineSwitch fallback.
        for (i in startIndex until orderList.size) {
            val resolverType = orderList[i]
            // DNS_OVER_HTTPS 冷却期检查
            if (resolverType == ResolverType.DNS_OVER_HTTPS) {
                val currentTime = System.currentTimeMillis()
                // A skip during cooldown neither counts as a failure nor sets lastError.
                if (currentTime < dnsOverHttpsCooldownUntil) {
                    if (logger.isSensitiveLogOn()) logger.d(TAG, "[lookup] DNS_OVER_HTTPS in cooldown, skip. Until: $dnsOverHttpsCooldownUntil, now: $currentTime")
                    continue
                }
            }
            try {
                if (logger.isSensitiveLogOn()) logger.d(TAG, "[lookup] try resolver: $resolverType for $hostname")
                val result = singleLookup(hostname, resolverType)
                // 成功重置 DNS_OVER_HTTPS 失败计数和冷却期
                if (resolverType == ResolverType.DNS_OVER_HTTPS) {
                    // The check avoids a storage write on every success when the state is already
                    // clear.
                    if (dnsOverHttpsFailCount > 0 || dnsOverHttpsCooldownUntil > 0) {
                        dnsOverHttpsFailCount = 0
                        dnsOverHttpsCooldownUntil = 0L
                        launchInScope { saveDnsOverHttpsStateToStorage() }
                        if (logger.isSensitiveLogOn()) logger.d(TAG, "[lookup] DNS-over-HTTPS success, reset fail count and cooldown")
                    }
                }
                // 更新缓存
                val current = hostnameResolverCache[hostname]
                // The entry is replaced only when the winning resolver differs, so repeated wins
                // by the same resolver keep the original updateTime and write nothing.
                if (current == null || current.resolverType != resolverType) {
                    // now was taken before any resolver ran, so the recorded time is the start of
                    // this lookup.
                    val newEntry = HostResolverCacheEntry(resolverType, now)
                    hostnameResolverCache[hostname] = newEntry
                    saveHostnameResolverCacheEntryToStorage(hostname, newEntry)
                    if (logger.isSensitiveLogOn()) logger.d(TAG, "[lookup] update cache: $hostname -> $resolverType @ $now")
                }
                if (logger.isSensitiveLogOn()) logger.d(TAG, "[lookup] success: $hostname -> $resolverType, result=${result.map { it.hostAddress }}")
                return result
            } catch (e: Exception) {
                // DNS_OVER_HTTPS 失败计数和冷却期
                if (resolverType == ResolverType.DNS_OVER_HTTPS) {
                    // Increment and threshold check happen together under the instance lock so
                    // concurrent failures each count once; the third failure at time T sets the
                    // cooldown to T + 600,000 ms.
                    synchronized(this) {
                        dnsOverHttpsFailCount++
                        if (logger.isSensitiveLogOn()) logger.d(TAG, "[lookup] DNS-over-HTTPS fail count: $dnsOverHttpsFailCount")
                        if (dnsOverHttpsFailCount >= DNS_OVER_HTTPS_FAIL_THRESHOLD) {
                            dnsOverHttpsCooldownUntil = System.currentTimeMillis() + DNS_OVER_HTTPS_COOLDOWN
                            if (logger.isSensitiveLogOn()) logger.d(TAG, "[lookup] DNS-over-HTTPS enter cooldown until $dnsOverHttpsCooldownUntil")
                        }
                    }
                    // Saved on every DNS-over-HTTPS failure, including those below the threshold,
                    // so the count survives restarts.
                    launchInScope { saveDnsOverHttpsStateToStorage() }
                }
                lastError = e.message
                if (logger.isSensitiveLogOn()) logger.d(TAG, "[lookup] fail: $hostname -> $resolverType, error=${e.message}")
                continue
            }
        }
        if (logger.isSensitiveLogOn()) logger.d(TAG, "[lookup] all resolvers failed: $hostname")
        // 当域名解析失败时，尝试使用新的DNS配置
        if (EngineSwitch.shouldUseNewEngine("CustomDns")) {
            // Any exception here, from getDnsConfig, getCountry or getByName, is caught so the
            // final UnknownHostException is still thrown.
            try {
                val dnsConfig = EngineSwitch.getDnsConfig()
                if (dnsConfig != null) {
                    // 获取 app 的 region
                    val regionStr = AppContextProvider.appContext.getCountry()
                    if (logger.isSensitiveLogOn()) logger.d(TAG, "[lookup][NewEngine][Fallback] trying to resolve $hostname for country $regionStr")
                    // The mapping is keyed by hostname and the app's country string; a null or
                    // empty IP means no mapping.
                    val ip = dnsConfig.getIpForHost(hostname, regionStr)
                    if (!ip.isNullOrEmpty()) {
                        val inetAddress = InetAddress.getByName(ip)
                        if (logger.isSensitiveLogOn()) logger.d(TAG, "[lookup][NewEngine][Fallback] use IP $ip for $hostname (country: $regionStr) ✅")
                        if (logger.isSensitiveLogOn()) logger.d(TAG, "[lookup][NewEngine][Fallback] successfully resolved $hostname -> $ip (country: $regionStr)")
                        return listOf(inetAddress)
                    } else {
                        if (logger.isSensitiveLogOn()) logger.d(TAG, "[lookup][NewEngine][Fallback] no IP found for $hostname (country: $regionStr)")
                    }
                } else {
                    if (logger.isSensitiveLogOn()) logger.d(TAG, "[lookup][NewEngine][Fallback] dnsConfig is null for $hostname")
                }
            } catch (e: Exception) {
                if (logger.isSensitiveLogOn()) logger.d(TAG, "[lookup][NewEngine][Fallback] failed to resolve $hostname: ${e.message}")
            }
        }
        
        // lastError stays null when every tried resolver was skipped, such as a start at
        // DNS_OVER_HTTPS during cooldown; then no suffix is added.
        throw UnknownHostException("无法解析域名: $hostname" + (lastError?.let { ", last error: $it" } ?: ""))
    }

    /**
     * Runs a full lookup for each domain in its own coroutine on the injected scope to warm both
     * caches; it returns at once, results are discarded and failures are only logged. Because
     * lookup blocks, each coroutine holds a dispatcher thread for the whole chain.
     */
    fun preResolveDomains(domains: List<String>) {
        domains.forEach { domain ->
            launchInScope {
                try {
                    lookup(domain)
                    if (logger.isSensitiveLogOn()) logger.d(TAG, "[preResolve] $domain success")
                } catch (e: Exception) {
                    if (logger.isSensitiveLogOn()) logger.d(TAG, "[preResolve] $domain fail: ${e.message}")
                }
            }
        }
    }

    companion object {
        const val TAG = "CustomDns"
        /**
         * Matches the start of the message thrown at the end of lookup.
         */
        const val UNKNOWN_HOST_EXCEPTION_PREFIX = "无法解析域名: "
    }
}
