/*
 * Records an app's usage, basic-info and ad statistics and gets them uploaded, through one
 * process-wide singleton that getInstance creates only after initBasicInfo has run. The singleton
 * wires together three helper managers: behaviour data goes to BehaveStatisticsManager, stored
 * beans go to AdvStatisticsManager, and OperateStatisticsManager runs control fetches, post loops
 * and background tasks. In the main process, the constructor works asynchronously: it records the
 * first run, registers a broadcast receiver, schedules control and ad-control fetches and starts a
 * timed upload cycle. Other processes only listen for control-refresh broadcasts. Each upload
 * request passes through a single-thread executor and then through background tasks, and each
 * round schedules the next one on a handler until a round limit is reached. Beans sent for
 * immediate upload before setup finishes are queued and replayed once it completes.
 */
package com.android.staticslio;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.android.staticslio.beans.AdvCtrlBean;
import com.android.staticslio.beans.BaseBean;
import com.android.staticslio.beans.CtrlBean;
import com.android.staticslio.beans.MainNewsBean;
import com.android.staticslio.beans.OperationPointBean;
import com.android.staticslio.beans.OptionBean;
import com.android.staticslio.beans.PostBean;
import com.android.staticslio.beans.StatisticBean;
import com.android.staticslio.beans.StayTimeBean;
import com.android.staticslio.beans.StreamBean;
import com.android.staticslio.beans.StreamStayTimeBean;
import com.android.staticslio.daoimpl.AdvDataImpl;
import com.calsatra.android.config.ProductConfig;
import com.calsatra.android.device.DeviceUtil;
import com.calsatra.android.device.StatsUtil;
import com.calsatra.android.advctrl.AdvCtrlInfoTask;
import com.calsatra.android.advctrl.CtrlFetcher;
import com.calsatra.android.advctrl.RequestScheduler;
import com.calsatra.android.post.LogSaver;
import com.calsatra.android.post.PostDataManager;
import com.calsatra.android.post.PostManagerProvider;
import com.calsatra.android.util.DeviceUtils;
import com.calsatra.android.task.TaskCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * StatisticsManager统计数据上报接口类，APP使用统计功能只需操作此类即可。
 *
 */
public class StatisticsManager {
    private static final long THIRTY_SECONDS = 30000;
    protected static String sVersionName;
    protected static String sCurrentProcessName;
    /**
     * Set by initBasicInfo and compared with sCurrentProcessName, which the constructor reads. A
     * null current process name is treated as the main process everywhere in this class.
     */
    protected static String sMainProcessName;
    public static final int BASIC_FUN_ID = 19;
    public static final String ADV_SP_NAME = "adv_sp_";
    public static final String CTRL_SP_NAME = "ctrl_sp_";
    private static final String SDK_VER = "1.0";
    public static int sVersionCode;
    public static int sOSVersionCode;
    /**
     * Set only by initBasicInfo. While it is false, getInstance(Context) logs an error and returns
     * null instead of building the singleton.
     */
    protected static boolean sIsBaseInfoInit;
    /**
     * Defaults to 1 and is overwritten by the isNew argument of the first initBasicInfo call.
     */
    public static int isNewCtrol = 1;
    public static String sChannel;
    public static String sAndroidId;

