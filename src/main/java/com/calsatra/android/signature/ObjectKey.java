/*
 * Cache key that wraps any non-null object. Equality and hash come from the wrapped object, and
 * the digest comes from its string form.
 */
package com.calsatra.android.signature;

import androidx.annotation.NonNull;

import com.calsatra.android.key.Key;
import com.calsatra.android.util.Preconditions;

import java.security.MessageDigest;

/** A simple {@link Key} implementation that wraps an object. */
public final class ObjectKey implements Key {

    private final Object object;

    /**
     * Constructor for ObjectKey.
     *
     * @param object the <code>Object</code> to wrap.
     */
    public ObjectKey(@NonNull Object object) {
        this.object = Preconditions.checkNotNull(object);
    }

    @Override
    public void updateDigest(@NonNull MessageDigest messageDigest) {
        // Only toString reaches the digest, so wrapped objects that are equal must also produce
        // equal strings, or equal keys will give different digests.
        messageDigest.update(object.toString().getBytes(Key.CHARSET));
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof ObjectKey) {
            ObjectKey other = (ObjectKey) o;
            // The comparison goes one way only, so it depends on the wrapped object's equals being
            // symmetric.
            return object.equals(other.object);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return object.hashCode();
    }

    @Override
    public String toString() {
        return "ObjectKey{" + "object=" + object + '}';
    }
}
