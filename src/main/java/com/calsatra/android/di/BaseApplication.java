package com.calsatra.android.di;

import androidx.annotation.CallSuper;

import com.landerex.App;
import com.calsatra.android.activitycomponent.MemoizedProvider;
import com.calsatra.android.activitycomponent.Supplier2;

import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

public abstract class BaseApplication extends com.calsatra.android.app.BaseApplication implements GeneratedComponentManager<Object> {
    /**
     * The anonymous supplier builds the application component with this application as the module
     * argument. When it runs is left to MemoizedProvider.
     */
    private final MemoizedProvider componentManager =
            new MemoizedProvider(
                    new Supplier2() {
                        @Override
                        public Object get() {
                            return DaggerComponents.builder()
                                    .setAppModule(new ApplicationContextModule(BaseApplication.this))
                                    .build();
                        }
                    });

    private boolean injected = false;

    /**
     * Injection runs before super.onCreate(), so the superclass's onCreate already sees injected
     * fields.
     */
    @CallSuper
    @Override
    public void onCreate() {
        injectIfNeeded();
        super.onCreate();
    }

    public final MemoizedProvider getComponentManager() {
        return componentManager;
    }

    @Override
    public final Object generatedComponent() {
        return getComponentManager().generatedComponent();
    }

    /**
     * The flag is set before inject, so a throwing inject is not retried. The casts throw
     * ClassCastException unless generatedComponent() yields an AppInjector and this is an App.
     */
    protected void injectIfNeeded() {
        if (!injected) {
            injected = true;
            ((AppInjector) generatedComponent()).inject(
                    (App) UnsafeCasts.unsafeCast(this));
        }
    }

}