    public static final String COMMA = ",";
    /** 新用户有效期 */
    public static final long NEW_USER_VALID_TIME = 115200000L;
    /**
     * Two days, 2*24*60*60*1000 = 172800000 ms, which fits in an int before widening to long. It
     * can be replaced through setNewUserValidTime.
     */
    public static long NEW_USER_VALID_TIME_OUTER = 2 * 24 * 60 * 60 * 1000;
    public static final String TAG = "StatisticsManager";
    /** 默认获取控制信息的间隔时间 */
    public static final long DEFAULT_INTEVRALTIME = 29100000;
    /**
     * 7500000 ms is 125 minutes. This is the ad-control fetch interval, and it is compared with
     * the time elapsed since the last ad-control fetch.
     */
    public static final long DEFAULT_ADV_INTEVRALTIME = 7500000;
    public static final int CHECK_POSTDATA_INTERVAL = 10 * 1000;
    public static final String USER_FIRST_RUN_TIME = "first_run_time";
    /**
     * Read and written in the ADV_SP_NAME preferences by startCycle. The other time keys live in
     * the CTRL_SP_NAME preferences held in mSharedPreferences.
     */
    public static final String ADV_LAST_GET_TIME = "adv_last_get_time";
    public static final String POST_TYPE = "uploadType";
    public static final String CTRLINFO_LAST_GET_TIME = "ctrl_last_get_time"; // 上次获取控制数据的时间
    public static final String CTRLINFO_LAST_ADV_TIME = "ctrl_last_adv_time"; // 上次获取广告控制数据的时间
    public static final String DB_FIRST_RUN_TIME = "db_first_run_time";
    /**
     * Actions and extras used by the receiver. It handles GETCTRLINFO and UPLOADDATA only when the
     * pkg_name extra equals this app's package name.
     */
    public static final String BROADCAST_GETCTRLINFO = "com.android.broadcast.controlerinfo";
    public static final String BROADCAST_UPLOADDATA = "com.android.broadcast.uploaddatainfo";
    public static final String BROADCAST_INTENT_PKGNAME = "pkg_name";
    public static final String BROADCAST_INTENT_ID = "id";
    public static final String CTROL_TYPE = "classType";
    /** 是否测试 */
    public static boolean sDebugMode = false;
    // 是否新用户
    public static boolean sIsNew = true;
    /** 是否上传 */
    public boolean isUpload = false;
    /**
     * Together with isUpload, this throttles immediate uploads. The background task queued by
     * uploadData sets isUpload back to false.
     */
    public long lastUploadTime = 0;
    public final static String ACTION_UPLOAD_DATA = "com.galtenor.lyl.ACTION_UPLOAD_DATA";
    /**
     * Preferences file named CTRL_SP_NAME plus the package name. It holds the first-run time and
     * the last control fetch times.
     */
    protected SharedPreferences mSharedPreferences;
    protected boolean onOff = false;
    /**
     * Milliseconds since the last control fetch, computed once in the constructor from the stored
     * timestamp.
     */
    protected long lastGetTime = 0;
    /**
     * Milliseconds since the last ad-control fetch, computed in the constructor. The receiver
     * reads it again on every reconnect.
     */
    protected long lastGetAdvTime = 0;
    /**
     * Counts the upload rounds scheduled since the last reset. startNextUploadDataTask and
     * startImmediateUploadData do nothing once it reaches CYCLE_ASTRICT_NUM, and startCycle resets
     * it to 0.
     */
    public int cycleAstrict = 0;
    public static final int CYCLE_ASTRICT_NUM = 3;
    public static final String EXTRA_COMMON_INFO = "extra_common_nfo";
    private BehaveStatisticsManager behaveStatisticsManager;
    private AdvStatisticsManager advStatisticsManager;
    private OperateStatisticsManager operateStaticsManager;
    private static StatisticsManager mSelf;
    private Context mContext;
    /**
     * A single thread, so uploadData requests are checked one at a time, in the order they arrive.
     * It is shut down in destory.
     */
    private Executor mSerialExecutor;
    /**
     * The whole check period, which setCheckPeriod can change. Each round waits THREE_MINUTES /
     * interval, which is 180000 / 2 = 90000 ms by default.
     */
    private static long THREE_MINUTES = 3 * 60 * 1000; // 3 minutes.
    /**
     * The number of segments in the check period. It is also the length used whenever intervals is
     * recreated.
     */
    public static int interval = 2;
    /**
     * A sliding window of flags, one per segment. When the first slot is set, the next scheduled
     * round carries POST_TYPE.
     */
    public boolean[] intervals;
    public static final int BEHAVE_RANGE = 1000;
    /**
     * Beans passed to uploadBeanImmediate before inited is true. whenInited drains them.
     */
    private LinkedList<BaseBean> mWaituploadBeanImmediateList;
    /**
     * In the main process this receives connectivity changes and UPLOADDATA. In other processes it
     * receives only GETCTRLINFO, depending on the filter registered in the constructor.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                // A network type of -1 means no connection.
                if (DeviceUtil.getNetworkType2(context) != -1) {
                    StatsUtil.logDebug(TAG, "net connection ok , check post queue!");
                    // Only the main process restarts posting and fetching.
                    if (sCurrentProcessName == null || sCurrentProcessName.equals(sMainProcessName)) {
                        operateStaticsManager.startPostLoopIfIdle();
                        // A control fetch is retried only if the last one failed and none is
                        // running, so reconnects do not stack fetches.
                        if (operateStaticsManager.ctrlFetchFailed && !operateStaticsManager.ctrlFetching) {
                            CtrlFetcher ctrlTask = new CtrlFetcher(context,
                                    0, DEFAULT_INTEVRALTIME);
                            operateStaticsManager.requestCtrlFetch(ctrlTask);
                        }
                        // lastGetAdvTime is the elapsed time computed at startup, not refreshed
                        // here. So this test repeats the constructor's result on every reconnect.
                        if (lastGetAdvTime >= DEFAULT_ADV_INTEVRALTIME) {
                            operateStaticsManager.scheduleAdvUploads();
                        }
                        if (operateStaticsManager.advFetchFailed && !operateStaticsManager.advFetching) {
                            AdvCtrlInfoTask advCtrlTask = new AdvCtrlInfoTask(context, 0,
                                    DEFAULT_ADV_INTEVRALTIME);
                            operateStaticsManager.requestAdvCtrl(advCtrlTask);
                        }
                    }
                } else {
                    StatsUtil.logDebug(TAG, "lost network,quit!");
                    // Resetting these flags lets uploadData start startPostTask and postAdvLoop
                    // again after the network returns, because both are guarded by these fields.
                    operateStaticsManager.postLoopIdle = true;
                    operateStaticsManager.advPosting = false;
                }
            } else if (intent.getStringExtra(BROADCAST_INTENT_PKGNAME) != null
                    && (context.getPackageName().equals(intent.getStringExtra(BROADCAST_INTENT_PKGNAME)))) {
                if (BROADCAST_GETCTRLINFO.equals(action)) {
                    String className = intent.getStringExtra(CTROL_TYPE);
                    // The simple class name in the classType extra selects which cache is
                    // refreshed. Any other value does nothing.
                    if (TextUtils.equals(className, CtrlBean.class.getSimpleName())) {
                        operateStaticsManager.refreshCtrlCache(true);
                    } else if (TextUtils.equals(className,
                            AdvCtrlBean.class.getSimpleName())) {
                        operateStaticsManager.refreshAdvCtrl(true);
                    }
                } else if (BROADCAST_UPLOADDATA.equals(action)) {
                    String id = intent.getStringExtra(BROADCAST_INTENT_ID);
                    // If no PostBean is found for the id, nothing is posted.
                    final PostBean bean = operateStaticsManager.loadPostBean(id);
                    if (bean != null) {
                        operateStaticsManager.postTask(operateStaticsManager.new BackgroundTask() {
                            @Override
                            protected void doWork() {
                                operateStaticsManager.postBean(bean);
                            }
                        });
                    }
                }
            }
        }
    };
    /**
     * Set to true by the asynchronous setup in both branches. uploadBeanImmediate queues beans
     * until then.
     */
    private boolean inited = false;

    /**
     * Holds at most one pending runnable per post type, including null, so rescheduling a type
     * replaces its earlier runnable.
     */
    private final HashMap<String, Runnable> runnableMap = new HashMap<String, Runnable>();

