/*
 * Startup task that sets up ExperimentManager with the application context. It also hands a
 * one-time migration of experiment values from MMKV into SmartPrefs to runInBackground. The
 * migration runs only for protocol versions below 151 and only if the "migrated_to_smart_prefs"
 * marker is not yet 1. It copies known experiment keys and the server-slow banner end time, then
 * sets the marker so later launches skip it.
 */
package com.calsatra.android.startup2

import android.content.Context
import com.galtenor.kxqp.util.ExperimentManager
import com.calsatra.android.startup3.TaskQueue.runInBackground
import com.calsatra.android.mmkv.MMKVUtils
import com.calsatra.android.privacy.PrivacyHelper
import com.calsatra.android.startup3.StartupResult
import com.calsatra.android.startup3.StartupTask
import com.calsatra.android.storage2.SmartPrefs
import com.calsatra.android.utils2.PreferenceFile

/**
 * Migrates legacy experiment preferences in the background and sets up the experiment manager.
 */
internal class SetupGroupTask : StartupTask {
    override val name = "SetupGroup"
    override val timeoutMillis = 5000L

    override suspend fun run(context: Context): StartupResult {
        return try {
            // The migration is handed off, and setup continues right away without waiting for it.
            runInBackground {
                migrateLegacyPreferences()
            }

            val experimentManager = ExperimentManager.getInstance()
            experimentManager.setup(context.applicationContext)

            StartupResult.Success
        } catch (e: Exception) {
            StartupResult.Failure(e)
        }
    }

    private fun migrateLegacyPreferences() {
        val protocolVersion = PrivacyHelper.getProtocolVersion()
        // At version 151 or higher the method returns early and the marker is never written.
        if (protocolVersion >= 151) return

        val smartPrefs = SmartPrefs.factory.getInstance(PreferenceFile.EXPERIMENT.fileName)
        val migrationRecord = smartPrefs.getInt("migrated_to_smart_prefs")
        // The marker is 1 once a migration has finished, so this check keeps the copy from running
        // twice.
        if (migrationRecord >= 1) return

        // If no MMKV instance exists, nothing is copied, but the marker is still set below.
        val mmkv = MMKVUtils.getMMKV(PreferenceFile.EXPERIMENT.fileName)
        if (mmkv != null) {
            val ks = mmkv.allKeys()
            if (ks != null && ks.isNotEmpty()) {
                // Only experiment keys and the banner end time are carried over
                val migrateKeys = ArrayList<String>()
                // A key is kept only if it is in the experiment map keys, in the experiment key
                // list, or is the banner end-time key. Any other MMKV key stays behind.
                for (key in ks) {
                    if (ExperimentManager.getExperimentMap().keys.contains(key) ||
                        ExperimentManager.getExperimentKeys().contains(key) ||
                        key == "l_show_server_slow_banner_end_time"
                    ) {
                        migrateKeys.add(key)
                    }
                }
                for (key in migrateKeys) {
                    // The banner end time is read as a long. Every other kept key is read as an
                    // int.
                    if (key == "l_show_server_slow_banner_end_time") {
                        val preValue = mmkv.getLong(key, 0L)
                        // Zero counts as no value and is not copied. For example, a stored end
                        // time of 0 is skipped, while any nonzero long is written unchanged.
                        if (preValue != 0L) {
                            SmartPrefs.factory.getInstance(PreferenceFile.EXPERIMENT.fileName).putLong(key, preValue)
                        }
                    } else {
                        val preValue = mmkv.getInt(key, 0)
                        // For example, an experiment key holding 0 is skipped, while one holding 3
                        // is written to SmartPrefs as 3.
                        if (preValue == 0) continue
                        SmartPrefs.factory.getInstance(PreferenceFile.EXPERIMENT.fileName).putInt(key, preValue)
                    }
                }
            }
        }

        // The marker is written even when no keys were copied, so an empty or missing MMKV store
        // still counts as migrated.
        SmartPrefs.factory.getInstance(PreferenceFile.EXPERIMENT.fileName).putInt("migrated_to_smart_prefs", 1)
    }
}
