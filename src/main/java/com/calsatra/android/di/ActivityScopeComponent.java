/*
 * Abstract Hilt activity component. The injector interfaces it implements give the entry-point
 * activities their inject methods, and the fragment-component entry point is answered by
 * forwarding to the abstract fragmentBuilder.
 */
package com.calsatra.android.di;

import com.calsatra.android.agreement.AppMainInjector;
import com.calsatra.android.agreement.PromotionPayInjector;
import com.calsatra.android.agreement.Splash2Injector;
import com.calsatra.android.viewmodel.ViewModelFactories;

import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.GeneratedComponent;

/**
 * Activity level: injects the entry-point activities and builds their fragment components.
 */
public abstract class ActivityScopeComponent implements ActivityComponent, GeneratedComponent,
        FragmentComponentManager.FragmentComponentBuilderEntryPoint,
        Splash2Injector, AppMainInjector, PromotionPayInjector {

    public abstract FragmentComponentBuilder fragmentBuilder();

    public abstract ViewModelFactories.InternalFactoryFactory viewModelBindings();

    /**
     * FragmentComponentManager looks this entry point up to build fragment components; it is final
     * and only forwards, so the concrete subclass decides the builder through fragmentBuilder.
     */
    @Override
    public final FragmentComponentBuilder fragmentComponentBuilder() {
        return fragmentBuilder();
    }
}
