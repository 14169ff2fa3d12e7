/*
 * Keeps process-wide app state in one Kotlin object. Most values pair an in-memory field with an
 * entry in a KeyValueStore, SmartPrefs, SpStore or SharedPreferences file: a getter returns the
 * field when it is set, otherwise reads the stored value and usually keeps it, and a setter
 * updates both. VIP status is worked out in getVipValid from a purchase flag and a
 * PrefKeys.cleanAuto flag, both stored encrypted through CryptoUtils, plus a free period checked
 * against elapsedRealtime and a stored server offset. Changes go out through the LiveData fields
 * and through onKeyChange, which calls each registered ChangeListener on the UI thread.
 * Install-day checks, day counters and the file helpers, which can encrypt under names ending in
 * "_mix", complete the object; most accessors need ContextProvider to supply the Application
 * first.
 */
package com.calsatra.android.store

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import android.os.Build
import android.os.SystemClock
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import com.android.staticslio.StatisticsManager
import com.galtenor.kxqp.gs.util.KeyValueStore
import com.galtenor.kxqp.util.AppContextHolder
import com.galtenor.kxqp.util.ExperimentManager
import com.galtenor.kxqp.util.GlobalConfig
import com.galtenor.kxqp.util.LogUtil
import com.galtenor.kxqp.util.NetUtils
import com.google.gson.Gson
import com.landerex.bean.AccNodeBean
import com.calsatra.android.ads5.Base64Util
import com.calsatra.android.ads5.VpnShortcutHelper
import com.calsatra.android.adevent.ContextProvider
import com.calsatra.android.adevent.SpStore
import com.calsatra.android.info.PhoneInfoUser
import com.calsatra.android.listener.ChangeListener
import com.calsatra.android.extension.getMetaDataString
import com.calsatra.android.extension.limitLength
import com.calsatra.android.extension.runCatchingOrNull
import com.calsatra.android.extension.toPrefKey
import com.calsatra.android.model.SurveyData
import com.calsatra.android.prefs.SpPersistedValue
import com.calsatra.android.prefs.SpValue
import com.calsatra.android.startup3.BackgroundExecutor
import com.calsatra.android.storage2.CryptoUtils
import com.calsatra.android.storage2.PathUtil
import com.calsatra.android.storage2.SmartPrefs
import com.calsatra.android.tasks.ThreadUtils
import com.calsatra.android.upgrade.UpgradeInfo
import com.calsatra.android.util.AppScope
import com.calsatra.android.util.AppVersion
import com.calsatra.android.utils2.FirebaseRemoteConfigUtil
import com.calsatra.android.utils2.PackageConstants
import com.calsatra.android.utils2.PrefKeys
import com.calsatra.android.utils2.PreferenceFile
import com.calsatra.android.utils2.ProcessHelper
import com.calsatra.android.utils2.StorageFile
import com.calsatra.android.utils2.StoreKeys
import kotlinx.coroutines.launch
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Collections
import java.util.Locale
import java.util.Random
import java.util.TimeZone
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentSkipListSet
import java.util.concurrent.atomic.AtomicBoolean

object DataStore2 {

    val statPath = "stat_path"

    val surveyData = MutableLiveData<SurveyData>()
    val newComerDaysMap: MutableMap<String, Int> = LinkedHashMap()
    /**
     * In-memory copy of the per-API counters in the "upload_count_prefs" file. getApiCount fills
     * an entry on its first read for that name, and setApiCount updates it before writing to disk.
     */
    private val apiCountMap: MutableMap<String, Int> = ConcurrentHashMap()
    /**
     * Orders only the SharedPreferences edits made in setApiCount. The map itself is a
     * ConcurrentHashMap and is updated outside this lock.
     */
    private val countLock = Any()
    /**
     * setVipPurchased, setVipFreeType and setVipFreeUntil post true here. syncVipStatus posts the
     * recomputed getVipValid result, which can be false, so observers should re-read VIP state on
     * any emission rather than trust the posted value.
     */
    val vipChangedData = MutableLiveData<Boolean>(false)
    val translateData2 = MutableLiveData<Boolean>(false)
    val statusData = MutableLiveData<Boolean>(false)
    /**
     * setPremiumGuide posts true on every call, whether or not the guide value changed.
     */
    val isPremiumEnableData = MutableLiveData<Boolean>(false)
    /**
     * Changed only through setShowLoading, which notifies listeners with "key_show_loading" only
     * when the value actually flips.
     */
    private var _showLoading = false
    val showLoading: Boolean
        get() = _showLoading

    /**
     * First install time in milliseconds since the epoch. 0 means not resolved yet in this
     * process.
     */
    private var firstInstallTime = 0L

    /**
     * Resolves the install time in three steps. It uses the memory copy first, then the
     * "l_app_first_install_mill" entry in the store named after the package, then PackageManager's
     * firstInstallTime, which it writes back so later launches skip PackageManager. Without a
     * context it returns 0 and caches nothing, so a later call tries again.
     */
    val installTime: Long
        get() {
            if (firstInstallTime != 0L) return firstInstallTime
            val context = AppContextHolder.getContext() ?: return 0L
            val stored = KeyValueStore.getInstance(context, context.packageName)
                .getLong("l_app_first_install_mill", 0L)
            if (stored != 0L) {
                firstInstallTime = stored
                return stored
            }
            // The flags argument changes from API 28 on. Only firstInstallTime is read from the
            // returned PackageInfo.
            val packageInfo = context.packageManager.getPackageInfo(
                context.packageName,
                if (Build.VERSION.SDK_INT >= 28) 134217728 else 64
            )
            if (packageInfo == null) return 0L
            firstInstallTime = packageInfo.firstInstallTime
            KeyValueStore.getInstance(context, context.packageName)
                .putLong("l_app_first_install_mill", firstInstallTime)
            return firstInstallTime
        }

    /**
     * A synchronized set kept in insertion order. allKeys hands out this same instance, not a
     * copy, so code that iterates it from outside must hold the set's own lock, as
     * Collections.synchronizedSet requires.
     */
    private val mSupportEffectSet: MutableSet<String> = Collections.synchronizedSet(LinkedHashSet())

    val allKeys: Set<String>
        get() = mSupportEffectSet

    /**
     * ConcurrentSkipListSet keeps the ids sorted and allows adds, removes and iteration from
     * several threads without extra locking.
     */
    val pendingIds: MutableSet<Long> = ConcurrentSkipListSet()

    val loadedItems: MutableSet<String> = LinkedHashSet()

    /**
     * Only the reference is privately settable; any caller can still change the AtomicBoolean's
     * value. The three flags below are final references to their own AtomicBooleans.
     */
    var pendingFlag = AtomicBoolean(false)
        private set
    val loadingFlag = AtomicBoolean(false)
    val reportingFlag = AtomicBoolean(false)
    val checkingFlag = AtomicBoolean(false)

    /**
     * Registered ChangeListeners. Being a HashSet, it drops duplicate registrations and gives no
     * fixed order when notifyListeners calls them.
     */
    private val listeners = HashSet<ChangeListener>()
    /**
     * Text last written by writeFile, keyed by file name. readFile returns a non-empty entry from
     * here without touching the disk.
     */
    private val fileCache: MutableMap<String, String> = LinkedHashMap()
    /**
     * Memory copy of the per-survey fetch times, keyed by survey id. getSurveyFetchTime also
     * caches a missing entry as 0.
     */
    private val surveyFetchTimes = HashMap<String, Long>()
    /**
     * Memory copy of the per-URL booleans. It is keyed by toPrefKey(url), the same key used in the
     * default store.
     */
    private val urlFlags: MutableMap<String, Boolean> = LinkedHashMap()

    /**
     * Each of these three is a memory copy of a package-store string. A null or empty copy counts
     * as unset, so the getter reads the store again.
     */
    private var mIpAddress: String? = null
    private var connIpCountry: String? = null
    private var discIpCountry: String? = null

    /**
     * ad and vipPurchased are the memory copies behind getAdFlag and getVipPurchased. null means
     * not loaded yet, and syncVipStatus sets them back to null to force a fresh read.
     */
    private var ad: Boolean? = null
    private var vipPurchased: Boolean? = null
    /**
     * Result of the previous getVipValid call. getVipValid compares against it to spot a change
     * from valid to invalid, and syncVipStatus leaves it untouched.
     */
    private var lastVipValid: Boolean? = null

    /**
     * deeplink is kept in the FADDL file and reportedDeeplink in the package file.
     * getDeeplinkOrReported prefers the first whenever it is non-null.
     */
    private var deeplink: String? = null
    private var reportedDeeplink: String? = null
    /**
     * freeTrial and yearSubsP are derived from the deeplink. Once non-null they stay for the
     * process, so a later setDeeplink does not recompute them.
     */
    private var freeTrial: String? = null
    private var yearSubsP: String? = null
    private var deeplinkCacheValue: String? = null

    var deviceT0: String = "unknown"

    private var clientT0: String = "unknown"

    var connectionStatus: String = "unknown"

    var refreshRequired = false
    var checkedFlag = false
    var sessionActive = false
    private var sessionReported = false
    /**
     * The session fields are plain vars with no locking. resetSession clears all of them together,
     * including the private sessionReported.
     */
    var sessionStartTime = 0L
    var sessionConnectTime = 0L
    var sessionEndTime = 0L
    var sessionDuration = 0L

    /**
     * Volatile makes a write from one thread visible to readers on other threads. It does not make
     * a check followed by a set atomic.
     */
    @Volatile
    var connecting = false

    var currentTag: String? = null

    var recordedTime = 0L

    private var adTimeFlag = false

    /**
     * Deadlines on the SystemClock.elapsedRealtime base, in milliseconds. The
     * isVipValidTimestampPassed and isServerValidTimestampPassed methods compare the clock against
     * them.
     */
    private var vipValidUntil = 0L
    private var serverValidUntil = 0L

    val isVipHasAd: Boolean = true

    /**
     * There are three probe slots. Each slot's ping, success rate and isPinged source has a
     * nullable memory copy backed by its own package-store key ending in 1, 2 or 3.
     */
    private var ping1: Int? = null
    private var successRate1: Float? = null
    private var pingedSource1: String? = null
    /**
     * Returns the memory copy if loaded. Otherwise it reads "s_ispinged1" with an empty default
     * and keeps it, so an empty string means nothing has been stored for slot 1; isIpStatus relies
     * on that.
     */
    var isPinged: String
        get() {
            if (pingedSource1 != null) return pingedSource1!!
            pingedSource1 = KeyValueStore.getInstance(
                getApplication(),
                PreferenceFile.PACKAGE.fileName
            ).getString("s_ispinged1", "")
            return pingedSource1!!
        }
        set(value) {
            pingedSource1 = value
            KeyValueStore.getInstance(
                getApplication(),
                PreferenceFile.PACKAGE.fileName
            ).putString("s_ispinged1", value)
        }

    private var successRate2: Float? = null
    private var pingedSource2: String? = null
    /**
     * Same load-once pattern as isPinged, for slot 2 under "s_ispinged2".
     */
    var isPinged2: String
        get() {
            if (pingedSource2 != null) return pingedSource2!!
            pingedSource2 = KeyValueStore.getInstance(
                getApplication(),
                PreferenceFile.PACKAGE.fileName
            ).getString("s_ispinged2", "")
            return pingedSource2!!
        }
        set(value) {
            pingedSource2 = value
            KeyValueStore.getInstance(
                getApplication(),
                PreferenceFile.PACKAGE.fileName
            ).putString("s_ispinged2", value)
        }
    private var ping2: Int? = null

    private var successRate3: Float? = null
    private var pingedSource3: String? = null
    /**
     * Same load-once pattern as isPinged, for slot 3 under "s_ispinged3".
     */
    var isPinged3: String
        get() {
            if (pingedSource3 != null) return pingedSource3!!
            pingedSource3 = KeyValueStore.getInstance(
                getApplication(),
                PreferenceFile.PACKAGE.fileName
            ).getString("s_ispinged3", "")
            return pingedSource3!!
        }
        set(value) {
            pingedSource3 = value
            KeyValueStore.getInstance(
                getApplication(),
                PreferenceFile.PACKAGE.fileName
            ).putString("s_ispinged3", value)
        }
    private var ping3: Int? = null

    /**
     * Difference in seconds between the timestamp given to setInstallTimestamp and elapsedRealtime
     * in seconds. 0 until that method accepts a value.
     */
    private var timestampOffset = 0L

    /**
     * isPureNewUser compares this value with "PureNewUser".
     */
    val channelUserType: SpValue<String> by lazy {
        SpValue(getApplication(), PreferenceFile.SP_NAME_CHANNELS.fileName, StoreKeys.userType, "")
    }

    /**
     * The default JSON string applies until another value is stored under "bi_domain_config". It
     * holds a minimum version, a timeout and a list of domains.
     */
    val biDomainConfig: SpValue<String> by lazy {
        SpValue(
            getApplication(),
            PreferenceFile.FIREBASE_CACHE.fileName,
            "bi_domain_config",
            "{\"minVersion\":157,\"timeout\":5000,\"bi_domain_list\":[\"https://bi-one.example\",\"https://bi-two.example\"]}"
        )
    }

    val adStopTime: SpValue<Long> by lazy {
        SpValue(getApplication(), PreferenceFile.PACKAGE.fileName, "key_ad_stop_time_1", 12000L)
    }

