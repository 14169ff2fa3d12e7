/*
 * Routes the SDK's Remote Config requests to the app's FirebaseRemoteConfigUtil helper and hands
 * out the fixed defaults. Lookups that throw return null, so callers cannot tell a failure from an
 * absent value.
 */
package com.quick.sdk.domain.strategy.adapter

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.quick.sdk.domain.strategy.api.IFirebaseConfigProvider
import com.quick.sdk.domain.strategy.api.IRemoteConfigDefaultsProvider
import com.calsatra.android.utils2.FirebaseRemoteConfigUtil

/**
 * IFirebaseConfigProvider 实现
 * 提供 Firebase Remote Config 访问能力
 */
class FirebaseConfigAdapter : IFirebaseConfigProvider {
    
    override fun getDomainStrategyDefaultsProvider(): IRemoteConfigDefaultsProvider {
        // An object, so every call returns the same instance.
        return DomainStrategyDefaultsAdapter
    }

    override fun getFirebaseRemoteConfig(): FirebaseRemoteConfig? {
        return try {
            FirebaseRemoteConfigUtil.getRemoteConfig()
        } catch (e: Exception) {
            null
        }
    }
    
    override fun getString(key: String): String? {
        return try {
            FirebaseRemoteConfigUtil.getRemoteConfigString(key)
        } catch (e: Exception) {
            null
        }
    }
}
