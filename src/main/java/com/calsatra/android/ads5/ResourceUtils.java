/*
 * Thin static helpers over Context and LayoutInflater that inflate layouts and read strings and
 * colors by resource id.
 */
package com.calsatra.android.ads5;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.LayoutRes;
import androidx.annotation.StringRes;

import com.calsatra.android.base.BaseUtils;

public class ResourceUtils extends BaseUtils {

    public static View inflateLayout(Context context, @LayoutRes int id) {
        // With a null parent, the root view's layout attributes from XML are not applied.
        return LayoutInflater.from(context).inflate(id, null);
    }

    public static String getStringById(Context context, @StringRes int id) {
        return context.getString(id);
    }

    /**
     * The first id is the format string, and each later id is resolved to a string used as a
     * format argument. Example: ids {A, B, C} format A with the strings of B and C. With fewer
     * than two ids, it returns an empty string and looks nothing up.
     */
    public static String getStringWithArgs(Context context, @StringRes int... ids) {
        if (ids.length > 1) {
            String[] args = new String[ids.length - 1];
            for (int i = 0; i < args.length; i++) {
                args[i] = getStringById(context, ids[i + 1]);
            }
            return context.getString(ids[0], (Object[]) args);
        }
        return "";
    }

    public static String getFormattedString(Context context, @StringRes int stringID, Object... params) {
        return context.getString(stringID, params);
    }

    @ColorInt
    public static int getColor2(Context context, int id) {
        return context.getResources().getColor(id);
    }
}
