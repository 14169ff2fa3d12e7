/*
 * Rejects missing arguments by throwing IllegalArgumentException with the message "<name> must be
 * specified".
 */
package com.calsatra.android.device;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

public class Preconditions {

    /**
     * Null, a String that is blank after trim, an empty array of any component type, an empty
     * Collection and an empty Map all fail. Any other non-null value passes, for example an
     * Integer zero.
     */
    public static void checkSpecified(Object reference, String name) {
        if (reference == null) {
            throw new IllegalArgumentException(name + " must be specified");
        } else if ((reference instanceof String) && reference.toString().trim().length() == 0) {
            throw new IllegalArgumentException(name + " must be specified");
        } else if (reference.getClass().isArray() && Array.getLength(reference) == 0) {
            throw new IllegalArgumentException(name + " must be specified");
        } else if ((reference instanceof Collection) && ((Collection) reference).isEmpty()) {
            throw new IllegalArgumentException(name + " must be specified");
        } else if ((reference instanceof Map) && ((Map) reference).isEmpty()) {
            throw new IllegalArgumentException(name + " must be specified");
        }
    }
}
