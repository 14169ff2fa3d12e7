package com.calsatra.android.di;

import com.landerex.App;

public interface AppInjector {
    /**
     * Fills the injected members of the given App.
     */
    void inject(App app);
}