    val useInAppReview: SpPersistedValue<Int> by lazy {
        SpPersistedValue(getApplication(), StorageFile.GRADE_CONFIG.fileName, "i_use_in_app_review", 0)
    }

    val primaryCdnHost: SpPersistedValue<String> by lazy {
        SpPersistedValue(getApplication(), PreferenceFile.PACKAGE.fileName, "", "cdn-host.example")
    }

    val backupCdnHost: SpPersistedValue<String> by lazy {
        SpPersistedValue(getApplication(), PreferenceFile.PACKAGE.fileName, "", "cdn-host.example")
    }

    val firstSavedText: SpPersistedValue<String> by lazy {
        SpPersistedValue(getApplication(), PreferenceFile.PACKAGE.fileName, "", "")
    }

    val secondSavedText: SpPersistedValue<String> by lazy {
        SpPersistedValue(getApplication(), PreferenceFile.PACKAGE.fileName, "", "")
    }

    val thirdSavedText: SpPersistedValue<String> by lazy {
        SpPersistedValue(getApplication(), PreferenceFile.PACKAGE.fileName, "", "")
    }

    val fourthSavedText: SpPersistedValue<String> by lazy {
        SpPersistedValue(getApplication(), PreferenceFile.PACKAGE.fileName, "", "")
    }

    val fifthSavedText: SpPersistedValue<String> by lazy {
        SpPersistedValue(getApplication(), PreferenceFile.PACKAGE.fileName, "", "")
    }

    val sixthSavedText: SpPersistedValue<String> by lazy {
        SpPersistedValue(getApplication(), PreferenceFile.PACKAGE.fileName, "", "")
    }

    val directIp: SpPersistedValue<String> by lazy {
        SpPersistedValue(getApplication(), PreferenceFile.PACKAGE.fileName, "s_direct_ip", "")
    }

    /**
     * Builds a new SpPersistedValue for a package-store key with an empty default. Each lazy
     * property below calls it once, so every key gets a single shared holder for the life of the
     * process.
     */
    private fun remoteConfigValue(key: String): SpPersistedValue<String> =
        SpPersistedValue(getApplication(), PreferenceFile.PACKAGE.fileName, key, "")

    /** Values from Firebase Remote Config, kept until the next change. */
    private val ruDirectIp by lazy { remoteConfigValue("s_ru_direct_ip") }
    private val tmDirectIp by lazy { remoteConfigValue("s_tm_direct_ip") }
    private val adAwsCdn by lazy { remoteConfigValue("s_ad_aws_cdn") }
    private val apiAwsCdnCheap by lazy { remoteConfigValue("s_api_aws_cdn_cheap") }
    private val apiAwsCdn by lazy { remoteConfigValue("s_api_aws_cdn") }
    private val apiAwsCdnRuCheap by lazy { remoteConfigValue("s_api_aws_cdn_ru_cheap") }
    private val apiAwsCdnRu by lazy { remoteConfigValue("s_api_aws_cdn_ru") }
    private val apiAwsCdnTm by lazy { remoteConfigValue("s_api_aws_cdn_tm") }

    /**
     * Each getter returns the lazy holder for the key shown beside it above. For instance,
     * getApiDomainConfig returns the holder for "s_api_aws_cdn_ru" and getApiCountryConfig the one
     * for "s_api_aws_cdn".
     */
    fun getDefaultConfigF(): SpPersistedValue<String> = ruDirectIp
    fun getDefaultConfigB(): SpPersistedValue<String> = tmDirectIp
    fun getDefaultConfigG(): SpPersistedValue<String> = adAwsCdn
    fun getCdnDomainConfig(): SpPersistedValue<String> = apiAwsCdnCheap
    fun getApiCountryConfig(): SpPersistedValue<String> = apiAwsCdn
    fun getRuApiCheapConfig(): SpPersistedValue<String> = apiAwsCdnRuCheap
    fun getApiDomainConfig(): SpPersistedValue<String> = apiAwsCdnRu
    fun getTmApiConfig(): SpPersistedValue<String> = apiAwsCdnTm

    /** Fetches Remote Config again; the fetch stores the API CDN config among the others. */
    fun refreshApiCountryConfig() {
        // Starts the fetch and returns at once. Both callbacks are empty, so the caller learns
        // nothing about the outcome from this method.
        FirebaseRemoteConfigUtil.fetchAndActivate(object : FirebaseRemoteConfigUtil.Companion.FetchCallback {
            override fun onSuccess() {}
            override fun onError(error: Exception) {}
        })
    }

    /** True once a Remote Config fetch has been applied in this process. */
    @Volatile
    var configLoaded = false
        private set

    /**
     * The property's setter is private, so other code changes the flag only through this method.
     */
    fun setConfigLoaded(value: Boolean) {
        configLoaded = value
    }

    /**
     * The attribution and strategy holders below all use the package store, each under its own key
     * with an empty-string default, and each is created on first access.
     */
    val strategyIds: SpPersistedValue<String> by lazy {
        SpPersistedValue(getApplication(), PreferenceFile.PACKAGE.fileName, "s_strategy_ids", "")
    }

    val userInfoCampaignId: SpPersistedValue<String> by lazy {
        SpPersistedValue(getApplication(), PreferenceFile.PACKAGE.fileName, "s_user_info_campaign_id", "")
    }

    val userInfoFbCountry: SpPersistedValue<String> by lazy {
        SpPersistedValue(getApplication(), PreferenceFile.PACKAGE.fileName, "s_user_info_fb_country", "")
    }

    val attrStrategyLabel: SpPersistedValue<String> by lazy {
        SpPersistedValue(getApplication(), PreferenceFile.PACKAGE.fileName, "s_attr_strategy_label", "")
    }

    val attrStrategyCampaignId: SpPersistedValue<String> by lazy {
        SpPersistedValue(getApplication(), PreferenceFile.PACKAGE.fileName, "s_attr_strategy_campaign_id", "")
    }

    val attrStrategyList: SpPersistedValue<String> by lazy {
        SpPersistedValue(getApplication(), PreferenceFile.PACKAGE.fileName, "s_attr_strategy_list", "")
    }

    val attrStrategyExtByBranch: SpPersistedValue<String> by lazy {
        SpPersistedValue(getApplication(), PreferenceFile.PACKAGE.fileName, "s_attr_strategy_ext_by_branch", "")
    }

    val pendingBiItemSetParams: SpPersistedValue<String> by lazy {
        SpPersistedValue(getApplication(), PreferenceFile.PACKAGE.fileName, "s_pending_bi_item_set_params", "")
    }

    val lastForwardedNewUserId: SpPersistedValue<String> by lazy {
        SpPersistedValue(getApplication(), PreferenceFile.PACKAGE.fileName, "s_last_forwarded_nuser_id", "")
    }

    val tenjinNewUserReported: SpPersistedValue<String> by lazy {
        SpPersistedValue(getApplication(), PreferenceFile.PACKAGE.fileName, "s_tenjin_nuser_reported_key", "")
    }

    /**
     * Read once through getMetaDataString from the "build_time" meta-data entry and kept for the
     * process.
     */
    private val buildTime: String? by lazy {
        getMetaDataString(getApplication(), "build_time")
    }

    /**
     * One shared Gson instance, created on first use.
     */
    val gson: Gson by lazy { Gson() }

    /**
     * The store accessors in this object get their Context here from ContextProvider. The aliases
     * below all return this same Application.
     */
    fun getApplication(): Application = ContextProvider.getApplication()

    @JvmStatic
    fun application(): Application = getApplication()

    /**
     * JvmName keeps this property's generated getter from clashing with getApplicationInstance()
     * below, which would otherwise have the same JVM signature. authToken and isVipCheckPassed use
     * the same approach.
     */
    @get:JvmName("applicationInstanceValue")
    val applicationInstance: Application
        get() = getApplication()

    fun getApplicationInstance(): Application = getApplication()

    fun getAppContext(): Context = getApplication()

    fun getContext(): Context = getApplication()

    /** The token the server hands out for node requests. */
    @get:JvmName("authTokenValue")
    val authToken: String?
        get() = getAuthToken()

    /**
     * Returns null when no token has been stored.
     */
    fun getAuthToken(): String? =
        KeyValueStore.getInstance(getApplication(), PreferenceFile.PACKAGE.fileName).getString("s_auth_token", null)

    fun setAuthToken(value: String?) {
        KeyValueStore.getInstance(getApplication(), PreferenceFile.PACKAGE.fileName).putString("s_auth_token", value)
    }

    /** Server time of the last token handed out, kept beside the token. */
    fun setTokenTimestamp(value: Long) {
        KeyValueStore.getInstance(getApplication(), PreferenceFile.PACKAGE.fileName).putLong("s_token_timestamp", value)
    }

    /** The Firebase app instance id, sent with the common request parameters. */
    fun getFirebaseAppId(): String? =
        KeyValueStore.getInstance(getApplication(), PreferenceFile.PACKAGE.fileName).getString(PrefKeys.firebaseAppId, null)

    fun setFirebaseAppId(value: String?) {
        KeyValueStore.getInstance(getApplication(), PreferenceFile.PACKAGE.fileName).putString(PrefKeys.firebaseAppId, value)
        // The id is written before listeners are notified, so a listener that reacts to
        // PrefKeys.firebaseAppId reads the new id.
        notifyFirebaseAppIdChanged()
    }

    /** Addresses picked by the domain strategy; the HTTP client trusts them as hosts. */
    val syncedKeys: MutableSet<String> = Collections.synchronizedSet(LinkedHashSet())

    /** The dark-mode choice of the appearance screen. */
    fun isDarkModeEnabled(): Boolean? =
        KeyValueStore.getInstance(getApplication(), PreferenceFile.PACKAGE.fileName).getBoolean("b_dark_mode", false)

    fun setDarkModeEnabled(value: Boolean) {
        KeyValueStore.getInstance(getApplication(), PreferenceFile.PACKAGE.fileName).putBoolean("b_dark_mode", value)
    }

    /**
     * Shorthand for the package-file KeyValueStore used by the one-line accessors. It looks the
     * instance up again on each call and keeps no memory copy.
     */
    private fun packageStore() = KeyValueStore.getInstance(getApplication(), PreferenceFile.PACKAGE.fileName)

    /** Purchase and user-info results, as the server reported them. */
    fun setSubscriptionVerifyTime(value: Long) { packageStore().putLong("l_subscription_verify_time", value) }
    fun setPurchaseVerifyTime(value: Long) { packageStore().putLong("l_purchase_verify_time", value) }
    fun setServerTimeSeconds(value: Long) { packageStore().putLong("l_server_time_seconds", value) }
    fun setNextCheckTime(value: Long) { packageStore().putLong("l_next_check_time", value) }
    fun setHasLeftTime(value: Boolean) { packageStore().putBoolean("b_has_left_time", value) }
    fun setExpiredShown(value: Boolean) { packageStore().putBoolean("b_expired_shown", value) }
    fun setShowExpireDialog(value: Boolean) { packageStore().putBoolean("b_show_expire_dialog", value) }
    fun setTriedFlag(value: Boolean) { packageStore().putBoolean("b_tried", value) }
    fun setHadInAppFlag(value: Boolean) { packageStore().putBoolean("b_had_in_app", value) }
    fun setSubscriptionFlag(value: Boolean) { packageStore().putBoolean("b_subscription", value) }
    fun setOneTimeFlag(value: Boolean) { packageStore().putBoolean("b_one_time", value) }
    fun setObfuscatedAccountId(value: String?) { packageStore().putString("s_obfuscated_account_id", value) }

    /** Set after a verified purchase, cleared when a later check fails. */
    fun isNewUserFlagSet(): Boolean? = packageStore().getBoolean("b_purchase_verified", false)
    fun setNewUserFlag(value: Boolean) { packageStore().putBoolean("b_purchase_verified", value) }

    /** True once the user info of this launch has been fetched. */
    @Volatile
    var isDataFetchedFlag = false
        private set

    fun setUserInfoFetched(value: Boolean) {
        isDataFetchedFlag = value
    }

    /**
     * The value is written under PrefKeys.autoRenewing, but listeners are notified with
     * PrefKeys.autoRenewingKey, so a listener must match the latter.
     */
    fun setAutoRenewing(value: Boolean) {
        packageStore().putBoolean(PrefKeys.autoRenewing, value)
        onKeyChange(PrefKeys.autoRenewingKey)
    }

    /** Set by the new-user flow; the user-info request reads it. */
    @Volatile
    var guardEnabled = false

    /** Cleared when the VIP state key is written from another process; user info is then fetched again. */
    @Volatile
    var tokenValid = false

    @Volatile
    var trafficBindingFailed = false

    /** The BI session and user ids, kept once the BI SDK reports them. */
    var userCampaignId: String?
        get() = packageStore().getString(PrefKeys.biSsid, null)
        set(value) { packageStore().putString(PrefKeys.biSsid, value) }

    /**
     * Like userCampaignId above, this reads and writes the package store on every access, with no
     * memory copy.
     */
    var userIdCache: String?
        get() = packageStore().getString("s_bi_user_id", null)
        set(value) { packageStore().putString("s_bi_user_id", value) }

    /** True from process start until the first cold-launch event is sent. */
    @Volatile
    var isColdLaunchPending = true

    /** Set when a cold-launch promotion comes up from the ad page (PromotionChecker). */
    private var featureFlagQ = false