    /**
     * getInstance calls this with the application context when one is available. A null context
     * throws from requireNonNull before any state is touched except the wait list.
     */
    private StatisticsManager(Context context) {
        mWaituploadBeanImmediateList = new LinkedList<BaseBean>();
        Objects.requireNonNull(context, "context can not be null");
        mContext = context;
        mSelf = this;
        // Created before any upload can be requested, because uploadData executes on it.
        mSerialExecutor = Executors.newSingleThreadExecutor();

        // Must run before the runAsync calls below, since they go through operateStaticsManager.
        checkInstance();
        sCurrentProcessName = DeviceUtils.getProcessName(mContext);
        mSharedPreferences = mContext.getSharedPreferences(CTRL_SP_NAME
                + mContext.getPackageName(), Context.MODE_PRIVATE);
        // Sized from the current static interval, so a later setCheckPeriod takes effect only when
        // the array is next recreated.
        intervals = new boolean[interval];
        initUserInfo();
        if (sCurrentProcessName == null || sCurrentProcessName.equals(sMainProcessName)) {
            operateStaticsManager.runAsync(new Runnable() {
                @Override
                public void run() {
                    // A stored value of 0 means no first-run time was recorded yet. markFirstRun
                    // stores it, and it is read back so the age check uses the saved value.
                    long time = mSharedPreferences.getLong(USER_FIRST_RUN_TIME, 0);
                    if (time == 0) {
                        StatsUtil.markFirstRun(mContext, mSharedPreferences);
                        time = mSharedPreferences.getLong(USER_FIRST_RUN_TIME, 0);
                    }
                    // NEW_USER_VALID_TIME is 115200000 ms, which is 32 hours. sIsNew only goes
                    // from true to false here. For example, a first run 40 hours ago gives
                    // 144000000 > 115200000, so the user is no longer new.
                    if (System.currentTimeMillis() - time > NEW_USER_VALID_TIME) {
                        sIsNew = false;
                    }
                    operateStaticsManager.isNewUser = sIsNew;
                    IntentFilter filter = new IntentFilter();
                    filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                    filter.addAction(BROADCAST_UPLOADDATA);
                    // The category is the package name, so only intents carrying it match this
                    // filter.
                    filter.addCategory(context.getPackageName());
                    registerInternalReceiver(filter);
                    operateStaticsManager.refreshCtrlCache(false);
                    lastGetTime = operateStaticsManager.lastCtrlGetTime;
                    // The time since the stored last fetch replaces the value just taken from the
                    // helper. If nothing was stored, the result is the current time, which exceeds
                    // the interval.
                    lastGetTime = System.currentTimeMillis()
                            - mSharedPreferences.getLong(CTRLINFO_LAST_GET_TIME, 0);
                    CtrlFetcher ctrlTask;
                    // DEFAULT_INTEVRALTIME is 29100000 ms, which is 8 h 5 min. Overdue means 0 is
                    // passed. For example, a fetch 2 hours ago gives 29100000 - 7200000 = 21900000
                    // ms as the first argument, and control uploads are also scheduled.
                    if (lastGetTime == 0 || lastGetTime >= DEFAULT_INTEVRALTIME) {
                        ctrlTask = new CtrlFetcher(mContext, 0,
                                DEFAULT_INTEVRALTIME);

                    } else {
                        ctrlTask = new CtrlFetcher(mContext, DEFAULT_INTEVRALTIME
                                - lastGetTime, DEFAULT_INTEVRALTIME);
                        operateStaticsManager.scheduleCtrlUploads();
                    }
                    operateStaticsManager.requestCtrlFetch(ctrlTask);
                    operateStaticsManager.refreshAdvCtrl(false);
                    lastGetAdvTime = operateStaticsManager.lastAdvTime;
                    lastGetAdvTime = System.currentTimeMillis()
                            - mSharedPreferences.getLong(CTRLINFO_LAST_ADV_TIME, 0);
                    AdvCtrlInfoTask advCtrlTask;
                    // Either way, the ad-control task is built with 0 and the 125-minute interval.
                    // When the last fetch is recent, stored ad uploads are also scheduled.
                    if (lastGetAdvTime == 0
                            || lastGetAdvTime >= DEFAULT_ADV_INTEVRALTIME) {
                        advCtrlTask = new AdvCtrlInfoTask(mContext, 0,
                                DEFAULT_ADV_INTEVRALTIME);
                    } else {
                        advCtrlTask = new AdvCtrlInfoTask(mContext, 0,
                                DEFAULT_ADV_INTEVRALTIME);
                        operateStaticsManager.scheduleAdvUploads();
                    }
                    operateStaticsManager.requestAdvCtrl(advCtrlTask);
                    // Starts the first timed upload round. Later rounds chain from uploadData.
                    startNextUploadDataTask();
                    StatsUtil.logDebug("StatisticsManager", "run: uploadBeanImmediateb  init end");
                    // inited is set before whenInited runs, so queued immediate beans are replayed
                    // only after every fetch above has been requested.
                    inited = true;
                    whenInited();
                }
            });
        } else {
            // Outside the main process, no fetching or upload cycle is started. The instance only
            // reacts to control-refresh broadcasts.
            operateStaticsManager.runAsync(new Runnable() {
                @Override
                public void run() {
                    inited = true;
                    IntentFilter filter = new IntentFilter();
                    filter.addAction(BROADCAST_GETCTRLINFO);
                    registerInternalReceiver(filter);
                }
            });
        }
    }

    private void registerInternalReceiver(IntentFilter filter) {
        // API 33 added the export flag to registerReceiver. On those versions this receiver is
        // registered as not exported, and older versions use the two-argument form.
        if (Build.VERSION.SDK_INT >= 33) {
            mContext.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(mReceiver, filter);
        }
    }

    /**
     * Fills the helper managers only while a context is held and one of them is missing. After
     * destory clears mContext, this does nothing.
     */
    private void checkInstance() {
        if (mContext != null) {//避免创建实例过程失败后，下次还是没有实例
            if (behaveStatisticsManager == null || advStatisticsManager == null || operateStaticsManager == null) {
                behaveStatisticsManager = BehaveStatisticsManager.getInstance(mContext);
                advStatisticsManager = AdvStatisticsManager.getInstance(mContext);
                operateStaticsManager = OperateStatisticsManager.getInstance(mContext);
            }
        }
    }

