/*
 * Produces an object on demand; MemoizedProvider calls it to fill its cache.
 */
package com.calsatra.android.activitycomponent;

public interface Supplier2 {
    Object get();
}
