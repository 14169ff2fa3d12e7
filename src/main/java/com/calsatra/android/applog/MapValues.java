/*
 * Static helpers that read values from a map and fall back to a default or null when the map is
 * null or the value is missing.
 */
package com.calsatra.android.applog;

import androidx.annotation.Nullable;

import java.util.AbstractMap;
import java.util.concurrent.ConcurrentHashMap;

public final class MapValues {
    public static int getVersionCode(@Nullable ConcurrentHashMap map, int defaultValue) {
        Integer num = null;
        if (map == null) {
            return defaultValue;
        }
        // Integers are returned as they are, other Numbers are truncated by intValue, and Strings
        // are parsed as a double then cast, so "12.7" gives 12; an unparsable string or any other
        // type gives defaultValue.
        Object value = map.get("version_code");
        if (value instanceof Integer) {
            num = (Integer) value;
        } else if (value instanceof Number) {
            num = Integer.valueOf(((Number) value).intValue());
        } else if (value instanceof String) {
            try {
                num = Integer.valueOf((int) Double.parseDouble((String) value));
            } catch (NumberFormatException e) {
            }
        }
        return num != null ? num.intValue() : defaultValue;
    }

    @Nullable
    public static Object getObject(@Nullable String key, @Nullable ConcurrentHashMap map) {
        if (map == null) {
            return null;
        }
        return map.get(key);
    }

    @Nullable
    public static String getString(@Nullable AbstractMap map, @Nullable String key, String defaultValue) {
        if (map != null) {
            Object value = map.get(key);
            // A non-string value is turned into text with String.valueOf, so 5 becomes "5"; only a
            // missing or null value falls through to defaultValue.
            String text = value instanceof String ? (String) value : value != null ? String.valueOf(value) : null;
            if (text != null) {
                return text;
            }
        }
        return defaultValue;
    }
}
