/*
 * Assigns users to A/B experiment groups, keeps each group in an experiment preferences file, and
 * reports the groups as device attributes. resolveGroup returns a stored group, or draws one by
 * weighted chance from the experiments table, which lists (group, weight, minimum version code)
 * triples for each id. applyConfig writes server-sent groups for the groupKeys ids. setup must run
 * once at startup: it draws every configured group, posts one report and releases the latch that
 * awaitInit blocks on. buildReport turns stored groups into a short sorted string such as
 * "AB1,GA5,HP2", and reportGroup posts it on TaskQueue.
 */
package com.galtenor.kxqp.util

import android.content.Context
import com.calsatra.android.extension.orZero
import com.calsatra.android.extension.startsWithPrefix
import com.calsatra.android.startup3.TaskQueue
import com.calsatra.android.storage2.SmartPrefs
import com.calsatra.android.store.DataStore2
import com.calsatra.android.store.EventTracker
import com.calsatra.android.utils2.PreferenceFile
import com.calsatra.android.utils2.StoreKeys
import org.json.JSONObject
import java.util.Random
import java.util.concurrent.CountDownLatch

/**
 * Built only through the lazy companion instance, so every caller shares one cache.
 */
class ExperimentManager private constructor() {

    /**
     * Maps experiment id to group number; a stored 0 counts as no group, so resolveGroup draws
     * again.
     */
    private val experimentCache by lazy { SmartPrefs.of(PreferenceFile.EXPERIMENT.fileName) }

    /**
     * Overrides any drawn group without posting a report; storing 0 makes the next resolveGroup
     * call for a configured id draw anew.
     */
    fun setGroup(experimentId: String, group: Int) {
        experimentCache.putInt(experimentId, group)
    }

    fun resolveGroup(experimentId: String, setup: Boolean = false): Int {
        val existing = experimentCache.getInt(experimentId, 0)
        if (existing != 0) {
            return existing
        }
        val config = experiments[experimentId]
        // 第三项为最低版本要求，低于该版本不分组
        config?.getOrNull(0)?.let {
            val value = it.third
            // Only the first triple's version is checked. For HT the minimum is 173, so a stored
            // version code of 172 returns 0 without storing anything, and a later call tries
            // again.
            if (value > 0) {
                val version = SmartPrefs.of(PreferenceFile.GLOBAL_CONFIG.fileName).getInt(StoreKeys.VERSION_CODE)
                if (version < value) {
                    return 0
                }
            }
        }
        // Ids with no weights entry never draw; they return only what setGroup or applyConfig
        // stored.
        if (config == null) return 0
        // Uniform value in [0, 1) in steps of 1e-7, e.g. nextInt giving 3000000 yields 0.3.
        val random = (Random().nextInt(10000000)) / 10000000f
        var grade = 0f
        // Weights add up in list order and the first group whose running sum reaches the draw
        // wins: for HP a draw of 0.3 gives group 1 (0.3 <= 0.5) and 0.7 gives group 2 (0.7 <=
        // 1.0). GA's first weight is 0, so it gets group 1 only when the draw is exactly 0, else
        // 5.
        config.forEach {
            val newGroup = it.first
            grade += it.second
            if (random <= grade) {
                experimentCache.putInt(experimentId, newGroup)
                // During setup each draw skips its own report, because setup posts a single report
                // after all draws.
                if (!setup) {
                    reportGroup()
                }
                return newGroup
            }
        }
        // Reached only when the weights sum below the draw; nothing is stored, so the next call
        // draws again.
        return 0
    }

    fun setup(context: Context) {
        try {
            // Runs in the table's insertion order, which linkedMapOf keeps.
            experiments.forEach { (key, _) ->
                resolveGroup(key, true)
            }
            reportGroup()
        } finally {
            // Counted down in finally, so awaitInit returns even if a draw or the report throws.
            initLatch.countDown()
        }
    }

