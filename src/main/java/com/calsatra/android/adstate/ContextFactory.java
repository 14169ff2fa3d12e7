/*
 * Builds ContextState objects from an injected Context: get asks the stored provider for a Context
 * on each call and hands it to newInstance, which calls the ContextState constructor.
 */
package com.calsatra.android.adstate;

import android.content.Context;

import com.calsatra.android.inject.ObjectFactory;
import com.calsatra.android.inject.ObjectProvider;

public final class ContextFactory implements ObjectFactory<ContextState> {
    private final ObjectProvider<Context> contextProvider;

    private ContextFactory(ObjectProvider<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    public static ContextFactory create(ObjectProvider<Context> contextProvider) {
        return new ContextFactory(contextProvider);
    }

    /**
     * Usable without a provider when a Context is already at hand.
     */
    public static ContextState newInstance(Context context) {
        return new ContextState(context);
    }

    @Override
    public ContextState get() {
        return newInstance(this.contextProvider.get());
    }
}
