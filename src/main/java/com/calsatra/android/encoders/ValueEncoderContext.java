/*
 * Contract for appending a string, which may be null, or a boolean to an encoded value, returning
 * a context for chaining.
 */
package com.calsatra.android.encoders;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;

public interface ValueEncoderContext {
    @NonNull
    ValueEncoderContext add(@Nullable String str) throws IOException;

    @NonNull
    ValueEncoderContext add(boolean value) throws IOException;
}