    fun setFeatureFlagQ(value: Boolean) {
        featureFlagQ = value
    }

    /** Reads and clears the flag: the splash-ad dismiss path opens the promotion that waited for the ad. */
    fun takeFeatureFlagQ(): Boolean = featureFlagQ.also { featureFlagQ = false }

    /** The private browser's clear-on-exit choice. */
    fun isAutoClear(): Boolean = packageStore().getBoolean("b_browser_auto_clear", false)

    fun setAutoClear(value: Boolean) {
        packageStore().putBoolean("b_browser_auto_clear", value)
    }

    /** Where the current launch came from; read into the launch event's parameters. */
    @Volatile
    var launchSource: String = "unknown"

    /** Reloads the stored VIP state, dropping the copies kept in memory. */
    fun syncVipStatus() {
        // Nulling these memory copies makes the next getter call read the store again, which picks
        // up values written elsewhere, for example by another process. lastVipValid is kept, so a
        // drop from valid to invalid is still detected.
        vipPurchased = null
        ad = null
        vipFreeType = null
        vipFreeUntil = null
        serverTimeOffset = null
        // postValue may be called from any thread, and observers receive the value on the main
        // thread. If several posts happen before delivery, observers see only the last one.
        vipChangedData.postValue(getVipValid())
    }

    /** -1 until set. */
    fun getExpiryTime(): Long? =
        KeyValueStore.getInstance(getApplication(), PreferenceFile.PACKAGE.fileName).getLong("l_expiry_time", -1L)

    /** The server time, in seconds, of the last survey response. */
    fun setLastSurveyTime(seconds: Long) {
        KeyValueStore.getInstance(getApplication(), PreferenceFile.PACKAGE.fileName).putLong("l_last_survey_time", seconds)
    }

    fun setExpiryTime(value: Long) {
        KeyValueStore.getInstance(getApplication(), PreferenceFile.PACKAGE.fileName).putLong("l_expiry_time", value)
    }

    /** The VIP decision: getVipValid, from what the store holds. */
    @get:JvmName("isVipCheckPassedValue")
    val isVipCheckPassed: Boolean
        get() = getVipValid()

    /**
     * Java callers see this function, and the property getter under the name
     * isVipCheckPassedValue. Both recompute getVipValid on each call, including its side effects.
     */
    fun isVipCheckPassed(): Boolean = getVipValid()


    /**
     * Returns the private "upload_count_prefs" SharedPreferences file, which holds one int per API
     * name.
     */
    private fun getUploadCount(context: Context): SharedPreferences {
        return context.getSharedPreferences("upload_count_prefs", Context.MODE_PRIVATE)
    }

    /**
     * Reads through the memory map. The first call for a name loads the stored int, 0 if absent,
     * and caches it, so later calls skip the file.
     */
    fun getApiCount(apiName: String): Int {
        apiCountMap[apiName]?.let { return it }
        val count = getUploadCount(getApplication()).getInt(apiName, 0)
        apiCountMap[apiName] = count
        return count
    }

    /**
     * Updates memory first, then queues an asynchronous apply. A read right after this returns the
     * new count from the map, even before the apply reaches disk.
     */
    fun setApiCount(apiName: String, count: Int) {
        apiCountMap[apiName] = count
        synchronized(countLock) {
            getUploadCount(getApplication()).edit().putInt(apiName, count).apply()
        }
    }

    /**
     * Filled only by setPurchaseSignature. Until then, getPurchaseSignature reads the store on
     * each call.
     */
    private var purchaseSignature: String? = null

    /**
     * An empty memory copy counts as unset. The stored value, empty by default, is returned
     * without being cached.
     */
    fun getPurchaseSignature(): String? {
        if (!TextUtils.isEmpty(purchaseSignature)) {
            return purchaseSignature
        }
        return KeyValueStore.getInstance(
            getApplication(),
            PreferenceFile.PACKAGE.fileName
        ).getString("s_purchase_signature", "")
    }

    fun setPurchaseSignature(signature: String?) {
        this.purchaseSignature = signature
        KeyValueStore.getInstance(
            getApplication(),
            PreferenceFile.PACKAGE.fileName
        ).putString("s_purchase_signature", signature)
    }

    /**
     * Loads "i_ping1", 0 if absent, into the memory copy on first use. The elvis fallbacks only
     * satisfy the nullable type.
     */
    fun getPing1(): Int {
        if (ping1 != null) return ping1 ?: 0
        val kv = KeyValueStore.getInstance(getApplication(), PreferenceFile.PACKAGE.fileName)
        ping1 = kv.getInt("i_ping1", 0)
        return ping1 ?: 0
    }

    fun setPing1(currentPing: Int) {
        this.ping1 = currentPing
        KeyValueStore.getInstance(
            getApplication(),
            PreferenceFile.PACKAGE.fileName
        ).putInt("i_ping1", currentPing)
    }

    /**
     * Same pattern as getPing1, for "i_ping2".
     */
    fun getPing2(): Int {
        if (ping2 != null) return ping2 ?: 0
        val kv = KeyValueStore.getInstance(getApplication(), PreferenceFile.PACKAGE.fileName)
        ping2 = kv.getInt("i_ping2", 0)
        return ping2 ?: 0
    }

    fun setPing2(currentPing: Int) {
        this.ping2 = currentPing
        KeyValueStore.getInstance(
            getApplication(),
            PreferenceFile.PACKAGE.fileName
        ).putInt("i_ping2", currentPing)
    }

    /**
     * Same pattern as getPing1, for "i_ping3".
     */
    fun getPing3(): Int {
        if (ping3 != null) return ping3 ?: 0
        val kv = KeyValueStore.getInstance(getApplication(), PreferenceFile.PACKAGE.fileName)
        ping3 = kv.getInt("i_ping3", 0)
        return ping3 ?: 0
    }

    fun setPing3(currentPing: Int) {
        this.ping3 = currentPing
        KeyValueStore.getInstance(
            getApplication(),
            PreferenceFile.PACKAGE.fileName
        ).putInt("i_ping3", currentPing)
    }

    /**
     * Loads "f_success_rate1", 0.0 if absent, once and keeps it. The other two rate getters follow
     * the same pattern with their own keys.
     */
    fun getSuccessRate1(): Float {
        if (successRate1 != null) return successRate1 ?: 0.0f
        val kv = KeyValueStore.getInstance(getApplication(), PreferenceFile.PACKAGE.fileName)
        successRate1 = kv.getFloat("f_success_rate1", 0.0f)
        return successRate1 ?: 0.0f
    }

    fun setSuccessRate1(rate: Float) {
        this.successRate1 = rate
        KeyValueStore.getInstance(
            getApplication(),
            PreferenceFile.PACKAGE.fileName
        ).putFloat("f_success_rate1", rate)
    }

    fun getSuccessRate2(): Float {
        if (successRate2 != null) return successRate2 ?: 0.0f
        val kv = KeyValueStore.getInstance(getApplication(), PreferenceFile.PACKAGE.fileName)
        successRate2 = kv.getFloat("f_success_rate2", 0.0f)
        return successRate2 ?: 0.0f
    }

    fun setSuccessRate2(rate: Float) {
        this.successRate2 = rate
        KeyValueStore.getInstance(
            getApplication(),
            PreferenceFile.PACKAGE.fileName
        ).putFloat("f_success_rate2", rate)
    }

    fun getSuccessRate3(): Float {
        if (successRate3 != null) return successRate3 ?: 0.0f
        val kv = KeyValueStore.getInstance(getApplication(), PreferenceFile.PACKAGE.fileName)
        successRate3 = kv.getFloat("f_success_rate3", 0.0f)
        return successRate3 ?: 0.0f
    }

    fun setSuccessRate3(rate: Float) {
        this.successRate3 = rate
        KeyValueStore.getInstance(
            getApplication(),
            PreferenceFile.PACKAGE.fileName
        ).putFloat("f_success_rate3", rate)
    }

    /**
     * Averages all three rates, zeros included: 0.9, 0.6 and 0.0 give 0.5. The list always has
     * three items, so the NaN branch is reached only if a stored rate is itself NaN.
     */
    fun getAverageSuccessRate(): Float {
        val average = listOf(getSuccessRate1(), getSuccessRate2(), getSuccessRate3()).average()
        if (average.isNaN()) {
            return 0.0f
        }
        return average.toFloat()
    }

    /**
     * Unlike the rate average, zero pings are dropped first, so 120, 0 and 80 give 100. When all
     * three are 0 the list is empty, average() yields NaN and 0 is returned. toInt truncates, so
     * 101 and 100 give 100.
     */
    fun getAveragePing(): Int {
        val average = listOf(getPing1(), getPing2(), getPing3()).filter { it != 0 }.average()
        if (average.isNaN()) {
            return 0
        }
        return average.toInt()
    }

    private var toggleFlag: Boolean? = null

    fun getToggleFlag(): Boolean? {
        if (toggleFlag != null) return toggleFlag
        val kv = KeyValueStore.getInstance(getApplication(), PreferenceFile.PACKAGE.fileName)
        toggleFlag = kv.getBoolean("b_has_toggle", false)
        return toggleFlag
    }

    /**
     * A null argument stores false and also sets the memory copy to null, so the next
     * getToggleFlag reads false back from the store. The other nullable Boolean setters that store
     * value ?: false behave the same way.
     */
    fun setToggleFlag(value: Boolean?) {
        this.toggleFlag = value
        KeyValueStore.getInstance(
            getApplication(),
            PreferenceFile.PACKAGE.fileName
        ).putBoolean("b_has_toggle", value ?: false)
    }

    /**
     * Accepts only the first positive timestamp while no offset is set, and later calls leave the
     * offset alone. The timestamp is treated as seconds, since elapsedRealtime is divided by 1000.
     * For example, 1,000,000 with 5,000 s since boot gives an offset of 995,000.
     */
    fun setInstallTimestamp(timestamp: Long) {
        if (timestamp > 0 && timestampOffset <= 0) {
            timestampOffset = timestamp - (SystemClock.elapsedRealtime() / 1000)
        }
    }

    /**
     * Works out whether the guide was viewed, stores the GlobalConfig JSON as "abTestType", and
     * starts the one-time first-install upload when the guide has not been viewed.
     */
    fun checkFirstLaunch(context: Context) {
        val guideViewed: Boolean
        if (UpgradeInfo.getPreviousVersion() < 151) {
            // When the previous version is below 151 and SmartPrefs has no entry yet, the flag is
            // copied from the default KeyValueStore. The contains check makes this copy happen
            // only once; later launches read SmartPrefs directly.
            if (!SmartPrefs.getInstance(PreferenceFile.GLOBAL_CONFIG.fileName)
                    .contains("guide_viewed")
            ) {
                guideViewed = KeyValueStore.getDefault().getBoolean("guide_viewed", false)
                SmartPrefs.getInstance(PreferenceFile.GLOBAL_CONFIG.fileName)
                    .putBoolean("guide_viewed", guideViewed)
            } else {
                guideViewed = SmartPrefs.getInstance(PreferenceFile.GLOBAL_CONFIG.fileName)
                    .getBoolean("guide_viewed")
            }
        } else {
            guideViewed = SmartPrefs.getInstance(PreferenceFile.GLOBAL_CONFIG.fileName)
                .getBoolean("guide_viewed")
        }

        // Commas become underscores, so {"a":1,"b":2} is stored as {"a":1_"b":2}.
        context.getSharedPreferences("global_config", Context.MODE_PRIVATE).edit()
            .putString(
                "abTestType",
                GlobalConfig.getConfigJson(context).replace(",", "_")
            ).apply()

        //第一次安装上传
        if (!guideViewed) {
            uploadFirstStatistic(getApplication(), "")
        }
    }

    fun setShowLoading(value: Boolean) {
        if (_showLoading != value) {
            _showLoading = value
            onKeyChange("key_show_loading")
        }
    }

    /**
     * Checks "FIRST_SENT" in the "UPLOADTIME" file on the calling thread. If it is unset, the send
     * moves to an IO thread, where sendFirstStatistic reads the flag again, so an upload that
     * finished between the two reads is not repeated.
     */
    private fun uploadFirstStatistic(context: Context, removeAccountId: String) {
        val sharedPreferences = context.getSharedPreferences("UPLOADTIME", Context.MODE_PRIVATE)
        //检查是否已经上传
        val checkSentValue = sharedPreferences.getBoolean("FIRST_SENT", false)
        LogUtil.logDebug(
            "ComDataStore",
            "onPost   jsonString: newUserStatistic checkSent: $checkSentValue"
        )
        // Once "FIRST_SENT" is true, this returns without scheduling any work.
        if (!checkSentValue) {
            ThreadUtils.runOnIo {
                sendFirstStatistic(context, sharedPreferences, removeAccountId)
            }
        } else {
            return
        }
    }