    /**
     * 启用日志
     */
    public static void enableLog(boolean show) {
        // Changes StatsUtil's logging only. sDebugMode is set separately by the set*DebugMode
        // methods.
        StatsUtil.setDebugMode(show);
    }

    public static boolean getDebugMode() {
        return sDebugMode;
    }

    /**
     * 获取单例
     */
    public static synchronized StatisticsManager getInstance(Context context) {
        // The exception is thrown and caught at once, so the caller gets null and a logged message
        // rather than a crash.
        if (!sIsBaseInfoInit) {
            try {
                throw new IllegalStateException(
                        "Please invoke \"StatisticsManager.initBasicInfo\" method first!");
            } catch (Exception e) {
                StatsUtil.logMessage("e:" + e);
                return null;
            }
        } else if (mSelf == null && context != null) {
            // The application context is preferred so that the singleton does not hold on to the
            // context the caller passed in.
            Context applicationContext = context.getApplicationContext();
            if (applicationContext != null) {
                mSelf = new StatisticsManager(applicationContext);
            } else {
                mSelf = new StatisticsManager(context);
            }
        }
        return mSelf;
    }

    /**
     * 获取单例
     */
    public static synchronized StatisticsManager getInstance() {
        // Does not create an instance. It returns null before the first getInstance(Context) and
        // after destory.
        return mSelf;
    }

    public static boolean hasInit() {
        return mSelf != null;
    }

    /**
     * 设置是否保存日志到文件
     *
     * @param enable true表示保存日志文件，false表示不保存日志文件
     */
    public static void saveToFile(boolean enable) {
        LogSaver.enabled = enable;
    }

    /**
     * 设置保存日志的文件目录
     */
    public static void saveToFileDir(String filePath) {
        LogSaver.saveDir = filePath;
    }

    /**
     * 设置基础数据接口测试地址，并开启测试模式
     */
    public static void setBasicDebugMode(String basicData) {
        // Turns on debug mode and points basic-data posting at the given address. Logging is
        // enabled as a side effect.
        sDebugMode = true;
        PostDataManager.basicDebugUrl = basicData;
        enableLog(true);// 设置基础测试数据上报地址时，自动打开日志
    }

    /**
     * 设置广告数据测试地址和发送日志url，并开启测试模式
     */
    public static void setAdvDebugMode(String advData,
                                       String saveLog_uploadUrl) {
        sDebugMode = true;
        AdvCtrlInfoTask.debugUrl = advData;
        PostDataManager.logUploadUrl = saveLog_uploadUrl;
        enableLog(true);// 设置广告测试数据上报地址时，自动打开日志
    }

    /**
     * 设置测试模式
     */
    public static void setDebugMode() {
        sDebugMode = true;
        enableLog(true);// 设置测试时，自动打开日志
    }

    /**
     * 设置广告控制信息获取地址
     */
    public static void setAdvCtrlInfoUrl(String advCtrlUrl) {
        AdvCtrlInfoTask.releaseUrl = advCtrlUrl;
    }

    /**
     * 设置控制信息获取地址
     */
    public static void setCtrlUrl(String ctrlUrl) {
        CtrlFetcher.ctrlUrl = ctrlUrl;
    }

    /**
     * 设置基础数据上报地址
     */
    public static void setBasicDataUrl(String basicDataUrl) {
        PostDataManager.basicDataUrl = basicDataUrl;
    }

    /**
     * 设置广告数据上报地址
     */
    public static void setDataUrl(String dataUrl) {
        PostDataManager.dataUrl = dataUrl;
    }

    /**
     * 设置广告数据新上报地址
     */
    public static void setDataNewUrl(String dataNewUrl) {
        PostDataManager.dataNewUrl = dataNewUrl;
    }

    /**
     * 设置用户行为数据上报地址
     */
    public static void setBehaveUrl(String behaveUrl) {
        PostDataManager.behaveUrl = behaveUrl;
    }

    /**
     * 设置用户行为数据新上报地址
     */
    public static void setBehaveNewUrl(String behaveNewUrl) {
        PostDataManager.behaveNewUrl = behaveNewUrl;
    }

    /**
     * 设置检测周期及周期内的分段数，周期和分段都需大于0
     */
    public static void setCheckPeriod(long period, int interval) {
        // Both values must be positive, and the per-round delay must not be 0. For example, period
        // 1 with interval 2 gives 0 and is ignored, while 180000 with 3 gives 60000 ms per round.
        if (period > 0 && interval > 0 && period / interval > 0) {
            THREE_MINUTES = period;
            StatisticsManager.interval = interval;
        }
    }

    /**
     * 设置新用户有效期
     */
    public static void setNewUserValidTime(long time) {
        NEW_USER_VALID_TIME_OUTER = time;
    }

    /**
     * 设置统计sdk产品id
     *
     * @param productId
     */
    public static void setProductId(int productId) {
        ProductConfig.productId = productId;
    }

    /**
     * 替换基础数据上报地址的域名
     *
     * @param url 域名
     * @return 替换后的地址
     */
    public static String updateDomainNameOfBasicPostDataUrl(String url) {
        return PostDataManager.updateBasicPostDataUrl(url);
    }

    /**
     * 替换基础数据新上报地址的域名
     *
     * @param url 域名
     * @return 替换后的地址
     */
    public static String updateDomainNameOfBasicPostDataNewUrl(String url) {
        return PostDataManager.updateBasicPostDataNewUrl(url);
    }

    /**
     * 替换广告数据上报地址的域名
     *
     * @param url 域名
     * @return 替换后的地址
     */
    public static String updateDomainNameOfPostDataUrl(String url) {
        return PostDataManager.updatePostDataUrl(url);
    }

