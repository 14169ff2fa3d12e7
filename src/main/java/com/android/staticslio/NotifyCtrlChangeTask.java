/*
 * Stores a freshly fetched control map and announces the change by broadcast, running as a
 * background task on the manager's statistics handler thread. The class of one value taken from
 * the map decides which store receives the map, and the broadcast carries that class's simple name
 * so receivers in the same package can tell the two kinds apart.
 */
package com.android.staticslio;

import android.content.Intent;

import com.android.staticslio.beans.AdvCtrlBean;
import com.android.staticslio.beans.CtrlBean;

import java.util.Iterator;
import java.util.Map;

class NotifyCtrlChangeTask extends OperateStatisticsManager.BackgroundTask {
    final Map ctrlMap;
    final OperateStatisticsManager manager;

    NotifyCtrlChangeTask(OperateStatisticsManager manager, Map ctrlBeans) {
        manager.super();
        this.manager = manager;
        this.ctrlMap = ctrlBeans;
    }

    protected void doWork() {
        Class cls = null;
        // Only the first entry is inspected, so one sampled value fixes the store for the whole
        // map; an empty map leaves cls null, and then nothing is stored or sent.
        Iterator it = this.ctrlMap.keySet()
                .iterator();
        while (it.hasNext()) {
            cls = this.ctrlMap.get((String) it.next())
                    .getClass();
            break;
        }
        if (cls != null) {
            if (cls.equals(AdvCtrlBean.class)) {
                this.manager.advCtrlDao.insertMapToDB(this.ctrlMap);
            } else if (cls.equals(CtrlBean.class)) {
                this.manager.statDb.insertCtrlMap(this.ctrlMap);
            }
            Intent intent = new Intent(
                    "com.android.broadcast.controlerinfo");
            intent.putExtra("pkg_name", this.manager.context.getPackageName());
            intent.putExtra("classType", cls.getSimpleName());
            intent.setPackage(this.manager.context.getPackageName());
            this.manager.context.sendBroadcast(intent);
        }
    }
}