    /**
     * Runs on the IO thread and uploads synchronously through StatisticsManager. Nothing happens
     * when getInstance returns null.
     */
    private fun sendFirstStatistic(
        context: Context,
        sharedPreferences: SharedPreferences,
        removeAccountId: String
    ) {
        var instance = StatisticsManager.getInstance(context);
        //检查是否已经上传
        val checkSentValue = sharedPreferences.getBoolean("FIRST_SENT", false)
        LogUtil.logDebug(
            "ComDataStore",
            "onPost   jsonString: newUserStatistic run: ${checkSentValue}, ${instance}"
        )
        if (instance != null) {
            if (!checkSentValue) {
                val checkSent = instance.upLoadBasicInfoStaticDataSyncImmediate(
                    "105",
                    "200",
                    19,
                    false,
                    removeAccountId,
                    true
                );
                LogUtil.logDebug(
                    "ComDataStore",
                    "onPost   jsonString: newUserStatistic checkSent = $checkSent"
                )
                // "FIRST_SENT" is set only on a reported success, so a failed upload is tried
                // again on a later launch when checkFirstLaunch runs again with the guide still
                // unviewed.
                if (checkSent) {
                    var updaTime = System.currentTimeMillis()
                    // The current time is only the default. Once "UPDATA_TIME" exists it keeps its
                    // first stored value, so later successes do not move it.
                    updaTime =
                        sharedPreferences.getLong("UPDATA_TIME", updaTime);
                    sharedPreferences.edit().putLong("UPDATA_TIME", updaTime)
                        .putBoolean("FIRST_SENT", true).apply()

                }
            }


        }

    }

    fun setIpAddress(ipAddress: String?) {
        mIpAddress = ipAddress
        KeyValueStore.getInstance(
            getApplication(),
            PreferenceFile.PACKAGE.fileName
        ).putString("s_ip_address", ipAddress)
    }

    /**
     * An empty or null memory copy triggers a store read. A stored null therefore leads to a read
     * on every call.
     */
    fun getIpAddress(): String? {
        if (!TextUtils.isEmpty(mIpAddress)) {
            return mIpAddress
        }
        mIpAddress = KeyValueStore.getInstance(
            getApplication(),
            PreferenceFile.PACKAGE.fileName
        ).getString("s_ip_address", null)
        return mIpAddress
    }

    fun setConnIpCountry(value: String?) {
        connIpCountry = value
        KeyValueStore.getInstance(
            getApplication(),
            PreferenceFile.PACKAGE.fileName
        ).putString("s_conn_ip_country", value)
    }

    fun getConnIpCountry(): String? {
        if (!TextUtils.isEmpty(connIpCountry)) {
            return connIpCountry
        }
        connIpCountry = KeyValueStore.getInstance(
            getApplication(),
            PreferenceFile.PACKAGE.fileName
        ).getString("s_conn_ip_country", null)
        return connIpCountry
    }

    fun setDiscIpCountry(value: String?) {
        discIpCountry = value
        KeyValueStore.getInstance(
            getApplication(),
            PreferenceFile.PACKAGE.fileName
        ).putString("s_disc_ip_country", value)
    }

    fun getDiscIpCountry(): String? {
        if (!TextUtils.isEmpty(discIpCountry)) {
            return discIpCountry
        }
        discIpCountry = KeyValueStore.getInstance(
            getApplication(),
            PreferenceFile.PACKAGE.fileName
        ).getString("s_disc_ip_country", null)
        return discIpCountry
    }

    /**
     * Prefers the connected country over the discovered one. Empty strings count as missing, and
     * null is returned only when both are null or empty.
     */
    val activeIpCountry: String?
        get() {
            if (!getConnIpCountry().isNullOrEmpty()) {
                return getConnIpCountry()
            }
            if (!getDiscIpCountry().isNullOrEmpty()) {
                return getDiscIpCountry()
            }
            return null
        }

    // 已上传到服务器的 token（标记用途）
    fun getFirebaseTokenUploaded(): String? {
        return KeyValueStore.getInstance(
            getApplication(),
            PreferenceFile.PACKAGE.fileName
        ).getString("s_firebase_token_uploaded", null)
    }

    fun setFirebaseTokenUploaded(token: String?) {
        KeyValueStore.getInstance(
            getApplication(),
            PreferenceFile.PACKAGE.fileName
        ).putString("s_firebase_token_uploaded", token)
    }

    /** The country the server reported for this device's address. */
    fun setServerCountry(value: String?) {
        KeyValueStore.getInstance(getApplication(), PreferenceFile.PACKAGE.fileName).putString(PrefKeys.serverCountry, value)
    }

    fun getServerCountry(): String? =
        KeyValueStore.getInstance(getApplication(), PreferenceFile.PACKAGE.fileName).getString(PrefKeys.serverCountry, null)

    /**
     * msg is not read. The result is never null because it falls back to the cached locale
     * country, which Locale may report as an empty string.
     */
    fun getCountry(msg: String? = null): String {
        return activeIpCountry ?: systemCountry
    }

    fun setLastNotificationTime(lastNotificationTime: Long) {
        KeyValueStore.getInstance(
            getApplication(),
            PreferenceFile.PACKAGE.fileName
        ).putLong("l_last_request_notification_time", lastNotificationTime)
    }

    fun getLastNotificationTime(): Long {
        return KeyValueStore.getInstance(
            getApplication(),
            PreferenceFile.PACKAGE.fileName
        ).getLong("l_last_request_notification_time", 0L)
    }

    /**
     * Returns early when the value equals the memory copy, so listeners hear about real changes
     * only. An unloaded copy (null) differs from false, so that case still counts as a change. The
     * encrypted write runs inside runCatchingOrNull, and memory keeps the new value whatever the
     * write's outcome.
     */
    fun setAdFlag(adFlag: Boolean?) {
        if (ad == adFlag) return
        this.ad = adFlag
        onKeyChange(PrefKeys.cleanAuto)
        val context = AppContextHolder.getContext()
        runCatchingOrNull { saveAdFlag(context, adFlag) }
    }

    /**
     * Loads the flag once and keeps it. If loading gives null because there is no context yet, the
     * copy stays null and the next call tries again.
     */
    fun getAdFlag(): Boolean? {
        var flag = ad
        if (flag == null) {
            flag = loadAdFlag()
            ad = flag
        }
        return flag
    }

    private fun loadAdFlag(): Boolean? {
        val context = AppContextHolder.getContext() ?: return null
        return runCatchingOrNull { readAdFlag(context) }
    }

    /**
     * The plain string "false" is both the default and the unencrypted marker for false. Any other
     * value is decrypted and parsed, and parseBoolean gives true only for "true" in any letter
     * case, so other decrypted text reads as false.
     */
    private fun readAdFlag(context: Context): Boolean {
        val value = KeyValueStore.getInstance(context, context.packageName)
            .getString(PrefKeys.cleanAuto, "false")
        if (value == "false") {
            return false
        }
        return java.lang.Boolean.parseBoolean(CryptoUtils.decrypt(value, "utf-8"))
    }

    /**
     * Null is stored as encrypted "false", so a null flag reads back as false after a reload. With
     * no context nothing is written and null is returned.
     */
    private fun saveAdFlag(context: Context?, adFlag: Boolean?): KeyValueStore? {
        if (context != null) {
            return KeyValueStore.getInstance(context, context.packageName)
                .putString(
                    PrefKeys.cleanAuto,
                    CryptoUtils.encrypt((adFlag ?: false).toString(), "")
                )
        }
        return null
    }

    /**
     * Posts to vipChangedData on every call, even when nothing changes. Only a real change
     * notifies listeners under PrefKeys.vipPurchased, writes the encrypted value, and refreshes
     * the shortcut through initSdkIfNeeded; a null context skips both the write and the refresh.
     */
    fun setVipPurchased(value: Boolean?) {
        vipChangedData.postValue(true)
        if (vipPurchased != value) {
            vipPurchased = value
            onKeyChange(PrefKeys.vipPurchased)
            val context = AppContextHolder.getContext()
            if (context != null) {
                KeyValueStore.getInstance(context, context.packageName)
                    .putString(
                        PrefKeys.vipPurchased,
                        CryptoUtils.encrypt((value ?: false).toString(), "")
                    )
            }
            initSdkIfNeeded(context)
        }
    }

    /**
     * When ProcessHelper.getDebuggable returns false, the memory copy is bypassed and the store is
     * decrypted on every call. Only when it returns true or null is the value cached.
     */
    fun getVipPurchased(): Boolean? {
        if (ProcessHelper.getDebuggable() == false) {
            return loadVipPurchased()
        }
        var purchased = vipPurchased
        if (purchased == null) {
            purchased = loadVipPurchased()
            vipPurchased = purchased
        }
        return purchased
    }

    /**
     * Returns null when there is no context, and false when the read gives null. readVipPurchased
     * applies the same "false"-marker rule as readAdFlag.
     */
    private fun loadVipPurchased(): Boolean? {
        val context = AppContextHolder.getContext() ?: return null
        return runCatchingOrNull { readVipPurchased(context) } ?: false
    }

    private fun readVipPurchased(context: Context): Boolean {
        val value = KeyValueStore.getInstance(context, context.packageName)
            .getString(PrefKeys.vipPurchased, "false")
        if (value == "false") {
            return false
        }
        return java.lang.Boolean.parseBoolean(CryptoUtils.decrypt(value, "utf-8"))
    }

    fun notifyFirebaseAppIdChanged() {
        onKeyChange(PrefKeys.firebaseAppId)
    }

    /**
     * Listeners are reached through ThreadUtils.runOnUi, so onKeyChanged code runs on the UI
     * thread whichever thread calls this.
     */
    fun onKeyChange(key: String) {
        ThreadUtils.runOnUi { notifyListeners(key) }
    }

    /**
     * Listeners must not add or remove listeners inside onKeyChanged. Changing the HashSet during
     * this iteration makes the iterator throw ConcurrentModificationException.
     */
    private fun notifyListeners(key: String) {
        val iterator = listeners.iterator()
        while (iterator.hasNext()) {
            iterator.next().onKeyChanged(key)
        }
    }

    /**
     * Returns false when the same listener is already registered. removeListener likewise returns
     * false when the listener was not registered.
     */
    fun addListener(listener: ChangeListener): Boolean {
        return listeners.add(listener)
    }

    fun removeListener(listener: ChangeListener): Boolean {
        return listeners.remove(listener)
    }

    /**
     * Writes through to the default store only when the value differs from the memory copy. A key
     * not loaded yet (null) always differs, so the first set for a URL in a process always writes.
     */
    fun setUrlFlag(url: String, z: Boolean) {
        val key = toPrefKey(url)
        if (urlFlags[key] != z) {
            urlFlags[key] = z
            KeyValueStore.getDefaultInstance().putBoolean(key, z)
        }
    }

    /**
     * Loads the flag for this URL once, defaulting to false, and caches it, including the false
     * default.
     */
    fun getUrlFlag(url: String): Boolean {
        val key = toPrefKey(url)
        urlFlags[key]?.let { return it }
        val value = KeyValueStore.getDefaultInstance().getBoolean(key, false)
        urlFlags[key] = value
        return value
    }

    /**
     * SpStore keeps values as strings, so a missing or non-numeric value reads as 0. The setters
     * below store the decimal form of the Long.
     */
    fun getPerditaTempo(): Long {
        return runCatchingOrNull { getSpStore().getValue("sperditakonsumitempon")?.toLongOrNull() } ?: 0L
    }

    fun setPerditaTempo(value: Long) {
        getSpStore().putValue("sperditakonsumitempon", value.toString())
    }

    fun setSubsTime(subsDate: Long) {
        getSpStore().putValue("slstakonsumikonektitempon", subsDate.toString())
    }

    fun getSubsTime(): Long {
        return runCatchingOrNull { getSpStore().getValue("slstakonsumikonektitempon")?.toLongOrNull() } ?: 0L
    }

    /**
     * Builds the product id only for free-trial values ending in "_day": freetrial=7_day gives
     * packageName + ".subs_7_day". Once built it stays for the process. When there is no matching
     * value, null is returned and the next call tries again.
     */
    fun getYearSubsP(): String? {
        if (yearSubsP != null) return yearSubsP
        val trial = getFreeTrial()
        if (!TextUtils.isEmpty(trial) && trial != null && trial.endsWith("_day")) {
            yearSubsP = PackageConstants.packageName + ".subs_" + trial
        }
        return yearSubsP
    }

    private fun getSpStore() = SpStore.getInstance(getApplication())

    fun setSkonektiFinTempo(value: Long) {
        getSpStore().putValue("skonektifintempon", value.toString())
    }

    fun getSkonektiFinTempo(): Long {
        return runCatchingOrNull { getSpStore().getValue("skonektifintempon")?.toLongOrNull() } ?: 0L
    }

    fun setSmilastTempo(value: Long) {
        getSpStore().putValue("smilastekonsumastempon", value.toString())
    }

    fun getSmilastTempo(): Long {
        return runCatchingOrNull { getSpStore().getValue("smilastekonsumastempon")?.toLongOrNull() } ?: 0L
    }

    fun setStickTempo(value: Long) {
        getSpStore().putValue("stickkonsumiskonektitempon", value.toString())
    }

    /**
     * Caches only a non-null result. With no deeplink it returns null without caching, so a
     * deeplink stored later is still used; the same holds when the deeplink has no freetrial
     * parameter.
     */
    fun getFreeTrial(): String? {
        if (freeTrial != null) return freeTrial
        if (!getDeeplinkOrReported().isNullOrEmpty()) {
            freeTrial = runCatchingOrNull { getFreeTrialParam() }
            return freeTrial
        }
        return null
    }

    private fun getFreeTrialParam(): String? {
        val uri = Uri.parse(getDeeplinkOrReported())
        return if (uri == null) {
            null
        } else {
            uri.getQueryParameter("freetrial")
        }
    }

