package com.calsatra.android.base;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

/**
 * Looks up the app's resources by name, such as a node's flag ("_us") or country name
 * ("country_us"). A name that is not there gives 0 or null.
 */
public class BaseUtils {

    public static int getDrawableIdByName(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    public static int getDrawableId(Context context, String name) {
        return getDrawableIdByName(context, name);
    }

    public static Drawable getDrawableByName(Context context, String name) {
        int id = getDrawableIdByName(context, name);
        return id == 0 ? null : ContextCompat.getDrawable(context, id);
    }

    public static String getStringByName(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? null : context.getString(id);
    }

    public static String getCountryName(Context context, String code) {
        return getStringByName(context, code);
    }

    public static String getString(Context context, int id) {
        return context.getString(id);
    }
}
