/*
 * Builds one activity component per instance on first use and hands it to both the one-time
 * injection of Splash2Activity and the ViewModel factory. The constructor ties inject to the
 * context-available callback, so injection happens during super.onCreate, before subclass code
 * after that call uses injected fields.
 */
package com.calsatra.android.ui.activity;

import androidx.lifecycle.ViewModelProvider;

import com.calsatra.android.activitycomponent.ActivityComponentManager;
import com.calsatra.android.agreement.Splash2Injector;
import com.calsatra.android.ui3.BaseActivity;
import com.calsatra.android.viewmodel.ViewModelFactories;

import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Hilt-style base of Splash2Activity: holds its activity component, injects it as soon as a context is
 * available, and builds its DI-bound ViewModels.
 */
public abstract class Hilt_Splash2Activity extends BaseActivity implements GeneratedComponentManagerHolder {
    private volatile ActivityComponentManager componentManager;
    private final Object componentManagerLock = new Object();
    private boolean injected = false;

    Hilt_Splash2Activity() {
        super();
        addOnContextAvailableListener(context -> inject());
    }

    @Override
    public final ActivityComponentManager componentManager() {
        // Double-checked: once set, the volatile field is returned without locking, and the
        // re-check under the lock keeps two threads from building two managers.
        if (componentManager == null) {
            synchronized (componentManagerLock) {
                if (componentManager == null) {
                    componentManager = new ActivityComponentManager(this);
                }
            }
        }
        return componentManager;
    }

    @Override
    public final Object generatedComponent() {
        return componentManager().generatedComponent();
    }

    protected void inject() {
        // Later calls, from the callback or elsewhere, do nothing.
        if (!injected) {
            injected = true;
            ((Splash2Injector) generatedComponent()).injectSplash2Activity(UnsafeCasts.<Splash2Activity>unsafeCast(this));
        }
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Unbound ViewModel classes are still made by super's factory.
        return ViewModelFactories.forActivity(this, super.getDefaultViewModelProviderFactory());
    }
}
