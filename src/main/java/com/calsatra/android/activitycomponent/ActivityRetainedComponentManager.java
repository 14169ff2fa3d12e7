/*
 * Keeps one activity-retained Hilt component per ViewModelStoreOwner by storing it in a ViewModel,
 * so it outlives configuration changes of the activity. generatedComponent lazily asks a
 * ViewModelProvider for ActivityRetainedComponentViewModel. Only when the store lacks one does the
 * factory wrap the creation extras in an ExtrasHolder and build the component from an
 * application-level entry point. When that ViewModel is cleared, the component's retained
 * lifecycle dispatches its cleared callbacks.
 */
package com.calsatra.android.activitycomponent;

import android.content.Context;

import androidx.activity.ComponentActivity;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.lifecycle.viewmodel.CreationExtras;

import dagger.hilt.EntryPoints;
import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.EntryPointAccessors;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.internal.lifecycle.RetainedLifecycleImpl;

public final class ActivityRetainedComponentManager implements dagger.hilt.internal.GeneratedComponentManager<ActivityRetainedComponent> {
    private final Context context;
    @Nullable
    private volatile ActivityRetainedComponent component;
    private final Object lock = new Object();
    private final ViewModelStoreOwner owner;

    /**
     * Holds the component together with the same ExtrasHolder that was passed into its builder, so
     * both share the ViewModel's lifetime.
     */
    static final class ActivityRetainedComponentViewModel extends ViewModel {
        private final ActivityRetainedComponent component;
        private final ExtrasHolder extrasHolder;

        ActivityRetainedComponentViewModel(ActivityRetainedComponent component, ExtrasHolder extrasHolder) {
            this.component = component;
            this.extrasHolder = extrasHolder;
        }

        ActivityRetainedComponent getComponent() {
            return this.component;
        }

        ExtrasHolder getExtrasHolder() {
            return this.extrasHolder;
        }

        @Override
        protected void onCleared() {
            // After the framework clear, the lifecycle bound in the component is cast to
            // RetainedLifecycleImpl, the type ActivityRetainedComponentFactory creates, and its
            // cleared listeners are notified.
            super.onCleared();
            ((RetainedLifecycleImpl) EntryPoints.get(this.component, ActivityRetainedComponentEntryPoint.class).getComponentBuilder()).dispatchOnCleared();
        }
    }

    public interface ActivityRetainedComponentEntryPoint {
        ActivityRetainedLifecycle getComponentBuilder();
    }

    abstract static class ActivityRetainedComponentFactory {
        static ActivityRetainedLifecycle newComponentBuilder() {
            return new RetainedLifecycleImpl();
        }
    }

    public interface ViewModelComponentBuilderEntryPoint {
        ActivityRetainedComponentBuilder getViewModelComponentBuilder();
    }

    ActivityRetainedComponentManager(ComponentActivity owner) {
        this.owner = owner;
        this.context = owner;
    }

    private ActivityRetainedComponent createComponent() {
        // Returns the stored ViewModel's component, creating it through the factory on first
        // access for this owner.
        return createViewModelProvider(this.owner, this.context).get(ActivityRetainedComponentViewModel.class).getComponent();
    }

    private ViewModelProvider createViewModelProvider(ViewModelStoreOwner owner, Context context) {
        return new ViewModelProvider(owner, new ViewModelProvider.Factory() {
            @Override
            @NonNull
            public <T extends ViewModel> T create(@NonNull Class<T> modelClass, CreationExtras extras) {
                // The factory ignores modelClass and always builds this ViewModel; the cast to T
                // holds only because callers request ActivityRetainedComponentViewModel.
                ExtrasHolder extrasHolder = new ExtrasHolder(extras);
                return (T) new ActivityRetainedComponentViewModel(
                    EntryPointAccessors.fromApplication(context, ViewModelComponentBuilderEntryPoint.class).getViewModelComponentBuilder().extrasHolder(extrasHolder).build(),
                    extrasHolder
                );
            }
        });
    }

    @Override
    public ActivityRetainedComponent generatedComponent() {
        if (this.component == null) {
            synchronized (this.lock) {
                if (this.component == null) {
                    this.component = createComponent();
                }
            }
        }
        return this.component;
    }

    public ExtrasHolder getExtrasHolder() {
        // A fresh provider is built on each call, but it reads the same store, so it returns the
        // holder created alongside the component.
        return createViewModelProvider(this.owner, this.context).get(ActivityRetainedComponentViewModel.class).getExtrasHolder();
    }
}