    /**
     * 替换广告上报地址的域名
     *
     * @param url 域名
     * @return 替换后的地址
     */
    public static String updateDomainNameOfPostAdvUrl(String url) {
        return PostDataManager.updatePostAdvUrl(url);
    }

    /**
     * 替换广告新上报地址的域名
     *
     * @param url 域名
     * @return 替换后的地址
     */
    public static String updateDomainNameOfPostAdvUrlNew(String url) {
        return PostDataManager.updatePostAdvUrlNew(url);
    }

    /**
     * 替换全部上报地址的域名
     *
     * @param domainName 域名
     * @return 替换后的地址列表
     */
    public static ArrayList updateUploadDomainNameOfAll(String domainName) {
        // Rewrites five upload addresses with the same domain. They are returned in this order:
        // post data, basic, basic new, ad, ad new.
        ArrayList<String> allDomainName = new ArrayList<String>(6);
        String url_0 = updateDomainNameOfPostDataUrl(domainName);
        allDomainName.add(url_0);
        String url_1 = updateDomainNameOfBasicPostDataUrl(domainName);
        allDomainName.add(url_1);
        String url_2 = updateDomainNameOfBasicPostDataNewUrl(domainName);
        allDomainName.add(url_2);
        String url_3 = updateDomainNameOfPostAdvUrl(domainName);
        allDomainName.add(url_3);
        String url_4 = updateDomainNameOfPostAdvUrlNew(domainName);
        allDomainName.add(url_4);
        return allDomainName;
    }

    /**
     * 初始化基础信息，只生效一次
     *
     * @param mainProcessName 主进程名
     * @param authority       提供者authority
     * @param channel         渠道名称
     * @param isNew           isNewCtrol的值
     */
    public static void initBasicInfo(String mainProcessName, String authority,
                                     String channel, int isNew) {
        // Only the first call has an effect. Later calls keep the channel, process name, authority
        // and isNewCtrol from the first call.
        if (sIsBaseInfoInit) {
            return;
        }
        sChannel = channel;
        sMainProcessName = mainProcessName;
        StaticDataContentProvider.setAuthority(authority);
        sIsBaseInfoInit = true;
        isNewCtrol = isNew;
    }

    /**
     * Reads device and package details into static fields. If the package lookup throws, it falls
     * back to version code 1 and version name "1.0".
     */
    protected void initUserInfo() {
        sAndroidId = DeviceUtils.getAndroidId(mContext);
        sOSVersionCode = android.os.Build.VERSION.SDK_INT;

        PackageManager pm = mContext.getPackageManager();
        try {
            PackageInfo pac = pm.getPackageInfo(mContext.getPackageName(), 0);
            sVersionCode = pac.versionCode;
            sVersionName = pac.versionName;
        } catch (Exception ex) {
            sVersionCode = 1;
            sVersionName = SDK_VER;
        }
    }

    public boolean isMainThread() {
        // Compares threads rather than loopers, so it is true only on the main looper's thread.
        return Thread.currentThread() == Looper.getMainLooper().getThread();
    }

    /**
     * 向公参信息添加数据
     *
     * @param tag
     * @param value
     */
    public boolean putExtra_common_info(String tag, Object value) {
        return StatsUtil.saveExtraInfo(mContext, tag, value);
    }

    /**
     * 设置默认控制信息
     *
     * @param value
     */
    public boolean setDefaultCtrlMap(String value) {
        // Returns true when the helper existed and received the value. After destory it returns
        // false.
        boolean result = false;
        if (operateStaticsManager != null) {
            operateStaticsManager.setDefaultCtrlMap(value);
            result = true;
        }
        return result;
    }

    /**
     * 设置用户行为数据停止属性
     */
    public void setStop(boolean stop) {
        behaveStatisticsManager.setStop(stop);
    }

    /**
     * Cancels any pending runnable for this type before posting the new one, so each type has at
     * most one delayed upload on the handler.
     */
    private void postRunnable(final String postType, long delay) {
        synchronized (runnableMap) {
            Runnable runnable = runnableMap.get(postType);
            if (runnable != null) {
                HandlerHolder.handler.removeCallbacks(runnable);
            }
            runnable = new PostTypeRunnable(postType);
            runnableMap.put(postType, runnable);
            HandlerHolder.handler.postDelayed(runnable, delay);
        }
    }

    /**
     * Cancels and forgets the pending runnable for a type. An unknown type does nothing.
     */
    private void removeRunnable(final String postType) {
        synchronized (runnableMap) {
            Runnable r = runnableMap.get(postType);
            if (r != null) {
                HandlerHolder.handler.removeCallbacks(r);
                runnableMap.remove(postType);
            }
        }
    }

    /**
     * 上传基础数据
     *
     * @param packageName 包名或点位配置里的包名
     * @param statName    统计字段
     * @param isSynchro   判断是否需要数据同步
     * @param momo        辅助字段
     * @param eventChante 事件标识
     */
    public void upLoadBasicInfoStaticData(String packageName, String statName,
                                          boolean isSynchro, String momo, boolean eventChante) {
        behaveStatisticsManager.uploadBasicInfo(packageName, statName,
                isSynchro, momo, eventChante);
        // Adding basic info can start a new upload cycle if enough time has passed since the last
        // one.
        startCycle();
    }

    /**
     * 在当前线程立即上传基础数据
     *
     * @param packageName   包名或点位配置里的包名
     * @param statName      统计字段
     * @param isSynchro     判断是否需要数据同步
     * @param momo          辅助字段
     * @param eventChange   事件标识
     * @param callbackValue 回调参数
     */
    public boolean upLoadBasicInfoStaticDataSyncImmediate(String packageName, String statName,
                                                          int callbackValue, boolean isSynchro, String momo, boolean eventChange) {
        // Retries helper creation in case earlier creation left a helper null.
        checkInstance();
        if (behaveStatisticsManager != null) {
            BaseBean baseBean = behaveStatisticsManager.createBasicInfoBean(
                    packageName, statName, callbackValue, isSynchro, momo, eventChange);
            // Builds the bean and posts it on the calling thread. The same main-thread rule as
            // uploadBeanSyncImmediate applies.
            return uploadBeanSyncImmediate(baseBean);
        } else {
            Log.e("serious_error", "upLoadBasicInfoStaticDataSyncImmediate: behaveStatisticsManager can't null");
            return false;
        }
    }

