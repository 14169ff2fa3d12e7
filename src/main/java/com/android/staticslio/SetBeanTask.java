/*
 * Background task that, when run, passes a bean through AdvStatisticsManager's two checks and then
 * writes it through that manager's db. The existing row is found with db.query and must itself
 * pass checkBeanValue to count as present.
 */
package com.android.staticslio;

import com.android.staticslio.beans.BaseBean;
import com.calsatra.android.device.StatsUtil;

// Stores a bean: merges it into the existing row if one is found, else inserts it.
class SetBeanTask extends OperateStatisticsManager.BackgroundTask {
    final AdvStatisticsManager advStatisticsManager;
    final BaseBean bean;

    SetBeanTask(AdvStatisticsManager advStatisticsManager, OperateStatisticsManager operateStatisticsManager, BaseBean baseBean) {
        operateStatisticsManager.super();
        this.advStatisticsManager = advStatisticsManager;
        this.bean = baseBean;
    }

    @Override
    protected void doWork() {
        StatsUtil.logPair("AdvStatisticsManager", "setBean: " + this.bean.getmFunId() + "  " + this.bean.getAppId());
        StatsUtil.logPair("AdvStatisticsManager", "checkBeanValue(bean)>>>" + this.advStatisticsManager.checkBeanValue(this.bean) + "checkConformControl(bean)>>>" + this.advStatisticsManager.checkConformControl(this.bean));
        // Both checks must pass; otherwise the task ends without any database write.
        if (this.advStatisticsManager.checkBeanValue(this.bean) && this.advStatisticsManager.checkConformControl(this.bean)) {
            BaseBean baseInfoBean = (BaseBean) this.advStatisticsManager.db.query(this.bean);
            // A row returned by the query that fails checkBeanValue is treated like no row, so the
            // new bean is inserted instead.
            if (this.advStatisticsManager.checkBeanValue(baseInfoBean)) {
                StatsUtil.logPair("AdvStatisticsManager", "AdvStatisticsManager setBean  checkBeanValue: true");
                // The update writes the bean returned by inflateBean from the stored row and the
                // new one, not this.bean directly.
                BaseBean bean = this.advStatisticsManager.db.inflateBean(baseInfoBean, this.bean);
                this.advStatisticsManager.db.update(bean);
                return;
            }
            StatsUtil.logPair("AdvStatisticsManager", "AdvStatisticsManager setBean checkBeanValue: false");
            // The last time is set only on the insert path; the update path leaves it to
            // inflateBean's result.
            this.bean.setLastTime(System.currentTimeMillis());
            this.advStatisticsManager.db.insert(this.bean);
        }
    }
}
