/*
 * Creates one activity component per instance on first use; it feeds both the single injection of
 * PromotionPayActivity and the ViewModel factory. inject is hooked to the context-available
 * callback in the constructor, so fields are injected during super.onCreate, ahead of subclass
 * code that follows that call.
 */
package com.calsatra.android.ui.activity;

import androidx.lifecycle.ViewModelProvider;

import com.calsatra.android.activitycomponent.ActivityComponentManager;
import com.calsatra.android.agreement.PromotionPayInjector;
import com.calsatra.android.ui3.BaseActivity;
import com.calsatra.android.viewmodel.ViewModelFactories;

import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Hilt-style base of PromotionPayActivity: holds its activity component, injects it as soon as a context is
 * available, and builds its DI-bound ViewModels.
 */
public abstract class Hilt_PromotionPayActivity extends BaseActivity implements GeneratedComponentManagerHolder {
    private volatile ActivityComponentManager componentManager;
    private final Object componentManagerLock = new Object();
    private boolean injected = false;

    Hilt_PromotionPayActivity() {
        super();
        addOnContextAvailableListener(context -> inject());
    }

    @Override
    public final ActivityComponentManager componentManager() {
        // The volatile field is read without the lock once set, and the second null check under
        // the lock lets only one manager be created.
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
        // Makes every call after the first a no-op.
        if (!injected) {
            injected = true;
            ((PromotionPayInjector) generatedComponent()).injectPromotionPayActivity(UnsafeCasts.<PromotionPayActivity>unsafeCast(this));
        }
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // ViewModel classes the DI graph does not bind fall through to super's factory.
        return ViewModelFactories.forActivity(this, super.getDefaultViewModelProviderFactory());
    }
}
