package com.calsatra.android.di;

import com.calsatra.android.activitycomponent.ActivityRetainedComponentBuilder;
import com.calsatra.android.activitycomponent.ActivityRetainedComponentManager;

import java.util.Set;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.internal.GeneratedComponent;

/**
 * Application level of the component tree that DaggerComponents builds. The entry points that the
 * component managers look up resolve to its own methods.
 */
public abstract class AppComponent implements AppInjector, GeneratedComponent,
        FragmentGetContextFix.FragmentGetContextFixEntryPoint,
        ActivityRetainedComponentManager.ViewModelComponentBuilderEntryPoint {

    public abstract Set<Boolean> bindingSet();

    public abstract ActivityRetainedComponentBuilder activityRetainedBuilder();

    @Override
    public final Set<Boolean> getDisableFragmentGetContextFix() {
        return bindingSet();
    }

    @Override
    public final ActivityRetainedComponentBuilder getViewModelComponentBuilder() {
        return activityRetainedBuilder();
    }
}
