package com.calsatra.android.storage;

import android.content.Context;

/**
 * A factory to create the {@link StatDataSink} used for storing data.
 */
public class StorageFactory {
    /**
     * Each call returns a new ContextStorage instance.
     */
    public static StatDataSink create(Context context) {
        return new ContextStorage(context);
    }
}
