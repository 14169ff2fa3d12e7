/*
 * Contract for encoding one value into an encoding context passed as a plain Object.
 */
package com.calsatra.android.encoders;

import androidx.annotation.NonNull;

import java.io.IOException;

public interface ValueEncoder<T> {
    void encode(@NonNull Object value, @NonNull Object context) throws IOException;
}
