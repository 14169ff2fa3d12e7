/*
 * Creates the PostDataManager on first request; synchronized, so concurrent first calls share one
 * instance.
 */
package com.calsatra.android.post;

import android.content.Context;

/** Holds the one PostDataManager of the process. */
public class PostManagerProvider {
    private static PostDataManager manager;

    public static synchronized PostDataManager get(Context context) {
        if (manager == null) {
            manager = new PostDataManager();
        }
        return manager;
    }
}
