package com.android.staticslio;

import com.android.staticslio.beans.PostBean;
import com.calsatra.android.device.DeviceUtil;

import java.util.LinkedList;

/**
 * Re-saves pending posts whose required network type number does not exceed the current one,
 * skipping beans marked old, then tries to start the general post loop; when offline, nothing
 * queued is written.
 */
class ResendListTask extends OperateStatisticsManager.BackgroundTask {
    final LinkedList beans;
    final OperateStatisticsManager manager;

    ResendListTask(OperateStatisticsManager manager, LinkedList list) {
        manager.super();
        this.manager = manager;
        this.beans = list;
    }

    public void doWork() {
        for (PostBean it : (LinkedList<PostBean>) this.beans) {
            if (it.mNetwork <= DeviceUtil.getNetworkType2(manager.context)) {
                manager.saveIfNotOld(it);
            }
        }
        manager.startPostTask(true);
    }
}