    /**
     * The empty-string default is cached as well, so after the first call the store is not read
     * again in this process.
     */
    fun getReportedDeeplink(): String? {
        if (reportedDeeplink != null) {
            return reportedDeeplink
        }
        reportedDeeplink = KeyValueStore.getInstance(
            getApplication(),
            PreferenceFile.PACKAGE.fileName
        ).getString("reported_deeplink", "")
        return reportedDeeplink
    }

    fun setDeeplink(value: String?) {
        deeplink = value
        KeyValueStore.getInstance(getApplication(), PreferenceFile.FADDL.fileName).putString("deeplink", value)
    }

    /**
     * A null result is not cached, so each call reads the FADDL store again until a value exists.
     */
    fun getDeeplink(): String? {
        if (deeplink != null) {
            return deeplink
        }
        deeplink = KeyValueStore.getInstance(
            getApplication(),
            PreferenceFile.FADDL.fileName
        ).getString("deeplink", null)
        return deeplink
    }

    /**
     * Falls back only when the first value is null, so a stored empty deeplink wins over the
     * reported one. The reported value defaults to "", which getFreeTrial treats as absent.
     */
    fun getDeeplinkOrReported(): String? {
        return getDeeplink() ?: getReportedDeeplink()
    }

    /**
     * Stored under PrefKeys.currentProductId in the package file. An empty memory copy falls back
     * to the store, and the value read there is not cached.
     */
    fun getDeeplinkCache(): String? {
        if (!TextUtils.isEmpty(deeplinkCacheValue)) {
            return deeplinkCacheValue
        }
        return KeyValueStore.getInstance(
            getApplication(),
            PreferenceFile.PACKAGE.fileName
        ).getString(PrefKeys.currentProductId, "")
    }

    fun setDeeplinkCache(deeplink: String?) {
        this.deeplinkCacheValue = deeplink
        KeyValueStore.getInstance(
            getApplication(),
            PreferenceFile.PACKAGE.fileName
        ).putString(PrefKeys.currentProductId, deeplink)
    }

    private var purchaseOriginalJson: String? = null

    /**
     * Same pattern as getDeeplinkCache: the memory copy is filled only by the setter, and stored
     * reads are not cached.
     */
    fun getPurchaseOriginalJsonToDB(): String? {
        if (!TextUtils.isEmpty(purchaseOriginalJson)) {
            return purchaseOriginalJson
        }
        return KeyValueStore.getInstance(
            getApplication(),
            PreferenceFile.PACKAGE.fileName
        ).getString("s_purchase_original_json", "")
    }

    fun setPurchaseOriginalJsonToDB(purchaseOriginalJson: String?) {
        this.purchaseOriginalJson = purchaseOriginalJson
        KeyValueStore.getInstance(
            getApplication(),
            PreferenceFile.PACKAGE.fileName
        ).putString("s_purchase_original_json", purchaseOriginalJson)
    }

    /**
     * With ExperimentManager's HT switch on, the answer is whether google_trial_offer equals 1.
     * Otherwise it is onlyDiamondProduct, which is true unless the default store's "buzatav" flag
     * is set.
     */
    fun isFreeTrialExperiment(): Boolean {
        return if (ExperimentManager.isHtEnabled()) {
            getGoogleTrialOffer() == 1
        } else {
            onlyDiamondProduct()
        }
    }

    fun onlyDiamondProduct(): Boolean {
        return !KeyValueStore.getDefault().getBoolean("buzatav", false)
    }

    /**
     * True only for HT groups 2 and 3; any other group value gives false.
     */
    fun isSubsOnlyExperiment(): Boolean {
        val group = ExperimentManager.getGroup("HT")
        return group == 2 || group == 3
    }

    fun getGoogleTrialOffer(): Int {
        return KeyValueStore.getInstance(getApplication(), StorageFile.STATE.fileName)
            .getInt("google_trial_offer", 0)
    }

    /**
     * Compares with the stored value, not a memory copy, so setting the same value again neither
     * writes, logs nor notifies.
     */
    fun setGoogleTrialOffer(value: Int) {
        if (getGoogleTrialOffer() == value) {
            return
        }
        KeyValueStore.getInstance(getApplication(), StorageFile.STATE.fileName)
            .putInt("google_trial_offer", value)
        LogUtil.logDebug("HT_flow", "googleTrialOffer changed to $value")
        onKeyChange("google_trial_offer")
    }

    private var overlayClosed: Boolean? = null

    /**
     * Skips the write when the memory copy already matches. The copy starts null and nothing here
     * loads it from the store, so the first call after launch with a non-null value always writes.
     */
    fun setOverlayClosed(closed: Boolean?) {
        if (overlayClosed == closed) return
        overlayClosed = closed
        val kv = KeyValueStore.getInstance(getApplication(), PreferenceFile.PACKAGE.fileName)
        kv.putBoolean("b_has_overlay_di45_closed", closed ?: false)
    }

    private var hasColdDismissExpired: Boolean? = null

    /**
     * Unlike setOverlayClosed, this writes on every call.
     */
    fun setColdDismissExpired(closed: Boolean?) {
        hasColdDismissExpired = closed
        val kv = KeyValueStore.getInstance(getApplication(), PreferenceFile.PACKAGE.fileName)
        kv.putBoolean("b_has_cold_dismiss_expired", closed ?: false)
    }

    fun getColdDismissExpired(): Boolean? {
        if (hasColdDismissExpired != null) return hasColdDismissExpired
        val kv = KeyValueStore.getInstance(getApplication(), PreferenceFile.PACKAGE.fileName)
        hasColdDismissExpired = kv.getBoolean("b_has_cold_dismiss_expired", false)
        return hasColdDismissExpired
    }

    private var neverRemindTiktok: Boolean? = null

    fun setNeverRemindTiktok(neverRemindTiktok: Boolean?) {
        this.neverRemindTiktok = neverRemindTiktok
        KeyValueStore.getInstance(
            getApplication(),
            PreferenceFile.PACKAGE.fileName
        ).putBoolean("b_never_remind_tiktok", neverRemindTiktok ?: false)
    }

    fun getNeverRemindTiktok(): Boolean? {
        if (neverRemindTiktok != null) return neverRemindTiktok
        val kv = KeyValueStore.getInstance(getApplication(), PreferenceFile.PACKAGE.fileName)
        neverRemindTiktok = kv.getBoolean("b_never_remind_tiktok", false)
        return neverRemindTiktok
    }

    private var premiumGuide: Boolean? = null

    /**
     * Listeners are notified under PrefKeys.firebaseAppId, and only when the memory copy changes.
     * The value is stored under PrefKeys.biDid, and the store write and the isPremiumEnableData
     * post happen on every call.
     */
    fun setPremiumGuide(guideFlag: Boolean?) {
        if (premiumGuide != guideFlag) {
            this.premiumGuide = guideFlag
            onKeyChange(PrefKeys.firebaseAppId)
        }
        KeyValueStore.getInstance(
            getApplication(),
            PreferenceFile.PACKAGE.fileName
        ).putBoolean(PrefKeys.biDid, guideFlag ?: false)
        isPremiumEnableData.postValue(true)
    }

    /**
     * Reads PrefKeys.biDid, the key setPremiumGuide writes.
     */
    fun getPremiumGuide(): Boolean? {
        if (premiumGuide != null) return premiumGuide
        val kv = KeyValueStore.getInstance(getApplication(), PreferenceFile.PACKAGE.fileName)
        premiumGuide = kv.getBoolean(PrefKeys.biDid, false)
        return premiumGuide
    }

    private var guideFlag: Boolean? = null

    fun setGuideFlag(guideFlag: Boolean?) {
        this.guideFlag = guideFlag
        KeyValueStore.getInstance(
            getApplication(),
            PreferenceFile.PACKAGE.fileName
        ).putBoolean("b_guide_flag", guideFlag ?: false)
    }

    fun getGuideFlag(): Boolean? {
        if (guideFlag != null) return guideFlag
        val kv = KeyValueStore.getInstance(getApplication(), PreferenceFile.PACKAGE.fileName)
        guideFlag = kv.getBoolean("b_guide_flag", false)
        return guideFlag
    }

    /** Whether the main page's survey entry shows (SurveyController); nothing reads it yet. */
    private var surveyVisible = false

    fun setSurveyVisible(visible: Boolean) {
        surveyVisible = visible
    }

    private var hasReportUserInfoError: Boolean? = null

    /**
     * The error and success flags use separate keys and are kept independently, so both can be
     * true at the same time.
     */
    fun setReportUserInfoErrorFlag(flag: Boolean?) {
        this.hasReportUserInfoError = flag
        KeyValueStore.getInstance(
            getApplication(),
            PreferenceFile.PACKAGE.fileName
        ).putBoolean("b_has_report_userinfo_error", flag ?: false)
    }

    fun getReportUserInfoErrorFlag(): Boolean? {
        if (hasReportUserInfoError != null) return hasReportUserInfoError
        val kv = KeyValueStore.getInstance(getApplication(), PreferenceFile.PACKAGE.fileName)
        hasReportUserInfoError = kv.getBoolean("b_has_report_userinfo_error", false)
        return hasReportUserInfoError
    }

    private var hasReportUserInfoSuccess: Boolean? = null

    fun setReportUserInfoSuccessFlag(flag: Boolean?) {
        this.hasReportUserInfoSuccess = flag
        KeyValueStore.getInstance(
            getApplication(),
            PreferenceFile.PACKAGE.fileName
        ).putBoolean("b_has_report_userinfo_success", flag ?: false)
    }

    fun getReportUserInfoSuccessFlag(): Boolean? {
        if (hasReportUserInfoSuccess != null) return hasReportUserInfoSuccess
        val kv = KeyValueStore.getInstance(getApplication(), PreferenceFile.PACKAGE.fileName)
        hasReportUserInfoSuccess = kv.getBoolean("b_has_report_userinfo_success", false)
        return hasReportUserInfoSuccess
    }

    private var vipPaidFlag: Boolean? = null

    /**
     * getVipValid sets this to true whenever the VIP decision drops from valid to invalid between
     * two of its calls.
     */
    fun setVipPaidFlag(flag: Boolean?) {
        this.vipPaidFlag = flag
        KeyValueStore.getInstance(
            getApplication(),
            PreferenceFile.PACKAGE.fileName
        ).putBoolean("bvieksvalidiintamarko", flag ?: false)
    }

    private var cdnForStatisEnabled: Boolean? = null

    /**
     * The two CDN flags follow the nullable-Boolean pattern: null stores false, and the getter
     * then reloads it.
     */
    fun setCdnForStatisEnabled(flag: Boolean?) {
        this.cdnForStatisEnabled = flag
        KeyValueStore.getInstance(
            getApplication(),
            PreferenceFile.PACKAGE.fileName
        ).putBoolean("vpna_b_enable_cdn_for_statis", flag ?: false)
    }

    fun getCdnForStatisEnabled(): Boolean? {
        if (cdnForStatisEnabled != null) return cdnForStatisEnabled
        val kv = KeyValueStore.getInstance(getApplication(), PreferenceFile.PACKAGE.fileName)
        cdnForStatisEnabled = kv.getBoolean("vpna_b_enable_cdn_for_statis", false)
        return cdnForStatisEnabled
    }

    private var cdnApiEnabledForFiltered: Boolean? = null

    fun setCdnApiEnabledForFiltered(flag: Boolean?) {
        this.cdnApiEnabledForFiltered = flag
        KeyValueStore.getInstance(
            getApplication(),
            PreferenceFile.PACKAGE.fileName
        ).putBoolean("vpna_b_enable_cdn_api_for_filtered", flag ?: false)
    }

    fun getCdnApiEnabledForFiltered(): Boolean? {
        if (cdnApiEnabledForFiltered != null) return cdnApiEnabledForFiltered
        val kv = KeyValueStore.getInstance(getApplication(), PreferenceFile.PACKAGE.fileName)
        cdnApiEnabledForFiltered = kv.getBoolean("vpna_b_enable_cdn_api_for_filtered", false)
        return cdnApiEnabledForFiltered
    }

    private var isVipWithDate: Boolean? = null

    /**
     * Same nullable-Boolean pattern, stored under its own key.
     */
    fun setIsVipWithDate(isVipWithDate: Boolean?) {
        this.isVipWithDate = isVipWithDate
        KeyValueStore.getInstance(
            getApplication(),
            PreferenceFile.PACKAGE.fileName
        ).putBoolean("blastavpeksvalidiis", isVipWithDate ?: false)
    }

    fun getIsVipWithDate(): Boolean? {
        if (isVipWithDate != null) return isVipWithDate
        val kv = KeyValueStore.getInstance(getApplication(), PreferenceFile.PACKAGE.fileName)
        isVipWithDate = kv.getBoolean("blastavpeksvalidiis", false)
        return isVipWithDate
    }

    /**
     * 1 on the local day of installation, 2 afterwards. The "b_last_vip_" keys include this
     * number, so the saved VIP state is tracked separately for the install day and for later days.
     */
    fun isNewUserPhase(): Int {
        return if (isAppInstalledWithin24Hours()) 1 else 2
    }

    // Whether the current local day is still the day of installation
    fun isAppInstalledWithin24Hours(): Boolean {
        // Both instants are shifted by zoneOffset into local time. The install instant is floored
        // to its local midnight and one day is added. With offset 0 and an install at 10:00 on day
        // D, the boundary is 00:00 on D+1, so this stays true for only 14 hours. The offset is
        // taken once per process and applied to both instants.
        return System.currentTimeMillis() + zoneOffset <
                ((installTime + zoneOffset) / 86400000L + 1L) * 86400000L
    }

