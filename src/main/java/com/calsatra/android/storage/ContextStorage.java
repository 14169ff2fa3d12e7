/*
 * A StatDataSink that hands each bean to the process-wide PostDataManager. send blocks until the
 * post finishes and the bean's state is set.
 */
package com.calsatra.android.storage;

import android.content.Context;

import com.android.staticslio.beans.BaseBean;
import com.calsatra.android.post.PostManagerProvider;

/** Sends beans through the app's PostDataManager. */
public class ContextStorage implements StatDataSink {
    private final Context context;

    public ContextStorage(Context context) {
        this.context = context;
    }

    @Override
    public void send(BaseBean bean) {
        PostManagerProvider.get(context).postData(bean);
    }
}
