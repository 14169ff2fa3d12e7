/*
 * Maps an integer SDK type to its BaseFactory singleton and then initializes that factory, running
 * the callback once it is ready. initFactoryOnMain moves the work to the main thread first.
 */
package com.calsatra.android.ads

import android.content.Context
import android.os.Looper
import android.util.Log
import com.calsatra.admobad.AdDataStore
import com.calsatra.android.adcontrol.AdSdkInitializer
import com.calsatra.android.ads4.BaseFactory
import com.calsatra.android.adrevenue.LevelPlayProvider
import com.calsatra.android.admob.AdMobFactory
import com.calsatra.android.tasks.ThreadUtils
import com.calsatra.android.topon.TopOnSdkInitializer

object AdFactoryProvider {
    fun getFactoryByType(sdkType: Int?): BaseFactory? {
        Log.d("InitFactory", "getFactoryByType: $sdkType")
        return when (sdkType) {
            107 -> TopOnSdkInitializer.instance
            102 -> LevelPlayProvider.instance
            // Type 9 gives null while AdDataStore.isAdEnabled() is false, so callers see the same
            // result as for an unknown type.
            9 -> if (AdDataStore.isAdEnabled()) AdMobFactory.getInstance() else null
            9999 -> AdSdkInitializer.getInstance()
            else -> null
        }
    }

    fun initFactory(
        context: Context,
        factory: BaseFactory,
        callback: () -> Unit
    ) {
        // An already initialized factory skips initIfNeeded, and the callback runs at once on the
        // calling thread.
        if (factory.isInitialized()) {
            callback()
            return
        }
        factory.initIfNeeded(context) {
            callback()
        }
    }

    fun initFactoryOnMain(
        context: Context,
        factory: BaseFactory,
        callback: () -> Unit
    ) {
        if (factory.isInitialized()) {
            callback()
            return
        }
        // Off the main thread, the call is posted with ThreadUtils.runOnMain, and initFactory
        // checks isInitialized again when the posted block runs.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            ThreadUtils.runOnMain {
                initFactory(context, factory, callback)
            }
        } else {
            initFactory(context, factory, callback)
        }
    }
}
