/*
 * Callback that LiveValue invokes with each value version it delivers.
 */
package com.calsatra.android.tk;

public interface Observer2<T> {
    void onChanged(T value);
}
