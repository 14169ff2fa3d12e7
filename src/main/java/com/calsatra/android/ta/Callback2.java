/*
 * Callback interface with one method that takes an Event wrapping a T.
 */
package com.calsatra.android.ta;

public interface Callback2<T> {
    void accept(Event<T> event);
}
