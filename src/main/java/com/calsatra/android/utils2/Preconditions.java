/*
 * Rejects missing input by throwing IllegalArgumentException with the text "<message> must be
 * specified". Null values, blank strings and empty arrays, collections or maps all fail, and any
 * other value passes.
 */
package com.calsatra.android.utils2;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

public class Preconditions {
    public static void requireSpecified(Object obj, String message) {
        if (obj == null) {
            throw new IllegalArgumentException(message + " must be specified");
        }
        // Trimming makes a whitespace-only string such as "  " fail the same way as "".
        if (obj instanceof String && obj.toString().trim().length() == 0) {
            throw new IllegalArgumentException(message + " must be specified");
        }
        if (obj.getClass().isArray() && Array.getLength(obj) == 0) {
            throw new IllegalArgumentException(message + " must be specified");
        }
        if ((obj instanceof Collection) && ((Collection) obj).isEmpty()) {
            throw new IllegalArgumentException(message + " must be specified");
        }
        if ((obj instanceof Map) && ((Map) obj).isEmpty()) {
            throw new IllegalArgumentException(message + " must be specified");
        }
    }
}
