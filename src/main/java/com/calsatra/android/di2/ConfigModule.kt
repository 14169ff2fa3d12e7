/*
 * Hand-written provider functions that build the usage and promotion repositories. Each repository
 * constructor receives a CoroutineScope, and provideScope returns the shared
 * BaseApplication.scope. provideConfigService needs a DailyUsageApi such as the one from
 * provideConfigRepository. The two promotion providers cast ctx.applicationContext to Application,
 * so the cast throws unless that context is an Application.
 */
package com.calsatra.android.di2

import android.app.Application
import android.content.Context
import com.calsatra.android.app.BaseApplication
import com.calsatra.android.promotion.DailyUsageApi
import com.calsatra.android.promotion.DailyUsageRepository
import com.calsatra.android.promotion.PromotionBannerRepository
import com.calsatra.android.promotion.PromotionRepository
import kotlinx.coroutines.CoroutineScope

object ConfigModule {

    fun provideScope(): CoroutineScope {
        return BaseApplication.scope
    }

    fun provideConfigRepository(): DailyUsageApi {
        return DailyUsageApi()
    }

    fun provideConfigService(
        configRepository: DailyUsageApi,
        scope: CoroutineScope
    ): DailyUsageRepository {
        return DailyUsageRepository(configRepository, scope)
    }

    fun provideRemoteConfig(ctx: Context, scope: CoroutineScope): PromotionBannerRepository {
        return PromotionBannerRepository(ctx.applicationContext as Application, scope)
    }

    fun provideSettingsStore(ctx: Context, scope: CoroutineScope): PromotionRepository {
        return PromotionRepository(ctx.applicationContext as Application, scope)
    }
}
