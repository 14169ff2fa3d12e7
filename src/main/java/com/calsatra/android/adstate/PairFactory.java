/*
 * Builds ValuePair objects from two AdValueSource providers; get resolves both on each call and
 * passes them, first then second, to newInstance, which calls the ValuePair constructor.
 */
package com.calsatra.android.adstate;

import com.calsatra.android.inject.ObjectFactory;
import com.calsatra.android.inject.ObjectProvider;

public final class PairFactory implements ObjectFactory<ValuePair> {
    private final ObjectProvider<AdValueSource> firstProvider;
    private final ObjectProvider<AdValueSource> secondProvider;

    private PairFactory(ObjectProvider<AdValueSource> firstProvider, ObjectProvider<AdValueSource> secondProvider) {
        this.firstProvider = firstProvider;
        this.secondProvider = secondProvider;
    }

    public static PairFactory create(ObjectProvider<AdValueSource> firstProvider, ObjectProvider<AdValueSource> secondProvider) {
        return new PairFactory(firstProvider, secondProvider);
    }

    /**
     * Both arguments share one type, so swapping them still compiles; get puts the first
     * provider's value in the first slot.
     */
    public static ValuePair newInstance(AdValueSource adValueSource, AdValueSource adValueSource2) {
        return new ValuePair(adValueSource, adValueSource2);
    }

    @Override
    public ValuePair get() {
        return newInstance(this.firstProvider.get(), this.secondProvider.get());
    }
}
