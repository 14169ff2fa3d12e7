/*
 * Dagger factory that supplies an ActivityRetainedLifecycle; both get and provideComponent create
 * a new RetainedLifecycleImpl per call, rejecting null with a NullPointerException.
 */
package com.calsatra.android.activitycomponent;

public final class ActivityRetainedComponentProvider implements dagger.internal.Factory<dagger.hilt.android.ActivityRetainedLifecycle> {
    @Override
    public dagger.hilt.android.ActivityRetainedLifecycle get() {
        return provideComponent();
    }

    public static dagger.hilt.android.ActivityRetainedLifecycle provideComponent() {
        return dagger.internal.Preconditions.checkNotNullFromProvides(ActivityRetainedComponentManager.ActivityRetainedComponentFactory.newComponentBuilder());
    }
}
