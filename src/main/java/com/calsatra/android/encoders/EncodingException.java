/*
 * Unchecked exception for encoding failures, with an optional underlying cause carried along.
 */
package com.calsatra.android.encoders;

import androidx.annotation.NonNull;

public final class EncodingException extends RuntimeException {
    public EncodingException(@NonNull String message) {
        super(message);
    }

    public EncodingException(@NonNull String message, @NonNull Exception cause) {
        super(message, cause);
    }
}
