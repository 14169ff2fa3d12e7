/*
 * Drives app startup for both main and non-main processes: start does process-specific setup,
 * builds the matching task list and hands it to a StartupManager on the startup scope. Stages are
 * then opened through notifyPostFirstFrame and notifyUserFirstFrame, which complete
 * ConnectStateHolder's channels and call openPhasesUpTo. In a non-main process both notifications
 * fire right after startAll. In the main process, a 15000 ms fallback fires any notification whose
 * ConnectStateHolder flag is still unset. The StartupManager reference is shared state, so start
 * must run before getStartupManager.
 */
package com.calsatra.android.startup2

import android.os.Process
import androidx.lifecycle.ProcessLifecycleOwner
import com.github.shadowsocks.Core
import com.landerex.App
import com.quick.sdk.domain.strategy.adapter.DomainStrategyDefaultsAdapter
import com.calsatra.android.adevent.AdEventProvider
import com.calsatra.android.ads.AdSdkFactory
import com.calsatra.android.bi.BiManager
import com.calsatra.android.preinit.MainProcessPreInitializer
import com.calsatra.android.routing.ActivityRouter
import com.calsatra.android.startup3.AppDispatchers
import com.calsatra.android.startup3.StartupManager
import com.calsatra.android.startup3.StartupStage
import com.calsatra.android.startup3.StartupTask
import com.calsatra.android.store.DataStore2
import com.calsatra.android.tasks.ThreadUtils
import com.calsatra.android.utils2.ConnectStateHolder
import com.calsatra.android.utils2.FirebaseRemoteConfigUtil
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

object AppStartupManager {
    /**
     * Set once by start and null until then, so the notify methods do nothing to phases before
     * start.
     */
    private var startupManager: StartupManager? = null

    /**
     * Delay before the main process forces any first-frame notifications still pending.
     */
    @JvmStatic
    val timeoutMillis: Long = 15000L

    fun start(app: App, isMainProcess: Boolean) {

        if (isMainProcess) {

            FirebaseRemoteConfigUtil.setDefaultConfig(
                DomainStrategyDefaultsAdapter
            )
            MainProcessPreInitializer.initialize(app)
            ThreadUtils.postDelayed({
                ProcessLifecycleOwner.get().lifecycle.addObserver(app.getAppLifecycleObserver())
            }, 300)

            AppDispatchers.appScope.launch {
                DataStore2.getRewardCount()
            }

            AdSdkFactory.setAdSdk(AdEventProvider.getInstance())

            // The attrs are copied into a new HashMap, so the scheduled upload keeps this
            // snapshot.
            BiManager.onPublicAttrsChanged = { attrs ->
                PublicParamsUploader.scheduleUpload(HashMap(attrs))
            }
        } else {
            // Non-main processes initialise Core here; the main process does it through
            // CoreInitStartupTask on the main thread.
            Core.init(app) { ActivityRouter.getAppMainActivityClass() }
        }
        val tasks = if (isMainProcess) {
            createMainTasks()
        } else {
            createNonMainTasks()
        }
        startupManager = StartupManager(tasks, AppDispatchers.startupScope)
        startupManager?.startAll(app)

        if (!isMainProcess) {// 非主进程直接唤醒首帧相关的 channel 并开放对应阶段
            val a = ConnectStateHolder
            // compareAndSet lets only the caller that flips a flag from false to true send that
            // notification; a flag that is already true skips it.
            if (a.connectingFlag.compareAndSet(false, true)) {
                notifyPostFirstFrame(false)
            }
            if (a.stopFlag.compareAndSet(false, true)) {
                notifyUserFirstFrame(false)
            }
        } else AppDispatchers.appScope.launch {
            // For example, a flag still false after 15000 ms triggers its notification with the
            // default isMainProcess = true.
            delay(timeoutMillis)
            val a = ConnectStateHolder

            if (a.connectingFlag.compareAndSet(false, true)) {
                notifyPostFirstFrame()
            }
            if (a.stopFlag.compareAndSet(false, true)) {
                notifyUserFirstFrame()
            }
        }
        // Launched so that start returns without waiting for every task.
        AppDispatchers.startupScope.launch {
            getStartupManager().awaitAllAndDumpMermaid()
        }

    }

    fun getStartupManager(): StartupManager {
        // Fail fast with a clear message if start() has not been called yet
        return startupManager ?: throw IllegalStateException("AppStartupManager not started")
    }

    fun notifyUserFirstFrame(isMainProcess: Boolean = true) {
        val duration: Long = Process.getStartUptimeMillis()
        val connectStatusChannel = ConnectStateHolder.disconnectChannel
        connectStatusChannel.complete(Unit)
        // Safe call: before start sets the manager, only the channel is completed.
        startupManager?.openPhasesUpTo(StartupStage.UserFirstFrame)
    }

    fun notifyPostFirstFrame(isMainProcess: Boolean = true) {
        val connectStatusChannel = ConnectStateHolder.connectChannel
        connectStatusChannel.complete(Unit)
        startupManager?.openPhasesUpTo(StartupStage.PostFirstFrame)
    }


    /**
     * There is no CoreInitStartupTask here because Core.init already ran in start.
     */
    private fun createNonMainTasks(): List<StartupTask> {
        return listOf(
            PrivacyConsentTask(),
            MainThreadReadyTask(),
            FirebaseTask(false),
            NetAndShortCutTask(),
        )
    }

    private fun createMainTasks(): List<StartupTask> {
        return listOf(
            PrivacyConsentTask(),
            MainThreadReadyTask(),
            CoreInitStartupTask(),
            FirebaseTask(true),
            NetAndShortCutTask(),
            TiktokTask(),
            DomainStrategyTask(),
            FacebookTask(),
            DarkModeTask(),
            AbTestStartupTask(),
            BiManagerStartupTask(),
            StatisticSdkTask(),
            SetupGroupTask(),
            WarmUpTask(),
            RestorePendingPubParamsTask(),
        )
    }

}