    /**
     * 立即上传基础数据
     */
    public void upLoadBasicInfoStaticData(String packageName, String statName,
                                          int callbackValue, boolean isSynchro, String momo, boolean eventChante) {
        behaveStatisticsManager.uploadBasicInfoImmediate(packageName, statName,
                callbackValue, isSynchro, momo, eventChante);
        // This is still throttled by cycleAstrict, so no upload starts once three rounds have been
        // scheduled.
        startImmediateUploadData();
    }

    /**
     * 上传用户行为数据
     */
    public void uploadStaticData(int funId, int operateId, String appendInfo,
                                 TaskCallback callback) {
        uploadStaticDataForOptions(funId, operateId, appendInfo, callback);
    }

    /**
     * 上传用户行为数据
     */
    public void uploadStaticData(int funId, int operateId, String appendInfo) {
        uploadStaticDataForOptions(funId, operateId, appendInfo, null);
    }

    /**
     * 上传用户行为数据
     *
     * @param funId 功能id
     */
    public void uploadStaticDataForOptions(int funId, int operateId,
                                           String appendInfo, TaskCallback callback, OptionBean... optionBeans) {
        // Unlike the basic-info methods, this does not call startCycle or uploadData itself.
        behaveStatisticsManager.uploadStaticData(funId, operateId, appendInfo,
                callback, optionBeans);
    }

    /**
     * 立即上传所有信息
     */
    public void uploadAllData() {
        // POST_TYPE is non-empty, so this also starts the general post task if its loop is idle.
        uploadData(POST_TYPE);
    }

    /**
     * 将数据加入到本地数据库，等待定时上报
     *
     * @param baseBean 基础类,父类
     */
    public void uploadBean(BaseBean baseBean) {
        // Tries to recreate the helpers once. If that fails, the bean is silently dropped.
        if (advStatisticsManager == null) {
            checkInstance();
        }
        if (advStatisticsManager != null) {
            advStatisticsManager.addBean(baseBean);
            // The bean is always stored. The cycle is started only when shouldPostImmediately accepts the
            // bean.
            boolean b = operateStaticsManager.shouldPostImmediately(baseBean);
            StatsUtil.logMessage("uploadBean  checkImmediate b:" + b);
            if (b) {
                startCycle();
            }
        }
        return;
    }

    /**
     * Stores the bean and starts at most one upload run at a time.
     */
    private void uploadBeanImmediateInternal(BaseBean baseBean) {
        if (advStatisticsManager == null) {
            checkInstance();
        }
        if (advStatisticsManager != null) {
            StatsUtil.logDebug("StatisticsManager", "uploadBeanImmediate: testUploadBeanImmediate  111");
            if (baseBean instanceof StatisticBean) {
                StatisticBean statisticBean = (StatisticBean) baseBean;
                // 给id加上立即上报的标记位
                if (StatsUtil.getHighBits(statisticBean.getId()) != 1073741824) {
                    statisticBean.setId(statisticBean.getId() + 1073741824);
                }
                StatsUtil.logDebug("StatisticsManager", "uploadBeanImmediate: " + statisticBean.getId());
            }
            advStatisticsManager.addBean(baseBean);
            long cur = System.currentTimeMillis();
            // Skips starting a new upload while the ad loop is posting, or within 3000 ms of the
            // last start that is still flagged. For example, a second call 1000 ms after the first
            // only stores the bean. Math.abs keeps a clock moved backwards from bypassing the
            // window.
            if (operateStaticsManager.advPosting || (isUpload && Math.abs(cur - lastUploadTime) < 3000)) {
                StatsUtil.logMessage("uploadBeanImmediate  isUpload " + operateStaticsManager.advPosting + "\t" + isUpload);
            } else {
                StatsUtil.logMessage("uploadBeanImmediate  isUpload start "
                        + operateStaticsManager.advPosting + "\t" + isUpload);
                isUpload = true;
                lastUploadTime = cur;
                uploadData(POST_TYPE);
            }
        }
    }

    /**
     * 将数据加入到本地数据库，并且在子线程立即请求上报
     *
     * @param baseBean
     */
    public synchronized void uploadBeanImmediate(BaseBean baseBean) {
        // Synchronized with whenInited, so a bean is either queued before the drain or uploaded
        // directly after it.
        if (!inited) {
            // contains uses equals, so passing an equal bean again while waiting does not queue it
            // twice.
            if (mWaituploadBeanImmediateList != null && !mWaituploadBeanImmediateList.contains(baseBean)) {
                mWaituploadBeanImmediateList.add(baseBean);
            }
            Log.d("StatisticsManager", "uploadBeanImmediate: wait inited " + inited);
            return;
        }
        uploadBeanImmediateInternal(baseBean);
    }

