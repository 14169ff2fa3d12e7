/*
 * Lazily obtains one object from a Supplier2 and returns it on later calls; double-checked locking
 * on the volatile field makes concurrent first calls run the supplier once.
 */
package com.calsatra.android.activitycomponent;

public final class MemoizedProvider implements dagger.hilt.internal.GeneratedComponentManager<Object> {

    private final Object lock = new Object();
    private volatile Object instance;
    private final Supplier2 supplier;

    public MemoizedProvider(Supplier2 supplier) {
        this.supplier = supplier;
    }

    @Override
    public Object generatedComponent() {
        if (this.instance == null) {
            synchronized (this.lock) {
                if (this.instance == null) {
                    // A null result is not cached, so the supplier runs again on the next call.
                    this.instance = this.supplier.get();
                }
            }
        }
        return this.instance;
    }
}
