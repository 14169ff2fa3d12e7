package com.calsatra.android.storage;

import com.android.staticslio.beans.BaseBean;

/** Where a statistics bean is sent; send leaves the outcome in the bean's state. */
public interface StatDataSink {
    void send(BaseBean bean);
}
