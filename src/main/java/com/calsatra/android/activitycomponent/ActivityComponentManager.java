/*
 * Builds and caches the activity-scoped Hilt component for one ComponentActivity. The constructor
 * wraps the activity in an ActivityRetainedComponentManager. On the first generatedComponent call,
 * createComponent checks the Application, reads the builder from the retained component through
 * ComponentBuilderEntryPoint, and builds with this activity. Later calls return the cached result.
 */
package com.calsatra.android.activitycomponent;

import android.app.Activity;
import android.app.Application;

import androidx.activity.ComponentActivity;

public class ActivityComponentManager implements dagger.hilt.internal.GeneratedComponentManager<Object> {

    protected final Activity activity;
    private volatile Object component;
    private final Object lock = new Object();
    private final dagger.hilt.internal.GeneratedComponentManager<dagger.hilt.android.components.ActivityRetainedComponent> retainedComponentProvider;

    public ActivityComponentManager(Activity activity) {
        this.activity = activity;
        // Throws ClassCastException if the activity is not a ComponentActivity, since the retained
        // manager needs its ViewModelStore.
        this.retainedComponentProvider = new ActivityRetainedComponentManager((ComponentActivity) activity);
    }

    protected Object createComponent() {
        if (!(this.activity.getApplication() instanceof dagger.hilt.internal.GeneratedComponentManager)) {
            // The message names the manifest android:name attribute only when the Application is
            // the plain framework class; otherwise it reports the class found.
            throw new IllegalStateException("Hilt Activity must be attached to an @HiltAndroidApp Application. " + (Application.class.equals(this.activity.getApplication().getClass()) ? "Did you forget to specify your Application's class name in your manifest's <application />'s android:name attribute?" : "Found: " + this.activity.getApplication().getClass()));
        }
        return dagger.hilt.EntryPoints.get(this.retainedComponentProvider, ComponentBuilderEntryPoint.class).componentBuilder().activity(this.activity).build();
    }

    public final ExtrasHolder getExtrasHolder() {
        // The cast always holds because the constructor is the only writer of this field.
        return ((ActivityRetainedComponentManager) this.retainedComponentProvider).getExtrasHolder();
    }

    @Override
    public Object generatedComponent() {
        if (this.component == null) {
            synchronized (this.lock) {
                if (this.component == null) {
                    this.component = createComponent();
                }
            }
        }
        return this.component;
    }

    public interface ComponentBuilderEntryPoint {
        dagger.hilt.android.internal.builders.ActivityComponentBuilder componentBuilder();
    }
}
