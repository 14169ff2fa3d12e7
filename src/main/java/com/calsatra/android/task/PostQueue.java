package com.calsatra.android.task;

import com.android.staticslio.beans.BaseBean;

import java.util.concurrent.ConcurrentLinkedQueue;

/** Beans waiting to be posted, shared by the post loops of several threads. */
public class PostQueue {
    private final ConcurrentLinkedQueue<BaseBean> queue = new ConcurrentLinkedQueue<BaseBean>();

    public void add(BaseBean bean) {
        if (bean != null) {
            queue.add(bean);
        }
    }

    public BaseBean poll() {
        return queue.poll();
    }
}
