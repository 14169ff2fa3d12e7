/*
 * Sets MainFragment's dailyUsageRepository field from outside the fragment; the private
 * constructor keeps this a static-only helper.
 */
package com.calsatra.android.injection;

import com.landerex.ui.fragment.MainFragment;
import com.calsatra.android.promotion.DailyUsageRepository;

public final class MainFragmentMembersInjector {
    private MainFragmentMembersInjector() {
    }

    public static void injectDailyUsageRepository(MainFragment instance, DailyUsageRepository dailyUsageRepository) {
        instance.dailyUsageRepository = dailyUsageRepository;
    }
}
