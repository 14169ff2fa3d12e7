/*
 * Reads and writes single values in the "hello" preferences file, which StatsUtil also reads for
 * new_user_version. Longs use private mode and asynchronous apply, with default 0. Strings use
 * multi-process mode 4 and synchronous commit, with default "".
 */
package com.calsatra.android.device;

import android.content.Context;

public class PrefStore {

    public static void putLongPref(Context context, String key, long value) {
        context.getSharedPreferences("hello", 0).edit().putLong(key, value).apply();
    }

    public static void putStringPref(Context context, String key, String value) {
        context.getSharedPreferences("hello", 4).edit().putString(key, value).commit();
    }

    public static long getLongPref(Context context, String key) {
        return context.getSharedPreferences("hello", 0).getLong(key, 0);
    }

    public static String getStringPref(Context context, String key) {
        return context.getSharedPreferences("hello", 4).getString(key, "");
    }
}
