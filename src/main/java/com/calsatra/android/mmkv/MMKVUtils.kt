/*
 * Sets up the MMKV native library once, hands out cached multi-process MMKV instances, and then
 * moves data from a fixed list of preference and storage files into MMKV. initMMKVSDK runs the
 * setup either inline or through ThreadUtils.runAsync. The setup counts down initLatch whether the
 * native load succeeds or fails, which releases any getMMKV caller waiting on it. After setup, a
 * coroutine on AppDispatchers.appScope waits for StartupCallbacks.awaitInit and then runs
 * performMMKVMigration, which tries each file's migration up to three times. The shared state is
 * mmkvCache, guarded by its own monitor, and initLatch.
 */
package com.calsatra.android.mmkv

import android.app.Application
import android.os.Build
import android.os.StatFs
import com.galtenor.kxqp.util.LogUtil

import com.calsatra.android.extension.runCatchingOrNull
import com.calsatra.android.startup3.AppDispatchers
import com.calsatra.android.startup3.StartupCallbacks
import com.calsatra.android.store.EventTracker
import com.calsatra.android.tasks.ThreadUtils
import com.calsatra.android.utils2.PreferenceFile
import com.calsatra.android.utils2.StorageFile
import com.tencent.mmkv.MMKV
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

object MMKVUtils {
    /**
     * Keyed by mmkvId and filled only inside synchronized(mmkvCache), so this object creates at
     * most one MMKV instance per id.
     */
    private val mmkvCache = mutableMapOf<String, MMKV>()
    /**
     * Count of 1, released by initMMKVCore on every path, whether the load succeeds or fails; once
     * it is released, await returns true at once.
     */
    private var initLatch =  CountDownLatch(1)

    /**
     * Returns the cached instance for mmkvId or creates it; returns null when runCatchingOrNull
     * catches a failure.
     */
    fun getMMKV(mmkvId: String): MMKV? {
        return runCatchingOrNull(tag = "getMMKV") {
            synchronized(mmkvCache) {
            mmkvCache.getOrPut(mmkvId) {
                val startTime = System.currentTimeMillis()
                // Runs only on a cache miss. It waits at most 1 second for setup and then goes on
                // even if setup has not happened, only logging the timeout; other getMMKV callers
                // wait on the same lock meanwhile.
                val await = initLatch.await(1, TimeUnit.SECONDS)
                val waitTime = System.currentTimeMillis() - startTime
                if (!await) {
                    LogUtil.logError(
                        "MMKVUtils",
                        "MMKVUtils,getMMKV,initCallComplete await timeout after 1s,[mmkvId]," +
                                mmkvId
                    )
                }
                // MULTI_PROCESS_MODE lets the app's processes share the same id.
                MMKV.mmkvWithID(mmkvId, MMKV.MULTI_PROCESS_MODE)
            }
            }
        }
    }

    /**
     * With async true the work goes to ThreadUtils.runAsync and this returns at once; otherwise it
     * runs on the calling thread. The Job from initMMKVCore is not kept either way.
     */
    fun initMMKVSDK(application: Application, async: Boolean) {
        val action = {
            initMMKVCore(application)
        }
        if (async) {
            ThreadUtils.runAsync {
                action()
            }
        } else {
            action()
        }
    }

    private fun initMMKVCore(application: Application) : Job {
        try {
            // The first attempt uses MMKV's default library loading; an UnsatisfiedLinkError sends
            // control to the second attempt below, which uses a custom loader.
            val mmkvRootDir = MMKV.initialize(application)
            initLatch.countDown()
            LogUtil.logDebug("MMKVUtils", "@launch, MMKV root dir: $mmkvRootDir")
        } catch (e: UnsatisfiedLinkError) {
            try {
                // The second attempt passes a loader callback, so MMKV loads the requested library
                // name through loadMMKVSo.
                MMKV.initialize(application) { libName ->
                    loadMMKVSo(application, libName)
                }
                initLatch.countDown()
            } catch (ex: Throwable) {
                initLatch.countDown() // 即使失败也要countDown，避免阻塞
                // 收集 MMKV 加载失败诊断信息
                val libFile = File(
                    application.applicationInfo.nativeLibraryDir,
                    "libmmkv.so"
                )

                // The report covers the expected libmmkv.so path under nativeLibraryDir, whether
                // it exists, its size (-1 when missing), its permissions and the directory's
                // permissions, the device ABIs, the installer and free space, and ends with the
                // error.
                val diagnostics = buildString {
                    append("MMKV so加载失败诊断信息:\n")
                    append("- soPath: ${libFile.absolutePath}\n")
                    append("- soExists: ${libFile.exists()}\n")
                    append("- soSize: ${if (libFile.exists()) libFile.length() else -1}\n")
                    append("- soReadable: ${libFile.canRead()}\n")
                    append("- soExecutable: ${libFile.canExecute()}\n")
                    append("- dirReadable: ${File(application.applicationInfo.nativeLibraryDir).canRead()}\n")
                    append("- dirExecutable: ${File(application.applicationInfo.nativeLibraryDir).canExecute()}\n")
                    append("- supportedAbis: ${Build.SUPPORTED_ABIS.joinToString()}\n")
                    append("- cpuAbi: ${Build.CPU_ABI}\n")
                    append("- cpuAbi2: ${Build.CPU_ABI2}\n")

                    // installer 信息
                    val pm = application.packageManager
                    val pkgName = application.packageName
                    val installer = pm.getInstallerPackageName(pkgName) ?: "null"
                    append("- installer: $installer\n")

                    // 存储可用空间粗略信息
                    try {
                        // StatFs can throw for a path it cannot stat; the report then records N/A
                        // for freeSpace and is still completed.
                        val stat = StatFs(application.applicationInfo.nativeLibraryDir)
                        val availableBytes = stat.availableBytes
                        append("- freeSpace: ${availableBytes}\n")
                    } catch (e: Exception) {
                        append("- freeSpace: N/A\n")
                    }
                    append("- error: ${ex}")
                }

                // Sent only when the Application implements EventTracker; otherwise the report is
                // built and not used.
                if (application is EventTracker) {
                    // 打底日志：记录 MMKV so 加载失败诊断
                    application.trackEvent(
                        application,
                        "vpn_app_exception",
                        mapOf("exception" to "mmkv so库加载重试失败：${diagnostics.trimIndent()}")
                    )
                }

            }
        }
        // Launched on every path, even after both load attempts have failed. Migration waits for
        // StartupCallbacks.awaitInit first, and an Exception from either call is logged and does
        // not propagate.
        return AppDispatchers.appScope.launch {
            try {
                StartupCallbacks.awaitInit()
                performMMKVMigration(application)
            } catch (e: Exception) {
                LogUtil.logError("ComApp", "Critical main thread initialization failed: $e")
            }
        }
    }

