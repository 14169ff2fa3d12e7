/*
 * Static helper that stores App's lazily provided DailyUsageRepository; the private constructor
 * keeps it from being instantiated.
 */
package com.calsatra.android.di;

import com.landerex.App;
import com.calsatra.android.promotion.DailyUsageRepository;

import dagger.Lazy;

public final class AppMembersInjector {
    private AppMembersInjector() {
    }

    public static void injectDailyUsageRepository(App instance, Lazy<DailyUsageRepository> dailyUsageRepository) {
        instance.dailyUsageRepository = dailyUsageRepository;
    }
}
