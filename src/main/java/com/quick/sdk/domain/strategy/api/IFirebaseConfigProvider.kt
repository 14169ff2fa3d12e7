/*
 * Declares access to config strings by key, to the FirebaseRemoteConfig instance if there is one,
 * and to a non-null defaults provider.
 */
package com.quick.sdk.domain.strategy.api

import com.google.firebase.remoteconfig.FirebaseRemoteConfig

/**
 * Firebase RemoteConfig 提供者接口
 */
interface IFirebaseConfigProvider {
    fun getString(key: String): String?
    fun getFirebaseRemoteConfig(): FirebaseRemoteConfig?
    fun getDomainStrategyDefaultsProvider(): IRemoteConfigDefaultsProvider
}