    private fun loadMMKVSo(application: Application, libName: String) {
        System.loadLibrary(libName)
    }

    /**
     * Files are migrated one after another in list order; a file that fails for good is logged,
     * and the loop moves on to the next file.
     */
    suspend fun performMMKVMigration(app: Application) {
        val alFiles = listOf(
            PreferenceFile.PACKAGE.fileName,
            PreferenceFile.AppPreferences.fileName,
            PreferenceFile.BG.fileName,
            PreferenceFile.SP_NODE_CACHE.fileName,
            PreferenceFile.SPUtils.fileName,
            PreferenceFile.HELLO.fileName,
            PreferenceFile.SP_APP_UPDATE_CONFIG.fileName,
            PreferenceFile.GRADE_CONFIG.fileName,
            PreferenceFile.ADSWITCHERTIME.fileName,
            PreferenceFile.SP_PAY.fileName,
            StorageFile.STRATEGY.fileName,
            StorageFile.DNS.fileName,
            StorageFile.PRIVATE.fileName,
            StorageFile.PUBLIC.fileName
        )

        alFiles.forEach { alFileName ->
            val maxRetries = 3
            var retryCount = 0

            // The loop ends only through break: after migrate succeeds, on
            // IllegalArgumentException or SecurityException with no retry, or after the last
            // allowed attempt.
            while (retryCount < maxRetries) {
                try {
                    MmkvMigrator.migrate(
                        app,
                        alFileName,
                        callback = object : MigrationListener {
                            override fun onProgress(current: Int, total: Int) {
                                LogUtil.logDebug(
                                    "MMKVUtils",
                                    "Migrating $alFileName: $current/$total"
                                )
                            }

                            override fun onComplete() {
                                LogUtil.logDebug("MMKVUtils", "Migration completed for $alFileName")
                            }

                            // Only logs; retries depend only on exceptions thrown from migrate,
                            // not on this callback.
                            override fun onError(e: Exception) {
                                LogUtil.logError(
                                    "MMKVUtils",
                                    "Migration failed for $alFileName,e $e"
                                )
                            }
                        }
                    )
                    break
                } catch (e: Exception) {
                    when (e) {
                        is IllegalArgumentException -> {
                            LogUtil.logError(
                                "MMKVUtils",
                                "Invalid parameters for $alFileName, e:$e"
                            )
                            break
                        }

                        is SecurityException -> {
                            LogUtil.logError(
                                "MMKVUtils",
                                "Security exception during migration for $alFileName, e:$e"
                            )
                            break
                        }

                        else -> {
                            // Example with maxRetries 3: failures at retryCount 0 and 1 raise it
                            // to 1 and 2, each followed by a 1-second delay. The third failure
                            // finds 2 < 2 false and gives up, so each file gets at most three
                            // attempts and two delays.
                            if (retryCount < maxRetries - 1) {
                                retryCount++
                                LogUtil.logWarn(
                                    "MMKVUtils",
                                    "Retrying migration for $alFileName (attempt $retryCount)"
                                )
                                delay(1000)
                            } else {
                                LogUtil.logError(
                                    "MMKVUtils",
                                    "Migration failed for $alFileName after $maxRetries attempts, e:$e"
                                )
                                break
                            }
                        }
                    }
                }
            }
        }

    }
}
