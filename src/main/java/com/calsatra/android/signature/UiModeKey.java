/*
 * Cache key that pairs the context's base signature key with the night-mode bits of the current
 * configuration, so the same resource gets different keys in light and dark mode.
 */
package com.calsatra.android.signature;

import android.content.Context;
import android.content.res.Configuration;

import androidx.annotation.NonNull;

import com.calsatra.android.key.Key;
import com.calsatra.android.util.Util;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

/**
 * A key combining a base key obtained from the context with the night-mode bits of the
 * current ui mode.
 */
public final class UiModeKey implements Key {
    private final int uiMode;
    private final Key baseKey;

    private UiModeKey(int uiMode, Key baseKey) {
        this.uiMode = uiMode;
        this.baseKey = baseKey;
    }

    @NonNull
    public static Key createKey(@NonNull Context context) {
        Key baseSignature = SignatureFactory.getSignature(context);
        // Only the night bits are kept. For example, a normal-type device in night mode has uiMode
        // 0x21, and 0x21 & 0x30 gives 0x20, so changes to the UI mode type do not change the key.
        int uiMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;

        return new UiModeKey(uiMode, baseSignature);
    }

    @Override
    public void updateDigest(@NonNull MessageDigest messageDigest) {
        baseKey.updateDigest(messageDigest);
        // The base key's bytes are written first, then the mode as four big-endian bytes, so the
        // digest depends on both.
        messageDigest.update(ByteBuffer.allocate(4).putInt(uiMode).array());
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof UiModeKey) {
            UiModeKey other = (UiModeKey) o;
            return uiMode == other.uiMode && baseKey.equals(other.baseKey);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // The hash uses the same two values as equals, so equal keys always have equal hashes.
        return Util.hash(baseKey, uiMode);
    }
}