    /**
     * Reads the store named by context.packageName, while getStoredNewUserVersion and
     * isNewUserVersion read PreferenceFile.PACKAGE's file; they agree only if those names match.
     * With nothing stored, the running version code is returned.
     */
    fun getNewUserVersion(context: Context): Int {
        return KeyValueStore.getInstance(
            context,
            context.packageName
        ).getInt(
            "i_new_user_version",
            AppVersion.getVersionCode(getApplication())
        )
    }

    fun getStoredNewUserVersion(): Int {
        return KeyValueStore.getInstance(getApplication(), PreferenceFile.PACKAGE.fileName)
            .getInt("i_new_user_version", 0)
    }

    /**
     * Does something only while SmartPrefs holds no positive version. It then copies a positive
     * package-store value, or stores 173 when there is none; once a positive value is set, later
     * calls do nothing.
     */
    fun initNewUserVersion(context: Context) {
        val prefs = SmartPrefs.getInstance(PreferenceFile.GLOBAL_CONFIG.fileName)
        if (prefs.getInt(StoreKeys.newUserVersion, 0) <= 0) {
            val version = KeyValueStore.getInstance(context, PreferenceFile.PACKAGE.fileName)
                .getInt("i_new_user_version", 0)
            if (version > 0) {
                SmartPrefs.getInstance(PreferenceFile.GLOBAL_CONFIG.fileName)
                    .putInt(StoreKeys.newUserVersion, version)
                return
            }
            SmartPrefs.getInstance(PreferenceFile.GLOBAL_CONFIG.fileName)
                .putInt(StoreKeys.newUserVersion, 173)
        }
    }

    /**
     * The method has no date check, so every call adds one to the counter for 47.
     */
    fun initNewUserVersion47(context: Context) {
        incrementNewUserActiveDays(context, 47)
    }

    fun getNewUserVersion47(context: Context): Int {
        return getNewUserActiveDays(context, 47)
    }

    private fun getNewUserActiveDays(context: Context, version: Int): Int {
        return runCatchingOrNull { readNewUserActiveDays(context, version) } ?: 0
    }

    /**
     * For version 47 the key is "i_new_user_begin_47_active_days". A missing key reads as 0.
     */
    private fun readNewUserActiveDays(context: Context, version: Int): Int? {
        val kv = SmartPrefs.getInstance(PreferenceFile.SP_COUNTER.fileName)
        val key = String.format("i_new_user_begin_%s_active_days", version)
        return kv.getInt(key, 0)
    }

    private fun incrementNewUserActiveDays(context: Context, version: Int) {
        val kv = SmartPrefs.getInstance(PreferenceFile.SP_COUNTER.fileName)
        val key = String.format("i_new_user_begin_%s_active_days", version)
        val days = kv.getInt(key, 0)
        kv.putInt(
            String.format("i_new_user_begin_%s_active_days", version),
            days + 1
        )
    }

    fun isNewUser125(context: Context): Boolean {
        return isNewUserVersion(context, 125)
    }

    fun isNewUser130(context: Context): Boolean {
        return isNewUserVersion(context, 130)
    }

    fun isNewUser134(context: Context): Boolean {
        return isNewUserVersion(context, 134)
    }

    /**
     * True when the recorded version is at least the given one. With nothing stored the running
     * version code is used, so on a build with version code 140 and no record, isNewUser134 is
     * true.
     */
    private fun isNewUserVersion(context: Context, version: Int): Boolean {
        return KeyValueStore.getInstance(
            context,
            PreferenceFile.PACKAGE.fileName
        )
            .getInt(
                "i_new_user_version",
                AppVersion.getVersionCode(getApplication())
            ) >= version
    }

    private var vipExpiredTime: Long? = null

    /**
     * A null argument stores 0 and clears the memory copy, so the next read returns 0.
     */
    fun setVipExpiredTime(vipExpiredTime: Long?) {
        this.vipExpiredTime = vipExpiredTime
        KeyValueStore.getInstance(
            getApplication(),
            PreferenceFile.PACKAGE.fileName
        ).putLong("l_vip_expired_time", vipExpiredTime ?: 0L)
    }

    fun getVipExpiredTime(): Long? {
        if (vipExpiredTime != null) return vipExpiredTime
        val kv = KeyValueStore.getInstance(getApplication(), PreferenceFile.PACKAGE.fileName)
        vipExpiredTime = kv.getLong("l_vip_expired_time", 0L)
        return vipExpiredTime
    }

    private var deviceIp: String? = null

    /**
     * Null removes the key instead of storing an empty value, so getDeviceIp then returns null
     * from the store.
     */
    fun setDeviceIp(deviceIp: String?) {
        this.deviceIp = deviceIp
        if (deviceIp != null) {
            applicationInstance?.let {
                KeyValueStore.getInstance(it, PreferenceFile.PACKAGE.fileName)
                    .putString("s_device_ip", deviceIp)
            }
        } else {
            applicationInstance?.let {
                KeyValueStore.getInstance(it, PreferenceFile.PACKAGE.fileName).remove("s_device_ip")
            }
        }
    }

    /**
     * The stored value is returned but not cached. Only setDeviceIp fills the memory copy.
     */
    fun getDeviceIp(): String? {
        if (deviceIp != null) return deviceIp
        val application = applicationInstance ?: return null
        return KeyValueStore.getInstance(application, PreferenceFile.PACKAGE.fileName)
            .getString("s_device_ip", null)
    }

    /**
     * These node references live only in memory. They start null on each launch and are never
     * written to a store.
     */
    var connectedNode: AccNodeBean? = null

    var selectedNode: AccNodeBean? = null

    var lastNode: AccNodeBean? = null

    private val systemLanguageCache: String? = null
    private var systemCountryValue: String? = null

    val systemLanguage: String
        get() {
            return systemLanguageCache ?: Locale.getDefault().language
        }

    /**
     * Captures the locale's country on first read and keeps it. A locale change while the process
     * runs does not change the returned value.
     */
    val systemCountry: String
        get() {
            systemCountryValue?.let { return it }
            return Locale.getDefault().country.also { systemCountryValue = it }
        }

    /**
     * "Yes" when any of the three probe slots holds a non-empty source, and an empty string when
     * all three are empty.
     */
    val isIpStatus: String
        get() = if (isPinged == "" && isPinged2 == "" && isPinged3 == "") "" else "Yes"

    /**
     * VIP holds when any source says so. The sources are checked in order, the decrypted purchase
     * flag, an active free period, then the PrefKeys.cleanAuto flag, and checking stops at the
     * first true. Every call records its result; a change from true to false since the previous
     * call sets the paid flag.
     */
    fun getVipValid(): Boolean {
        val valid = getVipPurchased() == true || isVipFreeActive() || getAdFlag() == true
        if (lastVipValid == true && !valid) {
            setVipPaidFlag(true)
        }
        lastVipValid = valid
        return valid
    }

    /**
     * The priority differs from getVipValid. An active free period returns "2" even for a
     * purchaser, then a purchase gives "1", the PrefKeys.cleanAuto flag "3", and no source "0".
     */
    fun getVipType(): String {
        if (isVipFreeActive()) {
            return "2"
        }
        if (getVipPurchased() == true) {
            return "1"
        }
        if (getAdFlag() == true) {
            return "3"
        }
        return "0"
    }

    /**
     * Only free type 1 counts. The end time is compared with elapsedRealtime plus the stored
     * server offset: an end of 10,000,000 against 4,000,000 plus 5,000,000 is still active. After
     * the end passes, the type is reset to 0, which also posts to vipChangedData, and later calls
     * return false straight away.
     */
    private fun isVipFreeActive(): Boolean {
        val type = getVipFreeType()
        if (type != null && type == 1) {
            val until = getVipFreeUntil() ?: 0L
            if (until > SystemClock.elapsedRealtime() + (getServerTimeOffset() ?: 0L)) {
                return true
            }
            setVipFreeType(0)
        }
        return false
    }

    private var vipFreeType: Int? = null

    /**
     * Loads the type once, 0 if absent, and keeps it until syncVipStatus clears the memory copy.
     */
    fun getVipFreeType(): Int? {
        if (vipFreeType != null) return vipFreeType
        vipFreeType = KeyValueStore.getInstance(getApplication(), PreferenceFile.PACKAGE.fileName)
            .getInt("miliberasvp", 0)
        return vipFreeType
    }

    fun setVipFreeType(value: Int?) {
        vipChangedData.postValue(true)
        vipFreeType = value
        KeyValueStore.getInstance(getApplication(), PreferenceFile.PACKAGE.fileName)
            .putInt("miliberasvp", value ?: 0)
    }

    private var vipFreeUntil: Long? = null

    /**
     * 0 when unset, which isVipFreeActive treats as already ended.
     */
    fun getVipFreeUntil(): Long? {
        if (vipFreeUntil != null) return vipFreeUntil
        vipFreeUntil = KeyValueStore.getInstance(getApplication(), PreferenceFile.PACKAGE.fileName)
            .getLong("lliberavpeksvalidi\u011dotempo", 0L)
        return vipFreeUntil
    }

    fun setVipFreeUntil(value: Long?) {
        vipChangedData.postValue(true)
        vipFreeUntil = value
        KeyValueStore.getInstance(getApplication(), PreferenceFile.PACKAGE.fileName)
            .putLong("lliberavpeksvalidi\u011dotempo", value ?: 0L)
    }

    private var serverTimeOffset: Long? = null

    /**
     * 0 when unset. isVipFreeActive then compares the end time with bare elapsedRealtime.
     */
    fun getServerTimeOffset(): Long? {
        if (serverTimeOffset != null) return serverTimeOffset
        serverTimeOffset = KeyValueStore.getInstance(getApplication(), PreferenceFile.PACKAGE.fileName)
            .getLong("lservilatempoofseto", 0L)
        return serverTimeOffset
    }

    fun setServerTimeOffset(value: Long?) {
        serverTimeOffset = value
        KeyValueStore.getInstance(getApplication(), PreferenceFile.PACKAGE.fileName)
            .putLong("lservilatempoofseto", value ?: 0L)
    }

    /**
     * Returns null when the check throws, so callers must handle three outcomes.
     */
    fun isVipChanged(context: Context, tabIndex: Int): Boolean? {
        return runCatchingOrNull { checkVipChanged(context, tabIndex) }
    }

    /**
     * The key is built from the phase and the tab, so phase 1 and tab 2 give "b_last_vip_1_2". A
     * missing key counts as changed, so the check returns true until saveLastVip records the
     * current decision for that phase and tab.
     */
    private fun checkVipChanged(context: Context, tabIndex: Int): Boolean {
        val store = KeyValueStore.getInstance(context, PreferenceFile.PACKAGE.fileName)
        if (!store.containsKey("b_last_vip_" + isNewUserPhase() + "_" + tabIndex)) {
            return true
        }
        return KeyValueStore.getInstance(context, PreferenceFile.PACKAGE.fileName)
            .getBoolean("b_last_vip_" + isNewUserPhase() + "_" + tabIndex, false) != getVipValid()
    }

    /**
     * Stores the current getVipValid result for the phase and tab. Because the phase is in the
     * key, the install day and later days keep separate records.
     */
    fun saveLastVip(context: Context, tabIndex: Int) {
        KeyValueStore.getInstance(context, PreferenceFile.PACKAGE.fileName)
            .putBoolean("b_last_vip_" + isNewUserPhase() + "_" + tabIndex, getVipValid())
    }

    fun setAdTimeFlag(value: Boolean) {
        adTimeFlag = value
    }

    /**
     * With a context, refreshes the launcher shortcut through VpnShortcutHelper inside
     * runCatchingOrNull. Without one, nothing happens.
     */
    private fun initSdkIfNeeded(context: Context?) {
        if (context != null) {
            runCatchingOrNull {
                initStatisticsSdk(context)
            }
        }
    }

    private fun initStatisticsSdk(context: Context) {
        VpnShortcutHelper.updateShortcut(context)
    }

    /**
     * Recomputed on every read: the common request parameters as a string, Base64-encoded by
     * Base64Util.
     */
    val deviceDetail: String
        get() {
            val application = applicationInstance
            val detail = if (application != null) {
                NetUtils.buildCommonParams(application).toString()
            } else {
                ""
            }
            return Base64Util.encodeString(detail)
        }

    /**
     * Offset of the default time zone in milliseconds at first access, including any daylight
     * saving in effect then. It is not updated later in the process.
     */
    val zoneOffset: Int by lazy {
        TimeZone.getDefault().getOffset(System.currentTimeMillis())
    }

    /**
     * Shanghai's offset taken once at first access. That zone has no daylight saving, so it is
     * 28,800,000 ms, eight hours.
     */
    val shanghaiOffset: Int by lazy {
        TimeZone.getTimeZone("Asia/Shanghai").getOffset(System.currentTimeMillis())
    }

