/*
 * Contract for turning an object into encoded text, either streamed into a Writer, which may throw
 * IOException, or returned as a String.
 */
package com.calsatra.android.encoders;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.io.Writer;

public interface ObjectEncoder {
    void encode(@NonNull Object obj, @NonNull Writer writer) throws IOException;

    @NonNull
    String encodeToString(@NonNull Object obj);
}
