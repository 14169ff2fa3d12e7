/*
 * Abstract Hilt activity-retained component. Its two entry-point methods, which the component
 * managers look up, are final and forward to abstract methods that a concrete subclass implements.
 */
package com.calsatra.android.di;

import com.calsatra.android.activitycomponent.ActivityComponentManager;
import com.calsatra.android.activitycomponent.ActivityRetainedComponentManager;

import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.internal.GeneratedComponent;

/**
 * Activity-retained level: outlives configuration changes and builds the activity components.
 */
public abstract class RetainedComponent implements ActivityRetainedComponent, GeneratedComponent,
        ActivityComponentManager.ComponentBuilderEntryPoint,
        ActivityRetainedComponentManager.ActivityRetainedComponentEntryPoint {

    public abstract ActivityComponentBuilder activityBuilder();

    public abstract ActivityRetainedLifecycle lifecycleComponent();

    /**
     * ActivityComponentManager uses this to build activity components; it forwards to
     * activityBuilder.
     */
    @Override
    public final ActivityComponentBuilder componentBuilder() {
        return activityBuilder();
    }

    /**
     * This entry point hands back the ActivityRetainedLifecycle from lifecycleComponent, not a
     * builder.
     */
    @Override
    public final ActivityRetainedLifecycle getComponentBuilder() {
        return lifecycleComponent();
    }
}
