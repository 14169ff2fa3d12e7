package com.calsatra.android.activitycomponent;

import android.content.Context;

import androidx.activity.ComponentActivity;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.lifecycle.viewmodel.CreationExtras;

public final class ActivityRetainedComponentManager implements com.calsatra.android.pl.b<com.calsatra.android.hl.b> {
    private final Context context;
    @Nullable
    private volatile com.calsatra.android.hl.b component;
    private final Object lock = new Object();
    private final ViewModelStoreOwner owner;

    static final class ActivityRetainedComponentViewModel extends ViewModel {
        private final com.calsatra.android.hl.b component;
        private final ExtrasHolder extrasHolder;

        ActivityRetainedComponentViewModel(com.calsatra.android.hl.b component, ExtrasHolder extrasHolder) {
            this.component = component;
            this.extrasHolder = extrasHolder;
        }

        com.calsatra.android.hl.b getComponent() {
            return this.component;
        }

        ExtrasHolder getExtrasHolder() {
            return this.extrasHolder;
        }

        @Override
        protected void onCleared() {
            super.onCleared();
            ((com.calsatra.android.ll.e) com.calsatra.android.fl.a.a(this.component, ActivityRetainedComponentEntryPoint.class).getComponentBuilder()).a();
        }
    }

    public interface ActivityRetainedComponentEntryPoint {
        com.calsatra.android.gl.a getComponentBuilder();
    }

    abstract static class ActivityRetainedComponentFactory {
        static com.calsatra.android.gl.a newComponentBuilder() {
            return new com.calsatra.android.ll.e();
        }
    }

    public interface ViewModelComponentBuilderEntryPoint {
        com.calsatra.android.kl.b getViewModelComponentBuilder();
    }

    ActivityRetainedComponentManager(ComponentActivity owner) {
        this.owner = owner;
        this.context = owner;
    }

    private com.calsatra.android.hl.b createComponent() {
        return createViewModelProvider(this.owner, this.context).get(ActivityRetainedComponentViewModel.class).getComponent();
    }

    private ViewModelProvider createViewModelProvider(ViewModelStoreOwner owner, Context context) {
        return new ViewModelProvider(owner, new ViewModelProvider.Factory() {
            @Override
            @NonNull
            public <T extends ViewModel> T create(@NonNull Class<T> modelClass, CreationExtras extras) {
                ExtrasHolder extrasHolder = new ExtrasHolder(extras);
                return (T) new ActivityRetainedComponentViewModel(
                    com.calsatra.android.gl.b.a(context, ViewModelComponentBuilderEntryPoint.class).getViewModelComponentBuilder().a(extrasHolder).build(),
                    extrasHolder
                );
            }
        });
    }

    @Override
    public com.calsatra.android.hl.b w() {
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
        return createViewModelProvider(this.owner, this.context).get(ActivityRetainedComponentViewModel.class).getExtrasHolder();
    }
}
