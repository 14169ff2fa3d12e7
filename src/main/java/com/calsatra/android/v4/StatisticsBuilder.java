/*
 * Builds a StatisticBean through chained calls and hands it to StatisticsManager on a background
 * thread via ThreadUtils. Call newBean first, because setters and uploads made before it do
 * nothing. Both upload methods run prepare on the worker thread and then drop the bean with a
 * warning if it is forbidden. One bean field is shared by all calls until newBean replaces it.
 */
package com.calsatra.android.v4;

import android.content.Context;

import com.android.staticslio.StatisticsManager;
import com.android.staticslio.beans.StatisticBean;
import com.galtenor.kxqp.util.LogUtil;
import com.calsatra.android.tasks.ThreadUtils;

public class StatisticsBuilder {

    private StatisticBean bean;

    /**
     * Private, so instances come only from create().
     */
    private StatisticsBuilder() {
    }


    public static StatisticsBuilder create() {
        return new StatisticsBuilder();
    }

    // Called on the bean right before it is uploaded; does nothing by default.
    public void prepare(StatisticBean bean) {

    }

    /**
     * Returns at once. The task reads the bean field when it runs, not when it is queued, so a
     * newBean call in between changes which bean is sent.
     */
    public void upload(final Context context) {
        if (context == null) {
            return;
        }
        if (bean != null) {
            ThreadUtils.execute(new Runnable() {
                @Override
                public void run() {
                    // prepare runs before the forbid check, so changes it makes to the bean decide
                    // whether it is sent.
                    prepare(bean);
                    if (bean.isForbid()) {
                        LogUtil.Companion.w("StatisticBean", "StatisticBean isForbid " + bean.description);
                        return;
                    }
                    StatisticsManager mgr = StatisticsManager.getInstance(context);
                    if (mgr != null) {
                        mgr.uploadBean(bean);
                    }
                }
            });
        }
    }

    /**
     * Unlike upload, this calls prepare and the forbid check only after a manager is obtained, so
     * a null manager means prepare never runs.
     */
    public void uploadImmediate(final Context context) {
        LogUtil.Companion.d("StatisticsBuilder", "buildImmediate ");
        if (context == null) {
            return;
        }
        if (bean != null) {
            ThreadUtils.execute(new Runnable() {
                @Override
                public void run() {
                    StatisticsManager mgr = StatisticsManager.getInstance(context);
                    if (mgr != null) {
                        prepare(bean);
                        if (bean.isForbid()) {
                            LogUtil.Companion.w("StatisticBean", "StatisticBean isForbid " + bean.description);
                            return;
                        }
                        LogUtil.Companion.d("testUploadBeanImmediate", "buildImmediate: statttt");
                        mgr.uploadBeanImmediate(bean);
                    }
                }
            });
        }
    }

    /**
     * Replaces any earlier bean, including one whose upload task has not run yet.
     */
    public StatisticsBuilder newBean() {
        bean = new StatisticBean();
        return this;
    }

    /**
     * Each setter returns this for chaining and is skipped while no bean exists.
     */
    public StatisticsBuilder withPriKey1(int priKey1) {
        if (bean != null) {
            bean.setPriKey1(priKey1);
        }
        return this;
    }

    public StatisticsBuilder withPriKey2(int priKey2) {
        if (bean != null) {
            bean.setPriKey2(priKey2);
        }
        return this;
    }

    public StatisticsBuilder withStringKey1(String stringKey1) {
        if (bean != null) {
            bean.setStringKey1(stringKey1);
        }
        return this;
    }
}
