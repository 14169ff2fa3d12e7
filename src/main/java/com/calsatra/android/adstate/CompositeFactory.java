/*
 * Builds CompositeState objects for the injection graph: create stores the two providers, and each
 * get call pulls a SessionInfo and a BackgroundContext from them and passes both to newInstance,
 * which calls the constructor directly.
 */
package com.calsatra.android.adstate;

import com.calsatra.android.coroutines.BackgroundContext;
import com.calsatra.android.inject.ObjectFactory;
import com.calsatra.android.inject.ObjectProvider;
import com.calsatra.android.store.SessionInfo;

public final class CompositeFactory implements ObjectFactory<CompositeState> {
    private final ObjectProvider<SessionInfo> firstProvider;
    private final ObjectProvider<BackgroundContext> secondProvider;

    private CompositeFactory(ObjectProvider<SessionInfo> firstProvider, ObjectProvider<BackgroundContext> secondProvider) {
        this.firstProvider = firstProvider;
        this.secondProvider = secondProvider;
    }

    public static CompositeFactory create(ObjectProvider<SessionInfo> firstProvider, ObjectProvider<BackgroundContext> secondProvider) {
        return new CompositeFactory(firstProvider, secondProvider);
    }

    public static CompositeState newInstance(SessionInfo sessionInfo, BackgroundContext backgroundContext) {
        return new CompositeState(sessionInfo, backgroundContext);
    }

    @Override
    public CompositeState get() {
        // Both providers are asked on every call, so whether the parts are shared or fresh depends
        // on those providers.
        return newInstance(this.firstProvider.get(), this.secondProvider.get());
    }
}