    /**
     * 在当前线程立即上报数据，上报结束后返回结果，不允许在主线程调用此接口
     *
     * @param baseBean
     */
    public boolean uploadBeanSyncImmediate(BaseBean baseBean) {
        // Runs the network request on the caller's thread, so calls from the main thread are
        // refused with false.
        checkInstance();
        if (isMainThread()) {
            Log.e("StatisticsManager", "uploadBeanSyncImmediate: can't call in mainThread");
            return false;
        }
        if (baseBean != null && mContext != null) {
            // A StatisticBean without data gets its payload generated before posting.
            if (baseBean.getmData() == null && baseBean instanceof StatisticBean) {
                baseBean.setmData(AdvDataImpl.generateDataOfStatisticBean(mContext, (StatisticBean) baseBean).toString());
            }
            PostDataManager postDataManager = PostManagerProvider.get(mContext);
            if (postDataManager != null) {
                // postData is expected to update the bean's state, which is read right after.
                postDataManager.postData(baseBean);
            }

            // State 3 is treated as success. State 4 gets one more try; any other state fails.
            if (baseBean.getmState() == 3) {
                StatsUtil.logDebug("StatisticsManager", "a request has been posted");
                return true;
            } else if (baseBean.getmState() == 4) {
                // The retry sets the data option to 0, so a second state 4 returns false. For
                // example, option 1 with count 0 gives option 0, count 1 and one more post. A bean
                // that already has count 3 is not retried.
                if (baseBean.getmDataOption() == 0 || baseBean.getmReTryCount() >= 3) {
                    Log.e("StatisticsManager", "post fundid:" + baseBean.getmFunId() + " failed! " + baseBean);
                    return false;
                }
                Log.e("StatisticsManager", "postData: STATE_POST_ERROR_DECODE");
                baseBean.setmDataOption(0);
                baseBean.setmReTryCount(baseBean.getmReTryCount() + 1);
                return uploadBeanSyncImmediate(baseBean);
            } else {
                Log.e("StatisticsManager", "post fundid:" + baseBean.getmFunId() + " failed! " + baseBean);
                return false;
            }
        }
        Log.e("StatisticsManager", "uploadBeanSyncImmediate: " + baseBean + "\t" + mContext);
        return false;
    }

    /**
     * 检查统计sdk是否初始化完成
     */
    public boolean checkStatisticSdkInitOver() {
        // Returns false while the ad helper is missing, for example after destory.
        if (advStatisticsManager == null) {
            return false;
        }
        boolean ret = advStatisticsManager.isInitOver();
        if (!ret) {
            Log.d(TAG, "not init");
        }
        return ret;
    }

    /**
     * 销毁sdk，注销网络监听并释放资源
     */
    public void destory() {
        StatsUtil.logMessage("destroy sdk");
        // Set before the database closes, so a posting loop that checks this flag stops.
        operateStaticsManager.postLoopIdle = true;
        try {
            if (mContext != null) {
                // Failures to unregister, such as a receiver that was never registered, are logged
                // and ignored so that cleanup continues.
                mContext.unregisterReceiver(mReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            operateStaticsManager.closeDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The request scheduler is released only by the main process, which is the only one that
        // started fetches.
        if (sCurrentProcessName == null || sCurrentProcessName.equals(sMainProcessName)) {
            RequestScheduler.release();
        }
        // After this, getInstance(Context) builds a fresh instance, while instance methods on this
        // object find null helpers.
        mSelf = null;
        mContext = null;
        behaveStatisticsManager = null;
        advStatisticsManager = null;
        operateStaticsManager = null;
        // shutdown lets queued upload checks finish but rejects new ones.
        if (mSerialExecutor instanceof ExecutorService) {
            ((ExecutorService) mSerialExecutor).shutdown();
        }
        StatsUtil.logMessage("mSelf :" + mSelf + "  mContext " + mContext
                + " behaveStatisticsManager " + behaveStatisticsManager
                + " advStatisticsManager " + advStatisticsManager
                + " operateStaticsManager " + operateStaticsManager);
    }

    /**
     * 立即上传数据
     */
    protected void startImmediateUploadData() {
        StatsUtil.logMessage("cycleAstrict:" + cycleAstrict);
        // Uploads directly but does not count as a round, so only the cap applies here.
        if (cycleAstrict < CYCLE_ASTRICT_NUM) {
            uploadData(POST_TYPE);
        }
    }

    /**
     * 开启定时检测任务
     */
    private void startCycle() {
        // Uses the ad preferences, which are separate from mSharedPreferences.
        SharedPreferences sp = mContext.getSharedPreferences(ADV_SP_NAME
                + mContext.getPackageName(), Context.MODE_PRIVATE);
        long diff = System.currentTimeMillis()
                - sp.getLong(ADV_LAST_GET_TIME, 0);
        // 手机时间被回调时差值可能为负
        diff = Math.max(diff, 0);
        // A new cycle starts only if more than one segment has passed since the last start. With
        // the defaults, that means over 90000 ms. A call 60000 ms after the last start does
        // nothing, and the stored time is updated only when a cycle starts.
        if (diff > THREE_MINUTES / interval) {
            cycleAstrict = 0;
            StatsUtil.logMessage("startCycle cycleAstrict>>>" + cycleAstrict);
            startNextUploadDataTask();
            sp.edit().putLong(ADV_LAST_GET_TIME, System.currentTimeMillis())
                    .commit();
        }
    }

    /**
     * Schedules the next upload round and advances the window. Trace with interval 2: [F,F]
     * becomes [F,T] and shifts to [T,T], so the round has a null type. Next, [T,T] has its first
     * slot set, so it resets to [F,F] and the round carries POST_TYPE. With the defaults, every
     * second round starts the general post task, and scheduling stops after three rounds.
     */
    protected void startNextUploadDataTask() {
        try {
            String type = null;
            StatsUtil.logMessage("cycleAstrict:" + cycleAstrict + ", intervals = " + Arrays.toString(intervals));
            if (cycleAstrict < CYCLE_ASTRICT_NUM) {
                if (intervals == null || intervals.length == 0) {
                    return;
                }
                // 每次请求数据时，最新标识设置
                intervals[intervals.length - 1] = true;
                StatsUtil.logMessage("intervals:" + intervals[0] + "    ");

                // 首位已标记时本次上传并重置标记
                if (intervals[0]) {
                    StatsUtil.logMessage("POST_TYPE:" + POST_TYPE);
                    // The window is recreated with the current interval, so a setCheckPeriod
                    // change resizes it here.
                    intervals = null;
                    intervals = new boolean[interval];
                    type = POST_TYPE;
                } else {
                    // 数组中其他元素位置向前平移一位
                    System.arraycopy(intervals, 1, intervals, 0, intervals.length - 1);
                }
                // THREE_MINUTES / interval is never 0 once setCheckPeriod's checks have passed,
                // and with the defaults it is 90000 ms.
                long delay = THREE_MINUTES / interval;
                StatsUtil.logMessage("startNextUploadDataTask: postDelayed postType = " + type + " delay = " + delay);
                // A null type is allowed as a map key. Its round runs the ad loop but skips the
                // general post task.
                postRunnable(type, delay);
                cycleAstrict++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks the network off the main thread, then hands the posting work to the helper's
     * background tasks. The next round is scheduled whether or not the network is up.
     */
    private void uploadData(String postType) {
        checkInstance();
        if (mContext == null) {
            // Returns without doing anything after destory, since mContext is null by then.
            return;
        }
        mSerialExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (DeviceUtil.getNetworkType2(mContext) != -1) {
                    StatsUtil.logMessage("postType0:" + postType);
                    // An empty or null type skips the general post task. It starts only when its
                    // loop is idle, to avoid running a second loop.
                    if (!TextUtils.isEmpty(postType)) {
                        operateStaticsManager.postTask(operateStaticsManager.new BackgroundTask() {
                            @Override
                            protected void doWork() {
                                if (operateStaticsManager.postLoopIdle) {
                                    operateStaticsManager.startPostTask(true);
                                }
                            }
                        });
                    }
                    operateStaticsManager.postTask(operateStaticsManager.new BackgroundTask() {
                        @Override
                        protected void doWork() {
                            // Clearing isUpload here reopens the throttle in
                            // uploadBeanImmediateInternal. The advPosting check keeps the ad loop
                            // from running twice.
                            isUpload = false;
                            if (!operateStaticsManager.advPosting) {
                                operateStaticsManager.advPosting = true;
                                operateStaticsManager.postAdvLoop();
                            }
                            startNextUploadDataTask();
                        }
                    });
                } else {
                    // Without a network, the next round is still scheduled on the handler, so the
                    // cycle continues until the round cap.
                    HandlerHolder.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            startNextUploadDataTask();
                        }
                    });
                }
            }
        });
    }

