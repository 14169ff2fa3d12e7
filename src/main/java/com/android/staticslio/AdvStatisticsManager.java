package com.android.staticslio;

import android.content.Context;

import com.android.staticslio.annotation.Column;
import com.android.staticslio.beans.AdvCtrlBean;
import com.android.staticslio.beans.BaseBean;
import com.android.staticslio.daoimpl.AdvDataImpl;
import com.calsatra.android.device.StatsUtil;

import java.lang.reflect.Field;

/** Stores adv data beans whose stat id the adv control lets through. */
public class AdvStatisticsManager {
    private static AdvStatisticsManager instance;
    final AdvDataImpl db;
    private final OperateStatisticsManager manager;

    private AdvStatisticsManager(Context context) {
        db = new AdvDataImpl(context);
        manager = OperateStatisticsManager.getInstance(context);
    }

    public static synchronized AdvStatisticsManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdvStatisticsManager(context);
        }
        return instance;
    }

    public void addBean(BaseBean bean) {
        manager.runOnHandleExecutor(new SetBeanTask(this, manager, bean));
    }

    /** True once an adv control (the built-in one at least) is loaded. */
    public boolean isInitOver() {
        return !manager.advCtrlBeans.isEmpty();
    }

    /** True for a bean with a value in some column other than its state, i.e. not an empty row. */
    boolean checkBeanValue(BaseBean bean) {
        if (bean == null) {
            return false;
        }
        for (Field field : bean.getClass().getDeclaredFields()) {
            Column column = field.getAnnotation(Column.class);
            if (column == null || column.value().equals("mState")) {
                continue;
            }
            try {
                field.setAccessible(true);
                if (StatsUtil.isValidValue(String.valueOf(field.get(bean)), field.getType())) {
                    return true;
                }
            } catch (Exception e) {
                StatsUtil.logException(e);
            }
        }
        return false;
    }

    /** True when a valid adv control covers the bean's stat id (ids from 2000 up are not bound to an app). */
    boolean checkConformControl(BaseBean bean) {
        int appId = bean.getmFunId() < 2000 ? bean.getAppId() : 0;
        AdvCtrlBean ctrl = manager.advCtrlBeans.get(bean.getmFunId() + "," + appId);
        return ctrl != null && (ctrl.getValidTime() == 0 || ctrl.getValidTime() > System.currentTimeMillis());
    }
}
