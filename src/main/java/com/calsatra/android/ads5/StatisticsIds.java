/*
 * Reads stored statistics identifiers: cqid through KeyValueStore on the PreferenceFile.HELLO
 * file, and uqid and its creation time straight from the private SharedPreferences file "hello". A
 * missing value yields an empty string, and only getUqidCreateTime accepts a null context.
 */
package com.calsatra.android.ads5;

import android.content.Context;

import com.galtenor.kxqp.gs.util.KeyValueStore;
import com.calsatra.android.utils2.PreferenceFile;

public class StatisticsIds {
    public static String getCqid(Context context) {
        return KeyValueStore.Companion.getInstance(context, PreferenceFile.HELLO.getFileName()).getString("statistics_cqid", "");
    }

    public static String getUqid(Context context) {
        return context.getSharedPreferences("hello", Context.MODE_PRIVATE).getString("statistics_uqid", "");
    }

    public static String getUqidCreateTime(Context context) {
        return context == null ? "" : context.getSharedPreferences("hello", Context.MODE_PRIVATE).getString("statistics_uqid_create_time", "");
    }
}