    /**
     * 上传基础数据
     *
     * @param packageName 包名或点位配置里的包名
     * @param statName    统计字段
     * @param isSynchro   判断是否需要数据同步
     * @param callback    回调参数
     */
    public void upLoadBasicInfoStaticData(String packageName, String statName,
                                          boolean isSynchro, boolean callback) {
        // Passes "-1" as the momo value.
        upLoadBasicInfoStaticData(packageName, statName, isSynchro, "-1",
                callback);
    }

    /**
     * 上传基础数据
     *
     * @param statName  统计字段
     * @param isSynchro 判断是否需要数据同步
     * @param callback  回调参数
     */
    public void upLoadBasicInfoStaticData(String statName, boolean isSynchro,
                                          String momo, boolean callback) {
        // Uses this app's package name. mContext must still be set, so this cannot be called after
        // destory.
        String packageName = mContext.getPackageName();
        upLoadBasicInfoStaticData(packageName, statName, isSynchro, momo,
                callback);
    }

    /**
     * 上传基础数据
     *
     * @param statName  统计字段
     * @param isSynchro 判断是否需要数据同步
     * @param callback  回调参数
     */
    public void upLoadBasicInfoStaticData(String statName, boolean isSynchro,
                                          boolean callback) {
        String packageName = mContext.getPackageName();
        upLoadBasicInfoStaticData(packageName, statName, isSynchro, callback);
    }

    /**
     * 按表名生成对应数据并加入到本地数据库
     *
     * @param value
     * @param immediate 是否立即上报
     */
    public void uploadBean(ContentValues value, boolean immediate) {
        if (advStatisticsManager == null) {
            checkInstance();
        }
        // The TableName value selects the bean class. An unknown name logs the values and nothing
        // is stored.
        String tableName = value.getAsString("TableName");
        BaseBean baseBean = null;
        switch (tableName) {
            case "operation_point_info":
                baseBean = new OperationPointBean();
                break;
            case "statistics_table_info":
                baseBean = new StatisticBean();
                break;
            case "main_news_info":
                baseBean = new MainNewsBean();
                break;
            case "stream_info":
                baseBean = new StreamBean();
                break;
            case "stay_time_info":
                baseBean = new StayTimeBean();
                break;
            case "stream_stay_time_info":
                baseBean = new StreamStayTimeBean();
                break;
            default:
                break;
        }
        if (baseBean == null) {
            Log.e(TAG, "uploadBean: error  " + value);
            return;
        }
        // The bean fills its own fields from the values before it is queued.
        baseBean.fillField(value);
        if (immediate) {
            uploadBeanImmediate(baseBean);
        } else {
            uploadBean(baseBean);
        }
        return;
    }

    /**
     * Replays queued immediate beans in arrival order. It then replaces the list, so later calls
     * go straight to the upload path.
     */
    private synchronized void whenInited() {
        if (mWaituploadBeanImmediateList != null) {
            Iterator<BaseBean> it = mWaituploadBeanImmediateList.iterator();
            while (it.hasNext()) {
                BaseBean baseBean = it.next();
                uploadBeanImmediateInternal(baseBean);
                try {
                    it.remove();
                } catch (Exception e) {
                    Log.e(TAG, "whenInited: " + e);
                }
            }
        }
        // A fresh list is installed even after a full drain. The list is not used again once
        // inited is true.
        mWaituploadBeanImmediateList = new LinkedList<>();
    }

    /**
     * The delayed round posted by postRunnable. It runs uploadData for its type and then drops its
     * own map entry.
     */
    private class PostTypeRunnable implements Runnable {

        String postType;

        public PostTypeRunnable(String type) {
            postType = type;
        }

        @Override
        public void run() {
            uploadData(postType);
            synchronized (runnableMap) {
                // The entry is removed only if it still points to this runnable, so a newer
                // runnable scheduled during uploadData stays registered.
                if (runnableMap.get(postType) == this) {
                    runnableMap.remove(postType);
                }
            }
        }

    }

}
