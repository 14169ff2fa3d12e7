/*
 * Turns basic-info and behave events into PostBeans and routes them. The delayed path goes through
 * OperateStatisticsManager.postBeanWithCallback, and the immediate basic-info path goes through
 * UploadManager.upload. One instance per process serves all callers. Every record's line ends with
 * StatsUtil.buildStatsParams of the context the instance was first created with. The stop flag
 * gates only uploadStaticData.
 */
package com.android.staticslio;

import android.content.Context;

import com.android.staticslio.beans.OptionBean;
import com.android.staticslio.beans.PostBean;
import com.calsatra.android.device.DeviceUtil;
import com.calsatra.android.device.StatsUtil;
import com.calsatra.android.task.TaskCallback;

/**
 * Builds the basic-info and behave records (fun id below 1000) and stores them, for the upload
 * cycle or to be posted at once. Each record's data is one "||"-joined line.
 */
public class BehaveStatisticsManager {
    private static BehaveStatisticsManager instance;
    private final Context context;
    private final OperateStatisticsManager manager;
    private final UploadManager uploadManager;
    /**
     * Volatile so that a setStop on one thread is seen by uploadStaticData on another.
     */
    private volatile boolean stop;

    private BehaveStatisticsManager(Context context) {
        this.context = context;
        manager = OperateStatisticsManager.getInstance(context);
        uploadManager = new UploadManager(context, manager);
    }

    /**
     * The context of the first call is kept, and contexts passed on later calls are ignored.
     */
    public static synchronized BehaveStatisticsManager getInstance(Context context) {
        if (instance == null) {
            instance = new BehaveStatisticsManager(context);
        }
        return instance;
    }

    /** While stopped, behave records are dropped; basic info still goes out. */
    public void setStop(boolean stop) {
        this.stop = stop;
    }

    /**
     * Each field, null or not, is written by its toString and followed by "||". The stats params
     * then close the line with no separator after them, so line(7, "k") gives "7||k||" plus the
     * params.
     */
    private String line(Object... fields) {
        StringBuilder data = new StringBuilder();
        for (Object field : fields) {
            data.append(field).append("||");
        }
        return data.append(StatsUtil.buildStatsParams(context)).toString();
    }

    public PostBean createBasicInfoBean(String packageName, String statName, int callbackValue,
                                        boolean isSynchro, String momo, boolean eventChange) {
        // The fun id is both the bean's id and the line's first field, and the two flags go in as
        // ints from StatsUtil.boolToInt.
        return new PostBean(StatisticsManager.BASIC_FUN_ID, line(StatisticsManager.BASIC_FUN_ID,
                DeviceUtil.getDeviceKey(context), packageName, statName, callbackValue,
                StatsUtil.boolToInt(isSynchro), momo, StatsUtil.boolToInt(eventChange), StatsUtil.getCurrentTime()));
    }

    public void uploadBasicInfo(String packageName, String statName, boolean isSynchro, String momo,
                                boolean eventChange) {
        // Delayed path, with callback value 0 and no callback.
        manager.postBeanWithCallback(createBasicInfoBean(packageName, statName, 0, isSynchro, momo, eventChange),
                false, null);
    }

    public void uploadBasicInfoImmediate(String packageName, String statName, int callbackValue,
                                         boolean isSynchro, String momo, boolean eventChange) {
        uploadManager.upload(createBasicInfoBean(packageName, statName, callbackValue, isSynchro, momo,
                eventChange), null);
    }

    public void uploadStaticData(int funId, int operateId, String appendInfo, TaskCallback callback,
                                 OptionBean... optionBeans) {
        if (stop) {
            return;
        }
        // Options are comma-joined as name:value, e.g. a:1,b:2. With no options the field is
        // empty, so two "||" separators sit side by side.
        StringBuilder options = new StringBuilder();
        for (OptionBean option : optionBeans) {
            options.append(options.length() == 0 ? "" : ",").append(option);
        }
        manager.postBeanWithCallback(new PostBean(funId, line(funId, DeviceUtil.getDeviceKey(context), operateId,
                appendInfo, options, StatsUtil.getCurrentTime())), false, callback);
    }
}