    /**
     * Counts local calendar days since installation, starting at 1. Both instants are truncated to
     * local midnight and the difference is rounded, so an install at 23:00 on day D and now at
     * 00:30 on D+1 gives 2. Rounding absorbs the 23- or 25-hour days at daylight-saving changes.
     * With installTime 0 it counts from the epoch's local day.
     */
    fun getDailyEpoch(): Int {
        val epoch = System.currentTimeMillis()
        val installInstance = Calendar.getInstance()
        installInstance.setTimeInMillis(installTime)
        val todayInstance = Calendar.getInstance()
        todayInstance.setTimeInMillis(epoch)
        installInstance.set(Calendar.HOUR_OF_DAY, 0)
        installInstance.set(Calendar.MINUTE, 0)
        installInstance.set(Calendar.SECOND, 0)
        installInstance.set(Calendar.MILLISECOND, 0)
        todayInstance.set(Calendar.HOUR_OF_DAY, 0)
        todayInstance.set(Calendar.MINUTE, 0)
        todayInstance.set(Calendar.SECOND, 0)
        todayInstance.set(Calendar.MILLISECOND, 0)
        return Math.round((todayInstance.getTimeInMillis() - installInstance.getTimeInMillis())
                / (86400 * 1000.0)).toInt() + 1
    }

    /**
     * Null while the install time is unknown. Otherwise the time is formatted in the default time
     * zone, with US locale digits so the text does not depend on the device language.
     */
    fun getInstallTimeText(): String? {
        if (installTime == 0L) {
            return null
        }
        return SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(installTime)
    }

    private var slowBannerEndTime: Long? = null

    /**
     * Kept in the EXPERIMENT SmartPrefs file, not the package store. 0 when unset.
     */
    fun getSlowBannerEndTime(): Long? {
        if (slowBannerEndTime != null) return slowBannerEndTime
        val kv = SmartPrefs.getInstance(PreferenceFile.EXPERIMENT.fileName)
        slowBannerEndTime = kv.getLong(
            "l_show_server_slow_banner_end_time",
            0L
        )
        return slowBannerEndTime
    }

    fun setSlowBannerEndTime(slowBannerEndTime: Long?) {
        DataStore2.slowBannerEndTime = slowBannerEndTime
        SmartPrefs.getInstance(PreferenceFile.EXPERIMENT.fileName).putLong(
            "l_show_server_slow_banner_end_time",
            slowBannerEndTime ?: 0L
        )
    }

    /**
     * Reads synchronously, while setFront writes on an IO task. An isFront call right after
     * setFront may still return the previous value.
     */
    fun isFront(): Boolean {
        return KeyValueStore.getInstance(getApplication(), StorageFile.BG.fileName)
            .getBoolean("isFront", false)
    }

    /**
     * The write is posted to BackgroundExecutor, so the caller does not wait for the store.
     */
    fun setFront(value: Boolean) {
        BackgroundExecutor.postToIo {
            KeyValueStore.getInstance(getApplication(), StorageFile.BG.fileName)
                .putBoolean("isFront", value)
        }
    }

    private var savedSwitch: Boolean? = null

    /**
     * The !! holds because the branch above has just assigned a non-null Boolean when the copy was
     * null.
     */
    fun getSavedSwitch(): Boolean {
        if (savedSwitch == null) {
            savedSwitch = KeyValueStore.getInstance(getApplication(), PreferenceFile.PACKAGE.fileName)
                .getBoolean(PrefKeys.savedSwitch, false)
        }
        return savedSwitch!!
    }

    fun setSavedSwitch(value: Boolean) {
        savedSwitch = value
        KeyValueStore.getInstance(getApplication(), PreferenceFile.PACKAGE.fileName)
            .putBoolean(PrefKeys.savedSwitch, value)
    }

    private var labelText: String? = null

    /**
     * The label, tag, mark and note texts share one pattern. The empty-string default is cached on
     * first read. The setter passes its value, null included, to the store, and a null memory copy
     * makes the next read go back to the store.
     */
    fun getLabelText(): String? {
        if (labelText != null) return labelText
        labelText = KeyValueStore.getInstance(getApplication(), PreferenceFile.PACKAGE.fileName)
            .getString(PrefKeys.labelText, "")
        return labelText
    }

    fun setLabelText(value: String?) {
        labelText = value
        KeyValueStore.getInstance(getApplication(), PreferenceFile.PACKAGE.fileName)
            .putString(PrefKeys.labelText, value)
    }

    private var tagText: String? = null

    fun getTagText(): String? {
        if (tagText != null) return tagText
        tagText = KeyValueStore.getInstance(getApplication(), PreferenceFile.PACKAGE.fileName)
            .getString(PrefKeys.tagText, "")
        return tagText
    }

    fun setTagText(value: String?) {
        tagText = value
        KeyValueStore.getInstance(getApplication(), PreferenceFile.PACKAGE.fileName)
            .putString(PrefKeys.tagText, value)
    }

    private var markText: String? = null

    fun getMarkText(): String? {
        if (markText != null) return markText
        markText = KeyValueStore.getInstance(getApplication(), PreferenceFile.PACKAGE.fileName)
            .getString(PrefKeys.markText, "")
        return markText
    }

    fun setMarkText(value: String?) {
        markText = value
        KeyValueStore.getInstance(getApplication(), PreferenceFile.PACKAGE.fileName)
            .putString(PrefKeys.markText, value)
    }

    private var noteText: String? = null

    fun getNoteText(): String? {
        if (noteText != null) return noteText
        noteText = KeyValueStore.getInstance(getApplication(), PreferenceFile.PACKAGE.fileName)
            .getString(PrefKeys.noteText, "")
        return noteText
    }

    fun setNoteText(value: String?) {
        noteText = value
        KeyValueStore.getInstance(getApplication(), PreferenceFile.PACKAGE.fileName)
            .putString(PrefKeys.noteText, value)
    }

    private var installSource: String? = null

    /**
     * Defaults to "Google" when nothing is stored, and that default is cached too.
     */
    fun getInstallSource(): String {
        if (installSource == null) {
            installSource = KeyValueStore.getInstance(getApplication(), PreferenceFile.PACKAGE.fileName)
                .getString(PrefKeys.installSource, "Google")
        }
        return installSource!!
    }

    fun setInstallSource(value: String) {
        installSource = value
        KeyValueStore.getInstance(getApplication(), PreferenceFile.PACKAGE.fileName)
            .putString(PrefKeys.installSource, value)
    }

    private var adGroupLabel: String? = null

    fun getAdGroupLabel(): String? {
        if (adGroupLabel != null) return adGroupLabel
        adGroupLabel = KeyValueStore.getInstance(getApplication(), PreferenceFile.PACKAGE.fileName)
            .getString("s_ad_group_label", "")
        return adGroupLabel
    }

    /**
     * Null is stored as an empty string, while the memory copy becomes null until the next read.
     */
    fun setAdGroupLabel(value: String?) {
        adGroupLabel = value
        KeyValueStore.getInstance(getApplication(), PreferenceFile.PACKAGE.fileName)
            .putString("s_ad_group_label", value ?: "")
    }

    private var darkMode: Boolean? = null

    /**
     * Uses "b_enable_dark_mode", a different key from the "b_dark_mode" read by isDarkModeEnabled,
     * so neither sees the other's writes.
     */
    fun getDarkMode(): Boolean? {
        if (darkMode != null) return darkMode
        darkMode = KeyValueStore.getInstance(getApplication(), PreferenceFile.PACKAGE.fileName)
            .getBoolean("b_enable_dark_mode", false)
        return darkMode
    }

    fun setDarkMode(value: Boolean?) {
        darkMode = value
        KeyValueStore.getInstance(getApplication(), PreferenceFile.PACKAGE.fileName)
            .putBoolean("b_enable_dark_mode", value ?: false)
    }

    private var firebaseCacheFlag: Boolean? = null

    fun setFirebaseCacheFlag(value: Boolean?) {
        firebaseCacheFlag = value
        KeyValueStore.getInstance(getApplication(), PreferenceFile.PACKAGE.fileName)
            .putBoolean("b_has_firebase_cache_v98", value ?: false)
    }

    private var dayPassFlag: Boolean? = null

    /**
     * Non-null values are stored encrypted, like the VIP flags. Null removes the key instead of
     * storing false.
     */
    fun setDayPassFlag(value: Boolean?) {
        dayPassFlag = value
        if (value != null) {
            KeyValueStore.getInstance(getApplication(), PreferenceFile.PACKAGE.fileName)
                .putString("bhavasaetiunutagonv", CryptoUtils.encrypt(value.toString(), ""))
            return
        }
        KeyValueStore.getInstance(getApplication(), PreferenceFile.PACKAGE.fileName)
            .remove("bhavasaetiunutagonv")
    }

    fun hadFreeTrial(): Boolean =
        KeyValueStore.getInstance(getApplication(), PreferenceFile.PACKAGE.fileName).getBoolean("b_had_free_trial", false)

    fun setHadFreeTrial(value: Boolean) {
        KeyValueStore.getInstance(getApplication(), PreferenceFile.PACKAGE.fileName)
            .putBoolean("b_had_free_trial", value)
    }

    private var token: String? = null

    /**
     * The memory copy is filled only by setToken. Before that, each call reads "s_token" from the
     * store named after the package, separate from the "s_auth_token" entry of getAuthToken, or
     * returns null without a context.
     */
    fun getToken(): String? {
        if (token != null) return token
        val context = AppContextHolder.getContext() ?: return null
        return KeyValueStore.getInstance(context, context.packageName).getString("s_token", null)
    }

    /**
     * Memory is updated even when no context is available, in which case nothing is stored.
     */
    fun setToken(value: String?) {
        token = value
        val context = AppContextHolder.getContext()
        if (context != null) {
            KeyValueStore.getInstance(context, context.packageName).putString("s_token", value)
        }
    }

    private var promotionCount: Int? = null

    /**
     * The count getters cache the stored value, 0 if absent. The setters store null as 0, so a
     * null set reads back as 0.
     */
    fun getPromotionCount(): Int? {
        if (promotionCount != null) return promotionCount
        promotionCount = KeyValueStore.getInstance(getApplication(), PreferenceFile.PACKAGE.fileName)
            .getInt("i_promotion_count", 0)
        return promotionCount
    }

    fun setPromotionCount(value: Int?) {
        promotionCount = value
        KeyValueStore.getInstance(getApplication(), PreferenceFile.PACKAGE.fileName)
            .putInt("i_promotion_count", value ?: 0)
    }

    private var promotionGiftCount: Int? = null

    fun getPromotionGiftCount(): Int? {
        if (promotionGiftCount != null) return promotionGiftCount
        promotionGiftCount = KeyValueStore.getInstance(getApplication(), PreferenceFile.PACKAGE.fileName)
            .getInt("i_promotion_gift_count", 0)
        return promotionGiftCount
    }

    fun setPromotionGiftCount(value: Int?) {
        promotionGiftCount = value
        KeyValueStore.getInstance(getApplication(), PreferenceFile.PACKAGE.fileName)
            .putInt("i_promotion_gift_count", value ?: 0)
    }

    private var rewardCount: Int? = null

    fun getRewardCount(): Int? {
        if (rewardCount != null) return rewardCount
        rewardCount = KeyValueStore.getInstance(getApplication(), PreferenceFile.PACKAGE.fileName)
            .getInt("i_reward_count", 0)
        return rewardCount
    }

    fun setRewardCount(value: Int?) {
        rewardCount = value
        KeyValueStore.getInstance(getApplication(), PreferenceFile.PACKAGE.fileName)
            .putInt("i_reward_count", value ?: 0)
    }

    /**
     * These reward values are write-only here; they have no memory copy and no reader in this
     * object.
     */
    fun setDayTotalRewardCount(value: Int) {
        KeyValueStore.getInstance(getApplication(), PreferenceFile.PACKAGE.fileName)
            .putInt("i_day_total_reward_count", value)
    }

    fun setRewardDuration(value: Int) {
        KeyValueStore.getInstance(getApplication(), PreferenceFile.PACKAGE.fileName)
            .putInt("i_reward_duration", value)
    }

    fun setRewardDurationNo(value: Int) {
        KeyValueStore.getInstance(getApplication(), PreferenceFile.PACKAGE.fileName)
            .putInt("i_reward_duration_no", value)
    }

    private var availableVersionCode: Int? = null

    fun getAvailableVersionCode(): Int? {
        if (availableVersionCode != null) return availableVersionCode
        availableVersionCode = KeyValueStore.getInstance(getApplication(), PreferenceFile.PACKAGE.fileName)
            .getInt("i_available_version_code", 0)
        return availableVersionCode
    }

    /**
     * Null removes the key, so the getter then reads the default 0.
     */
    fun setAvailableVersionCode(value: Int?) {
        availableVersionCode = value
        if (value != null) {
            KeyValueStore.getInstance(getApplication(), PreferenceFile.PACKAGE.fileName)
                .putInt("i_available_version_code", value)
            return
        }
        KeyValueStore.getInstance(getApplication(), PreferenceFile.PACKAGE.fileName)
            .remove("i_available_version_code")
    }

    private var renewRefer: String? = null

    fun getRenewRefer(): String? {
        if (renewRefer != null) return renewRefer
        renewRefer = KeyValueStore.getInstance(getApplication(), PreferenceFile.PACKAGE.fileName)
            .getString("s_account_id_renew_refer", "")
        return renewRefer
    }

    fun setRenewRefer(value: String?) {
        renewRefer = value
        KeyValueStore.getInstance(getApplication(), PreferenceFile.PACKAGE.fileName)
            .putString("s_account_id_renew_refer", value ?: "")
    }

