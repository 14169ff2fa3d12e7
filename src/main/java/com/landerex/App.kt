package com.landerex

import android.app.Activity
import android.content.Context
import androidx.appcompat.app.AppCompatDelegate
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleObserver
import com.calsatra.android.analytics2.EventParams
import com.calsatra.android.analytics3.TrackProvider
import com.calsatra.android.core.StateAwareApplication
import com.calsatra.android.analytics4.AdjustEventTracker
import com.calsatra.android.di.BaseApplication
import com.calsatra.android.promotion.DailyUsageRepository
import com.calsatra.android.startup2.AppStartupManager
import com.calsatra.android.store.EventTracker
import com.calsatra.android.utils2.ConnectStateHolder
import com.calsatra.android.utils2.ProcessHelper
import com.github.shadowsocks.aidl.IShadowsocksService
import com.github.shadowsocks.bg.BaseService
import dagger.Lazy
import org.json.JSONObject

/**
 * The application. di/BaseApplication builds the DI graph and injects this class before onCreate
 * goes on; AdApp follows the activities and the app's foreground; the EventTracker calls that
 * other parts make on the application go to AppIAppDelegate; AppStartupManager runs the startup
 * task graph, whose tasks wait for the privacy agreement. In the main process Adjust starts here;
 * the referrer and key attestation reports follow the splash (ads5.SplashLauncher).
 */
class App : BaseApplication(), EventTracker, StateAwareApplication {

    lateinit var dailyUsageRepository: Lazy<DailyUsageRepository>

    private val adApp = AdApp()

    private val appDelegate by lazy { AppIAppDelegate(this, adApp, { dailyUsageRepository.get() }, com.calsatra.android.app.BaseApplication.scope) }

    override fun onCreate() {
        instance = this
        super.onCreate()
        registerActivityLifecycleCallbacks(adApp)
        val isMainProcess = ProcessHelper.isMainProcess(this)
        if (isMainProcess) {
            AdjustEventTracker.init(this)
            registerActivityLifecycleCallbacks(AdjustEventTracker)
        }
        AppStartupManager.start(this, isMainProcess)
    }

    fun getAdApp(): AdApp = adApp

    fun getLaunchState(): String = adApp.launchState()

    fun getAppLifecycleObserver(): LifecycleObserver = adApp

    /** The main page is up: opens the startup stages after the first frame, once per process. */
    fun onMainReady() {
        if (ConnectStateHolder.connectingFlag.compareAndSet(false, true)) {
            AppStartupManager.notifyPostFirstFrame()
        }
    }

    /** The VPN engine's service interface (in process here); SpeedTestUtil reads its state. */
    fun getServiceHandle(): IShadowsocksService? = BaseService

    /** The analytics' public connection attributes follow the state the main page shows. */
    override fun onStateChanged(state: BaseService.State) {
        TrackProvider.setPublicAttrs(EventParams.buildConnectionAttrs())
    }

    override val currentActivity: Activity? get() = appDelegate.currentActivity
    override val statusCode: Int get() = appDelegate.statusCode
    override fun isActivityValid(activity: Activity?) = appDelegate.isActivityValid(activity)
    override fun onResume() = appDelegate.onResume()
    override fun onDestroy() = appDelegate.onDestroy()
    override fun setJsonParams(jsonParams: JSONObject) = appDelegate.setJsonParams(jsonParams)
    override fun setExtraParams(extraParams: JSONObject) = appDelegate.setExtraParams(extraParams)
    override fun setUserAttributes(userAttributes: HashMap<String, Any>) = appDelegate.setUserAttributes(userAttributes)
    override fun setDeviceAttributes(deviceAttributes: HashMap<String, Any>) = appDelegate.setDeviceAttributes(deviceAttributes)
    override fun setTime(customerActionWaitTimeInSecond: Long) = appDelegate.setTime(customerActionWaitTimeInSecond)
    override fun setCommonParam(commonParams: JSONObject) = appDelegate.setCommonParam(commonParams)
    override fun setCommonParams(commonParams: JSONObject) = appDelegate.setCommonParams(commonParams)
    override fun showAdInfo(any: Any) = appDelegate.showAdInfo(any)
    override fun trackEvent(context: Context?, eventName: String, params: Map<String, Any>?) =
        appDelegate.trackEvent(context, eventName, params)
    override fun trackEventName(eventName: String) = appDelegate.trackEventName(eventName)
    override fun trackEventWithName(context: Context?, name: String, params: Map<String, Any?>) =
        appDelegate.trackEventWithName(context, name, params)
    override fun showSituation(activity: FragmentActivity, situationType: Int?) =
        appDelegate.showSituation(activity, situationType)

    companion object {
        lateinit var instance: App
            private set

        fun applyDarkMode(enabled: Boolean) {
            AppCompatDelegate.setDefaultNightMode(
                if (enabled) AppCompatDelegate.MODE_NIGHT_YES else AppCompatDelegate.MODE_NIGHT_NO
            )
        }
    }
}
