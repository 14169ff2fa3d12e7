/*
 * Builds RemoteState objects from five injected parts: a clock, installation identifiers, session
 * info, an HTTP requester and a state cache. create stores one provider per part, and get resolves
 * all five on each call, then hands them to newInstance, which calls the RemoteState constructor
 * directly.
 */
package com.calsatra.android.adstate;

import com.calsatra.android.identity.InstallationIds;
import com.calsatra.android.inject.ObjectFactory;
import com.calsatra.android.inject.ObjectProvider;
import com.calsatra.android.session.ClockProvider;
import com.calsatra.android.store.SessionInfo;

public final class ProviderFactory implements ObjectFactory<RemoteState> {
    /**
     * Fields are declared in a different order from the constructor parameters; assignment is by
     * name, so this order has no effect.
     */
    private final ObjectProvider<ClockProvider> clockProvider;
    private final ObjectProvider<HttpRequester> httpRequesterProvider;
    private final ObjectProvider<StateCache> stateCacheProvider;
    private final ObjectProvider<InstallationIds> installationIdsProvider;
    private final ObjectProvider<SessionInfo> sessionProvider;

    /**
     * This constructor, create and newInstance all take the parts in the same order: clock,
     * installation ids, session, HTTP requester, cache.
     */
    private ProviderFactory(ObjectProvider<ClockProvider> clockProvider, ObjectProvider<InstallationIds> installationIdsProvider, ObjectProvider<SessionInfo> sessionProvider, ObjectProvider<HttpRequester> httpRequesterProvider, ObjectProvider<StateCache> stateCacheProvider) {
        this.clockProvider = clockProvider;
        this.installationIdsProvider = installationIdsProvider;
        this.sessionProvider = sessionProvider;
        this.httpRequesterProvider = httpRequesterProvider;
        this.stateCacheProvider = stateCacheProvider;
    }

    public static ProviderFactory create(ObjectProvider<ClockProvider> clockProvider, ObjectProvider<InstallationIds> installationIdsProvider, ObjectProvider<SessionInfo> sessionProvider, ObjectProvider<HttpRequester> httpRequesterProvider, ObjectProvider<StateCache> stateCacheProvider) {
        return new ProviderFactory(clockProvider, installationIdsProvider, sessionProvider, httpRequesterProvider, stateCacheProvider);
    }

    public static RemoteState newInstance(ClockProvider clockProvider, InstallationIds installationIds, SessionInfo sessionInfo, HttpRequester httpRequester, StateCache stateCache) {
        return new RemoteState(clockProvider, installationIds, sessionInfo, httpRequester, stateCache);
    }

    @Override
    public RemoteState get() {
        // Each provider is called once per get, in constructor order.
        return newInstance(this.clockProvider.get(), this.installationIdsProvider.get(), this.sessionProvider.get(), this.httpRequesterProvider.get(), this.stateCacheProvider.get());
    }
}