    /**
     * Encodes the aid, a comma and the refer passed through limitLength with 24. If the result
     * exceeds 64 characters, the refer is dropped and only the aid and comma are encoded. With
     * plain Base64, 48 input bytes already make 64 characters, so a 32-character aid with a
     * 24-character refer (57 bytes, 76 characters) falls back.
     */
    fun getAccountId(refer: String?): String {
        val limited = (if (refer != null) limitLength(refer, 24) else null) ?: ""
        var accountId = Base64Util.encodeString(PhoneInfoUser.getAid(getApplication()) + "," + limited)
        if (accountId.length > 64) {
            accountId = Base64Util.encodeString(PhoneInfoUser.getAid(getApplication()) + ",")
        }
        // For refers ending in "renew", a stored non-empty renew refer replaces the computed id.
        if (refer != null && refer.endsWith("renew")) {
            if (!getRenewRefer().isNullOrEmpty()) {
                val stored = getRenewRefer()
                if (stored != null) {
                    accountId = stored
                }
                return accountId
            }
        }
        return accountId
    }

    /**
     * Draws from 0 up to size*1000 and divides by 1000, giving 0 to size-1 with equal chance: for
     * size 3, draws 0 to 2999 map to 0, 1 or 2. size must be between 1 and 2,147,483, so that
     * size*1000 stays a positive Int for nextInt.
     */
    fun getRandomIndex(size: Int): Int {
        val nextInt = Random().nextInt(size * 1000)
        if (LogUtil.isDebugEnabled()) {
            LogUtil.logDebug("ComDataStore", "v33,2023/8/29,getRandomIndex,position:$nextInt")
        }
        return nextInt / 1000
    }

    fun getSwitch(switchName: String): Boolean? {
        return false
    }

    fun isPureNewUser(): Boolean {
        return "PureNewUser" == channelUserType.value
    }

    /**
     * Also persists the deadline to the default store, but vipValidUntil itself starts at 0 on
     * each launch.
     */
    fun setVipValidTimestamp(value: Long) {
        vipValidUntil = value
        KeyValueStore.getDefaultInstance().putLong("lvppasisrealaneksvalidantempon", value)
    }

    /**
     * Since vipValidUntil starts at 0, this returns true until setVipValidTimestamp runs in this
     * process. The deadline must be on the elapsedRealtime base.
     */
    fun isVipValidTimestampPassed(): Boolean {
        return SystemClock.elapsedRealtime() > vipValidUntil
    }

    fun setServerValidTimestamp(value: Long) {
        serverValidUntil = value
    }

    /**
     * serverValidUntil lives only in memory, so this returns true after each launch until
     * setServerValidTimestamp runs.
     */
    fun isServerValidTimestampPassed(): Boolean {
        return SystemClock.elapsedRealtime() > serverValidUntil
    }

    /**
     * Clears every session field, so the next session starts from zero times and not reported.
     */
    fun resetSession() {
        sessionStartTime = 0L
        sessionActive = false
        sessionReported = false
        sessionConnectTime = 0L
        sessionEndTime = 0L
        sessionDuration = 0L
    }

    /**
     * Writes the package file directly through SharedPreferences under "l_survey_fetch_time_<id>",
     * after updating the memory map.
     */
    fun setSurveyFetchTime(id: String, time: Long) {
        surveyFetchTimes[id] = time
        val context = applicationInstance
        val sharedPreferences = context?.getSharedPreferences(PreferenceFile.PACKAGE.fileName, Context.MODE_PRIVATE)
        val editor = sharedPreferences!!.edit()
        editor.putLong("l_survey_fetch_time_$id", time)
        editor.apply()
    }

    /**
     * A missing entry is cached as 0, so later calls for that id skip the file.
     */
    fun getSurveyFetchTime(id: String): Long {
        if (surveyFetchTimes.containsKey(id)) {
            return surveyFetchTimes[id] ?: 0L
        }
        val context = applicationInstance
        val sharedPreferences = context?.getSharedPreferences(PreferenceFile.PACKAGE.fileName, Context.MODE_PRIVATE)
        val time = sharedPreferences!!.getLong("l_survey_fetch_time_$id", 0L)
        surveyFetchTimes[id] = time
        return time
    }

    /**
     * A null context does nothing. The write is an asynchronous apply.
     */
    fun setLaunchPay(mContext: Context?, z: Boolean) {
        mContext?.getSharedPreferences(PreferenceFile.PACKAGE.fileName, Context.MODE_PRIVATE)
            ?.edit()
            ?.putBoolean("b_has_launch_pay", z)
            ?.apply()
    }

    fun hasLaunchPay(): Boolean? {
        val sharedPreferences =
            getApplication().getSharedPreferences(PreferenceFile.PACKAGE.fileName, Context.MODE_PRIVATE)
        return sharedPreferences?.getBoolean("b_has_launch_pay", false)
    }

    /**
     * Reads the same package-file key that setPendingCheckInAppPay writes, false when absent.
     */
    fun getPendingCheckInAppPay(context: Context): Boolean {
        return KeyValueStore.getInstance(context, PreferenceFile.PACKAGE.fileName)
            .getBoolean("b_pendingCheckInAppPay", false)
    }

    /**
     * Returns the store instance so the caller can chain further writes.
     */
    fun setPendingCheckInAppPay(context: Context, value: Boolean): KeyValueStore {
        return KeyValueStore.getInstance(context, PreferenceFile.PACKAGE.fileName)
            .putBoolean("b_pendingCheckInAppPay", value)
    }

    /** Whether the subscription still waits on the server's check; cleared once it verified one. */
    fun updateSubscriptionState(context: Context, pending: Boolean) {
        KeyValueStore.getInstance(context, PreferenceFile.PACKAGE.fileName).putBoolean("b_subscription_pending", pending)
    }

    fun setPaySucceeded(value: Boolean) { packageStore().putBoolean("b_pay_succeeded", value) }

    /** Whether the user came through a directed campaign; unset until something records it. */
    var directedFlag: Boolean? = null

    /** Debug switch: the trial page ignores its daily show limit. Off unless a debug build sets it. */
    var isPayPageDebug: Boolean = false

    /** Whole days since the app was first installed. */
    val userAge: Int
        get() = if (installTime == 0L) 0 else ((System.currentTimeMillis() - installTime) / 86400000L).toInt()

    /**
     * Stores one refer per product under "s_refer_<productId>". A null context does nothing.
     */
    fun saveRefer(mContext: Context?, productId: String, refer: String) {
        mContext?.getSharedPreferences(PreferenceFile.PACKAGE.fileName, Context.MODE_PRIVATE)
            ?.edit()?.putString("s_refer_$productId", refer)?.apply()
    }

    fun getRefer(mContext: Context?, productId: String): String? {
        if (mContext != null) {
            val sharedPreferences =
                mContext.getSharedPreferences(PreferenceFile.PACKAGE.fileName, Context.MODE_PRIVATE)
            if (sharedPreferences != null) {
                return sharedPreferences.getString("s_refer_$productId", null)
            }
        }
        return null
    }

    fun loadVipItemsIfNeeded() {
        if (loadedItems.isEmpty() && getVipValid()) {
            AppScope.scope.launch { }
        }
    }

    fun refreshInBackground() {
        AppScope.scope.launch { }
    }

    /**
     * readAsset returns an empty string when the asset can't be opened, and that empty string
     * still goes to decrypt. The result is null when runCatchingOrNull yields nothing.
     */
    fun readAssetMix(context: Context, fileName: String): String? {
        val content = readAsset(context, fileName + "_mix")
        return runCatchingOrNull { CryptoUtils.decrypt(content, "utf-8") }
    }

    /**
     * Line breaks are dropped because readLine strips them and nothing is added between lines, so
     * "a\nb" comes back as "ab". A failure to open or read leaves whatever was read so far.
     */
    private fun readAsset(context: Context, fileName: String): String {
        val builder = StringBuilder()
        try {
            val stream = context.assets.open(fileName)
            val reader = BufferedReader(InputStreamReader(stream, "UTF-8"))
            while (true) {
                val line = reader.readLine() ?: break
                builder.append(line)
            }
            reader.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return builder.toString()
    }

    /**
     * Synchronized on the DataStore2 object, like the other three file methods, so their reads and
     * writes do not interleave. A non-empty cached text is returned without disk access; otherwise
     * the whole file under PathUtil's data path is read, and a missing file or any exception gives
     * null.
     */
    @Synchronized
    fun readFile(context: Context?, fileName: String?): String? {
        if (context != null && fileName != null) {
            val cached = fileCache[fileName]
            if (!TextUtils.isEmpty(cached)) {
                return cached
            }
            try {
                val file = File(PathUtil.getDataPkgPath(context), fileName)
                if (!file.exists()) {
                    return null
                }
                val reader = InputStreamReader(FileInputStream(file), "UTF-8")
                return BufferedReader(reader).readText()
            } catch (e: Exception) {
                e.printStackTrace()
                return null
            }
        }
        return null
    }

    /**
     * Calls readFile while already holding the object's monitor. This works because JVM monitors
     * are reentrant.
     */
    @Synchronized
    fun readEncryptedFile(context: Context?, fileName: String?): String? {
        val content = readFile(context, fileName + "_mix")
        return runCatchingOrNull { CryptoUtils.decrypt(content, "utf-8") }
    }

    /**
     * Updates the cache first, then deletes the old file before writing. Null deletes the file and
     * stops. An empty string drops the cache entry and leaves an empty file. If writing fails
     * after the delete, a non-empty text stays cached and readFile keeps returning it in this
     * process.
     */
    @Synchronized
    fun writeFile(string: String?, context: Context?, fileName: String?) {
        if (context != null && fileName != null) {
            if (!TextUtils.isEmpty(string)) {
                fileCache[fileName] = string!!
            } else {
                fileCache.remove(fileName)
            }
            try {
                val file = File(PathUtil.getDataPkgPath(context), fileName)
                // Deleting first means the new text replaces the old content instead of being
                // appended to it.
                if (file.exists()) {
                    file.delete()
                }
                if (string == null) {
                    return
                }
                val parentFile = file.parentFile
                if (parentFile == null || !parentFile.exists()) {
                    file.parentFile?.mkdirs()
                }
                if (!file.exists()) {
                    file.createNewFile()
                }
                val writer = BufferedWriter(OutputStreamWriter(FileOutputStream(file), "UTF-8"))
                writer.use { it.write(string) }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Only non-empty text with a non-empty name is encrypted and written to name + "_mix". Empty
     * or null text goes to the plain name, so writeEncryptedFile(null, ctx, "cfg") deletes "cfg",
     * not "cfg_mix".
     */
    @Synchronized
    fun writeEncryptedFile(string: String?, context: Context?, fileName: String?) {
        var content = string
        var name = fileName
        if (!TextUtils.isEmpty(content) && !TextUtils.isEmpty(name)) {
            content = CryptoUtils.encrypt(content, "")
            name = name + "_mix"
        }
        writeFile(content, context, name)
    }

    private const val SEARCH_HISTORY_KEY = "s_search_history"
    /**
     * History is stored as one string joined with ";", so a keyword containing ";" comes back as
     * separate entries.
     */
    private const val MAX_HISTORY_SIZE = 10
    private const val DELIMITER = ";"

    /**
     * Moves an existing keyword to the newest end, while a new keyword evicts the oldest only when
     * 10 are already stored. With a;b;c stored, saving b gives a;c;b.
     */
    fun saveSearchKeyword(context: Context, keyword: String) {
        val sharedPreferences = context.getSharedPreferences(PreferenceFile.PACKAGE.fileName, Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()

        // 读取历史，使用 LinkedHashSet 保持插入顺序
        val history = sharedPreferences.getString(SEARCH_HISTORY_KEY, "")
            ?.takeIf { it.isNotEmpty() }
            ?.let { LinkedHashSet(it.split(DELIMITER)) }
            ?: LinkedHashSet()

        val updatedHistory = LinkedHashSet(history)

        // 移除已存在的关键字（如果存在）
        if (updatedHistory.contains(keyword)) {
            updatedHistory.remove(keyword)
        }
        // 检查大小限制
        else if (updatedHistory.size >= MAX_HISTORY_SIZE) {
            // 删除最旧元素（集合头部）
            val oldest = updatedHistory.iterator().next()
            updatedHistory.remove(oldest)
        }

        // 新关键字总是添加到末尾（最新位置）
        updatedHistory.add(keyword)

        // 将集合转回字符串
        editor.putString(SEARCH_HISTORY_KEY, updatedHistory.joinToString(DELIMITER))
        editor.apply()
    }


    /**
     * Returns a LinkedHashSet typed as HashSet, oldest keyword first. An absent or empty stored
     * string gives an empty set.
     */
    fun getSearchHistory(context: Context): HashSet<String> {
        val sharedPreferences = context.getSharedPreferences(PreferenceFile.PACKAGE.fileName, Context.MODE_PRIVATE)
        val history = sharedPreferences.getString(SEARCH_HISTORY_KEY, "")
        return if (history.isNullOrEmpty()) {
            LinkedHashSet()
        } else {
            LinkedHashSet(history.split(DELIMITER))
        }
    }

    fun clearSearchHistory(context: Context) {
        val sharedPreferences = context.getSharedPreferences(PreferenceFile.PACKAGE.fileName, Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        editor.remove(SEARCH_HISTORY_KEY)
        editor.apply()
    }

}
