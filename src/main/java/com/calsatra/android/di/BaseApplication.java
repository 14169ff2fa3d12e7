package com.calsatra.android.di;

import androidx.annotation.CallSuper;

import com.landerex.App;
import com.calsatra.android.activitycomponent.d;
import com.calsatra.android.activitycomponent.e;

public abstract class BaseApplication extends com.calsatra.android.app.CoreApplication implements com.calsatra.android.pl.b {
    /**
     * The anonymous supplier builds the application component with this application as the module
     * argument. When it runs is left to d.
     */
    private final d componentManager =
            new d(
                    new e() {
                        @Override
                        public Object get() {
                            return DaggerComponents.builder()
                                    .setAppModule(new com.calsatra.android.nl.a(BaseApplication.this))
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

    public final d getComponentManager() {
        return componentManager;
    }

    @Override
    public final Object w() {
        return getComponentManager().w();
    }

    /**
     * The flag is set before inject, so a throwing inject is not retried. The casts throw
     * ClassCastException unless w() yields an AppInjector and pl.d.a(this) yields an App.
     */
    protected void injectIfNeeded() {
        if (!injected) {
            injected = true;
            ((AppInjector) w()).inject(
                    (App) com.calsatra.android.pl.d.a(this));
        }
    }

}
