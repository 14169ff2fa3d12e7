/*
 * Builds StoredState objects from three injected dependencies: a background coroutine context, a
 * clock source and a DataStore of StoredData. create only stores the three providers; get resolves
 * each of them on every call and passes the results to newInstance, which invokes the StoredState
 * constructor.
 */
package com.calsatra.android.adstate;

import androidx.datastore.core.DataStore;

import com.calsatra.android.coroutines.BackgroundContext;
import com.calsatra.android.inject.ObjectFactory;
import com.calsatra.android.inject.ObjectProvider;
import com.calsatra.android.session.ClockProvider;

public final class DataStoreFactory implements ObjectFactory<StoredState> {
    private final ObjectProvider<BackgroundContext> coroutineContextProvider;
    private final ObjectProvider<ClockProvider> clockProvider;
    private final ObjectProvider<DataStore<StoredData>> dataStoreProvider;

    private DataStoreFactory(ObjectProvider<BackgroundContext> coroutineContextProvider, ObjectProvider<ClockProvider> clockProvider, ObjectProvider<DataStore<StoredData>> dataStoreProvider) {
        this.coroutineContextProvider = coroutineContextProvider;
        this.clockProvider = clockProvider;
        this.dataStoreProvider = dataStoreProvider;
    }

    public static DataStoreFactory create(ObjectProvider<BackgroundContext> coroutineContextProvider, ObjectProvider<ClockProvider> clockProvider, ObjectProvider<DataStore<StoredData>> dataStoreProvider) {
        return new DataStoreFactory(coroutineContextProvider, clockProvider, dataStoreProvider);
    }

    /**
     * Argument order here must match the StoredState constructor: coroutine context, clock, then
     * DataStore.
     */
    public static StoredState newInstance(BackgroundContext coroutineContext, ClockProvider clockProvider, DataStore<StoredData> dataStore) {
        return new StoredState(coroutineContext, clockProvider, dataStore);
    }

    @Override
    public StoredState get() {
        // Providers are resolved left to right, in the same order the constructor takes them.
        return newInstance(this.coroutineContextProvider.get(), this.clockProvider.get(), this.dataStoreProvider.get());
    }
}
