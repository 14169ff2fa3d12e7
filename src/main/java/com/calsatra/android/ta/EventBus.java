/*
 * Declares two subscribe methods for events of a class: one takes an Executor, one does not.
 */
package com.calsatra.android.ta;

import java.util.concurrent.Executor;

public interface EventBus {
    <T> void subscribe(Class<T> cls, Executor executor, Callback2<? super T> cb);

    <T> void subscribeInline(Class<T> cls, Callback2<? super T> cb);
}