    companion object {

        //需要上报的AB实验
        val experiments: Map<String, List<Triple<Int, Float, Int>>> = linkedMapOf(
            "GA" to listOf(Triple(1, 0.0f, 0), Triple(5, 1.0f, 0)),
            "HP" to listOf(Triple(1, 0.5f, 0), Triple(2, 0.5f, 0)),
            "HQ" to listOf(Triple(1, 0.5f, 0), Triple(2, 0.5f, 0)),
            "HT" to listOf(Triple(1, 0.5f, 173), Triple(2, 0.5f, 173))
        )

        /**
         * Joined into the report key set in buildReport; being empty, it adds no keys.
         */
        val emptyKeys = arrayOf<String>()

        //需要获取分组的实验
        val groupKeys = arrayOf(
            "AB",
            "ADU"
        )

        @get:JvmName("instanceValue")
        val instance by lazy { ExperimentManager() }

        /**
         * Count of 1, released by setup.
         */
        private val initLatch = CountDownLatch(1)

        /**
         * Calls resolveGroup with setup false, so a first draw made here also posts a report.
         */
        fun getGroup(experimentId: String) = instance.resolveGroup(experimentId)

        fun setGroup(experimentId: String, group: Int) = instance.setGroup(experimentId, group)

        //初始化之前调用自动等待
        @Throws(InterruptedException::class)
        fun awaitInit() {
            initLatch.await()
        }

        /*****************************************************************************/

        val noopHandler: (Boolean, JSONObject) -> Unit = { _: Boolean, _: JSONObject -> }

        //收到接口请求后需要重新apply相关参数，如AB实验组
        val applyHandler: (Boolean, JSONObject) -> Unit = { isAccept: Boolean, config: JSONObject ->
            applyConfig(isAccept, config)
        }

        /**
         * Serializes applyConfig so two server replies can't interleave their writes.
         */
        private val lock = Any()
        /**
         * An accepted reply only sets FS, using 0 when the key is missing. Otherwise each
         * groupKeys id is stored as the server's value plus one, so 0 becomes group 1 and a
         * missing key stores 0.
         */
        private fun applyConfig(isAccept: Boolean, config: JSONObject) {
            synchronized(lock) {
                if (isAccept) {
                    setGroup("FS", config.optInt("FS").orZero())
                    return
                }
                for (it in groupKeys) {
                    var allocKey = it
                    if (allocKey == "FS") continue
                    if (allocKey == "ADU") {//兼容接口返回以 AD 开头的分组键
                        // For ADU, the first config key passing startsWithPrefix("AD") replaces
                        // the key and is saved as the ad group label; e.g. config {"AD2": 1}
                        // stores group 2 under "AD2".
                        config.keys().asSequence().filter { key -> key.startsWithPrefix("AD") }.toList().firstOrNull()
                            ?.takeIf { key -> key.isNotEmpty() }?.let { key ->
                                allocKey = key
                                DataStore2.setAdGroupLabel(key)
                            }
                    }
                    val newGroup = config.optInt(allocKey, -1) + 1
                    if (it == "ADU") {
                        // With the AD2 example the tag becomes "AD22"; group 0 sends an empty tag.
                        reportAdUvTag(newGroup, allocKey)
                    }
                    setGroup(allocKey, newGroup)
                }
            }
        }

        private fun reportAdUvTag(newGroup: Int, allocKey: String) {
            // Posted to TaskQueue, and skipped when the application instance isn't an
            // EventTracker.
            TaskQueue.post {
                (DataStore2.applicationInstance as? EventTracker)?.setDeviceAttributes(
                    hashMapOf<String, Any>("ad_uv_tag" to if (newGroup == 0) "" else "$allocKey$newGroup")
                )
            }
        }

        /**
         * Upper bound in characters on the comma-joined report.
         */
        private const val MAX_VALUE_LENGTH = 100

        fun buildReport(useJsonArray: Boolean): String {
            val report = mutableListOf<String>()
            var all = experiments.keys.toMutableSet()
            all.addAll(emptyKeys)
            // ADU is dropped only when the stored ad group label equals it.
            val groupKeys = groupKeys.filter {
                it != DataStore2.getAdGroupLabel()
            }
            all.addAll(groupKeys)

            if (DataStore2.isVipCheckPassed()) {
                all = all.filter { isNotExcluded(it) }.toMutableSet()
            }
            // Alphabetical order decides which keys survive the length cap: AB, ADU, GA, HP, HQ,
            // HT.
            val keysInOrder = all.sorted()

            for (exp in keysInOrder) {
                // getGroup may draw and store a group for an unassigned key, which posts another
                // report.
                val group = if (exp == "GA") 5 else getGroup(exp) //GA 固定为5
                if (group == 0) continue
                val currentLength = report.joinToString(",").length
                // The +1 counts a comma; e.g. with "AB1,GA5" (7 chars), adding "HP2" needs 7 + 4 =
                // 11 <= 100.
                val summaryLength = exp.length + group.toString().length + 1
                if (currentLength + summaryLength > MAX_VALUE_LENGTH) {
                    // Stops at the first entry that would overflow instead of trying shorter ones
                    // after it.
                    break
                }
                report.add("$exp$group")
            }

            if (!useJsonArray) return report.joinToString(",")
            // The JSON form quotes each entry, e.g. ["AB1","GA5"].
            return "[${report.joinToString(",") { "\"$it\"" }}]"
        }

        private fun reportGroup() {
            TaskQueue.post {
                (DataStore2.applicationInstance as? EventTracker)?.setDeviceAttributes(
                    hashMapOf<String, Any>("ab_group" to buildReport(false))
                )
            }
        }

        /**
         * 获取广告参数
         *
         * @return AD1 || AD2 || null (无广告参数,使用默认的)
         */
        fun getAdTag(): String? {
            // Falls back to ADU when no AD-prefixed label was stored; these ids have no weights,
            // so the group is only what applyConfig stored.
            val adGroupLabel = DataStore2.getAdGroupLabel() ?: "ADU"
            val group = getGroup(adGroupLabel)
            return when (group) {
                0 -> null
                else -> "$adGroupLabel$group"
            }
        }

        /**
         * EX has no weights entry, so it is 1 only after setGroup or applyConfig stored it.
         */
        fun isExEnabled() = getGroup("EX") == 1 && !DataStore2.isVipCheckPassed()

        fun isWithinDay() = DataStore2.isAppInstalledWithin24Hours()

        fun withinDay() = isWithinDay()

        fun hasAa1Flag() = DataStore2.attrStrategyLabel.value.contains("S_AA1")

        fun hasAa2Flag() = DataStore2.attrStrategyLabel.value.contains("S_AA2")

        fun isUnrestrictedUser() = isUnrestricted

        fun isBeyondDay() = !DataStore2.isAppInstalledWithin24Hours()

        fun beyondDay() = isBeyondDay()

        fun isHpEnabled() = getGroup("HP") == 2

        fun isHqEnabled() = getGroup("HQ") == 2

        fun isHtEnabled() = getGroup("HT") == 1

        /** HT groups 2 and 3 (the subscription-only groups, DataStore2.isSubsOnlyExperiment). */
        fun isGroupB() = getGroup("HT") == 2

        /**
         * HT's weights only draw 1 or 2, so 3 comes only from a stored override.
         */
        fun isGroupC() = getGroup("HT") == 3

        /** High-speed nodes (type 6) go by the HP experiment's group 2. */
        fun isHighSpeedEnabled() = isHpEnabled()

        /** Resolves (and on first use stores and reports) the HP group where the speed limit applies. */
        fun recordHighSpeedCheck() = getGroup("HP")

        // No experiment of this version turns these on.
        fun isNodeHeaderHidden(): Boolean = false

        fun isVipTagEnabled(): Boolean = false

        fun isFreeTrialPageEnabled(): Boolean = false

        /*********************************************************/

        val isRestrictedMode: Boolean get() = DataStore2.isVipCheckPassed()

        /**
         * True only past the first 24 hours after install and without a passed VIP check.
         */
        private val isUnrestricted: Boolean get() = !DataStore2.isAppInstalledWithin24Hours() && !DataStore2.isVipCheckPassed()

        // Members under the names other callers use.
        fun getInstance(): ExperimentManager = instance

        fun getExperimentMap() = experiments

        fun getExperimentKeys() = groupKeys

        fun groupKeys(isAccept: Boolean, config: JSONObject) = applyConfig(isAccept, config)

        fun getUvTag(): String? = getAdTag()

        fun getAdUvTag(): String? = getAdTag()

        fun buildConfigJson(useJsonArray: Boolean): String = buildReport(useJsonArray)

        fun isEnabled() = isExEnabled()

        fun isExperimentEnabled() = isExEnabled()

        /** The HT group 1 check, read as "ht1" by its caller. */
        fun getApplyHandler() = isHtEnabled()

        /**
         * Whether failed API calls go to the v2 report; no experiment of this version turns it on.
         */
        fun getInstanceHolder(): Boolean = false

        /**
         * No experiment of this version picks the domain strategy engine, so null leaves the
         * choice to the engine switch in Remote Config.
         */
        fun getExperiments(): Boolean? = null

        /**
         * The exclusion array is empty, so this is always true and the VIP filter in buildReport
         * keeps every key.
         */
        fun isNotExcluded(it: String): Boolean {
            return it !in arrayOf<String>()
        }
    }
}
