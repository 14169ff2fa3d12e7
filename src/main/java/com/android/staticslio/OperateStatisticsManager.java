/*
 * Collects statistics and ad records, keeps their control settings, and uploads them through two
 * consumer loops that share one queue. Control maps for ordinary and ad records are fetched
 * through the request scheduler, replaced under dataLock, stored again by NotifyCtrlChangeTask and
 * turned into periodic upload tasks grouped by interval. When an upload task fires, beans are
 * loaded from the database and put in postQueue. They are drained by startPostLoop (function ids
 * below 1000) or postAdvLoop (above 1000), and each loop gives a bean up to three send attempts
 * before saving it and stopping. Tasks run on statThread's handler, helper work runs on two
 * single-thread executors, and syncLock serialises database reads with queue filling.
 */
package com.android.staticslio;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.android.staticslio.annotation.Column;
import com.android.staticslio.annotation.ID;
import com.android.staticslio.beans.AdvCtrlBean;
import com.android.staticslio.beans.BaseBean;
import com.android.staticslio.beans.CtrlBean;
import com.android.staticslio.beans.MainNewsBean;
import com.android.staticslio.beans.OperationPointBean;
import com.android.staticslio.beans.PostBean;
import com.android.staticslio.beans.StatisticBean;
import com.android.staticslio.beans.StayTimeBean;
import com.android.staticslio.beans.StreamBean;
import com.android.staticslio.beans.StreamStayTimeBean;
import com.android.staticslio.daoimpl.AdvCtrolImpl;
import com.android.staticslio.daoimpl.AdvDataImpl;
import com.calsatra.android.advctrl.AdvCtrlInfoTask;
import com.calsatra.android.advctrl.AdvUploadTask;
import com.calsatra.android.advctrl.CtrlFetcher;
import com.calsatra.android.advctrl.CtrlUploadTask;
import com.calsatra.android.advctrl.RequestScheduler;
import com.calsatra.android.stat.StatConstants;
import com.calsatra.android.db.StatDao;
import com.calsatra.android.device.DeviceUtil;
import com.calsatra.android.device.StatsUtil;
import com.calsatra.android.storage.StatDataSink;
import com.calsatra.android.storage.StorageFactory;
import com.calsatra.android.task.PostQueue;
import com.calsatra.android.task.RunnableTask;
import com.calsatra.android.task.TaskCallback;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class OperateStatisticsManager {
    private static OperateStatisticsManager sInstance = null;
    protected StatDao statDb;
    /**
     * Ordinary control settings, replaced in place under dataLock so that the upload schedulers,
     * which copy it under the same lock, see a whole map.
     */
    protected final Map<String, CtrlBean> ctrlBeans;
    /**
     * Ad control settings, looked up by shouldPostImmediately under keys of the form
     * "funId,appId"; seeded with built-in defaults while empty.
     */
    protected final Map<String, AdvCtrlBean> advCtrlBeans;
    Context context;
    protected boolean advFetchFailed = false;
    protected ExecutorService workExecutor;
    protected SharedPreferences ctrlPrefs;
    /**
     * Guards wholesale replacement of ctrlBeans and advCtrlBeans; it is reentrant, so the refresh
     * methods can take it again inside their runnables.
     */
    protected Lock dataLock;
    protected boolean ctrlFetchFailed = false;
    protected boolean ctrlFetching = false;
    protected SharedPreferences.Editor ctrlPrefsEditor;
    protected long lastCtrlGetTime = 0;
    /**
     * True while no general post loop runs; startPostTask sets it to false before entering
     * startPostLoop, and the loop sets it back when it ends.
     */
    protected volatile boolean postLoopIdle = true;
    protected HandlerThread statThread;
    protected long lastPostTime = 0;
    private PostQueue postQueue;
    /**
     * True while postAdvLoop runs; PostAdvKeyTask checks it so that it does not start a second
     * loop.
     */
    protected volatile boolean advPosting = false;
    protected RequestScheduler requestScheduler;
    protected long lastAdvTime = 0;
    protected boolean advFetching = false;
    protected boolean isNewUser = true; // 是否新用户
    /**
     * Last start time per upload key, used by postAdvDataKey to hold back a repeat for ten
     * minutes; PostAdvKeyTask removes the entry when it finishes.
     */
    Map<String, Long> keyUploadTimes = new HashMap<String, Long>(5);
    private Handler statHandler;
    ExecutorService handleExecutor;
    /**
     * Monitor shared by postAdvDataIds callers, postImmediateData, postPendingFromDb,
     * maybePostCache and every task run through runOnHandleExecutor.
     */
    protected Object syncLock;
    AdvCtrolImpl advCtrlDao;
    private AdvDataImpl advDataDao;

    /**
     * Starts statThread and both executors, then seeds default ad controls before advCtrlDao
     * exists; initDefaultCtrl touches only the in-memory map, so this order works.
     */
    private OperateStatisticsManager(Context context) {
        this.dataLock = new ReentrantLock();
        this.context = context;
        this.workExecutor = Executors.newSingleThreadExecutor();
        this.postQueue = new PostQueue();
        statDb = new StatDao(this.context);
        this.ctrlPrefs = this.context.getSharedPreferences("ctrl_sp_" + this.context.getPackageName(), 0);
        this.ctrlPrefsEditor = this.ctrlPrefs.edit();
        requestScheduler = RequestScheduler.getInstance(this.context);
        statThread = new HandlerThread("statistic-thread");
        statThread.start();
        statHandler = new Handler(statThread.getLooper());
        handleExecutor = Executors.newSingleThreadExecutor();
        syncLock = new Object();
        ctrlBeans = new Hashtable<String, CtrlBean>();
        advCtrlBeans = new Hashtable<String, AdvCtrlBean>();
        initDefaultCtrl();
        advCtrlDao = new AdvCtrolImpl(this.context);
        advDataDao = new AdvDataImpl(context);
    }

    /**
     * Throttles ad uploads per key. A key with a null entry, or with a recorded start under 600000
     * ms (ten minutes) old, is skipped; otherwise the start is recorded and a PostAdvKeyTask is
     * posted. For example, a start at t=0 blocks calls until t=600000 unless the task removes the
     * key first. Math.abs also blocks when the clock has moved back by less than ten minutes.
     */
    private void postAdvDataKey(final String key, final String statIdstr) {
        final long nowTime = System.currentTimeMillis();
        if (keyUploadTimes.containsKey(key)) {
            Long lastTime = keyUploadTimes.get(key);
            if (lastTime == null || Math.abs(nowTime - lastTime) < 600000L) {
                StatsUtil.logPair("OperateStaticsMannager", "postAdvDatakey: uploading ,pleasing wait!!");
                return;
            }
        }
        keyUploadTimes.put(key, nowTime);
        StatsUtil.logPair("OperateStaticsMannager",
                "postAdvDatakey: start " + key + "\t" + statIdstr);
        statHandler.post(new PostAdvKeyTask(this, statIdstr, key));
    }

    /**
     * Loads every bean of the comma-separated stat ids. With isOld true it merges beans in state 1
     * or 2 back into the database; otherwise it sets each bean to state 1, writes that state and
     * queues it for postAdvLoop. A non-numeric id, including an empty string, makes parseInt throw
     * NumberFormatException.
     */
    final void postAdvDataIds(final String srcids, final boolean isOld) {

        String[] statIds = srcids.split(",");
        List<BaseBean> beansList = new ArrayList<BaseBean>();
        for (String statId : statIds) {
            beansList.addAll(loadBeansByStatId(Integer.parseInt(statId)));
        }
        if (beansList.size() > 0) {
            for (BaseBean bean : beansList) {
                if (isOld) {
                    if (bean.getmState() == 1
                            || bean.getmState() == 2) {
                        boolean isMerge = advDataDao.mergeDataToDB(bean, bean.getmState(),
                                0);
                        StatsUtil.logPair("OperateStaticsMannager",
                                "STATE_POSTING>>>STATE_NORMAL\t" + bean.getmState() + "\t" + isMerge);
                    }
                } else {
                    bean.setmState(1);
                    advDataDao.updataDBState(bean, 0);
                    StatsUtil.logPair("OperateStaticsMannager", "postAdvData: 3");
                    postQueue.add(bean);
                }
            }
        }
    }

    /**
     * Returns dest so calls can be chained; a null or empty src leaves it untouched.
     */
    private List appendList(List src, List dest) {
        if (src != null && src.size() > 0) {
            dest.addAll(src);
        }
        return dest;
    }

    /**
     * Maps one behaviour bit to its counter column and reports whether that counter holds a set
     * value; for example, behave 4 checks clickCnt. Any value other than the ten single bits from
     * 2 to 1024 yields false.
     */
    private boolean checkBehaveFlag(BaseBean bean, int behave) {
        boolean second = false;
        switch (behave) {
            case 2:
                second = checkCounterField(bean, "showCnt");
                break;
            case 4:
                second = checkCounterField(bean, "clickCnt");
                break;
            case 8:
                second = checkCounterField(bean, "askCnt");
                break;
            case 16:
                second = checkCounterField(bean, "askSuccCnt");
                break;
            case 32:
                second = checkCounterField(bean, "downCnt");
                break;
            case 64:
                second = checkCounterField(bean, "downSuccCnt");
                break;
            case 128:
                second = checkCounterField(bean, "installCnt");
                break;
            case 256:
                second = checkCounterField(bean, "installSuccCnt");
                break;

            case 512:
                second = checkCounterField(bean, "launchCnt");
                break;
            case 1024:
                second = checkCounterField(bean, "deleteCnt");
                break;
            default:
                second = false;
                break;
        }
        return second;
    }

    /**
     * Returns the first queued bean with a function id below 1000, or null when the queue runs
     * out; every bean polled on the way is removed from the queue.
     */
    private PostBean pollPostBean() {
        PostBean bean = null;
        BaseBean temp = null;
        while ((temp = postQueue.poll()) != null) {
            if (temp.getmFunId() < 1000) {
                bean = (PostBean) temp;
                break;
            }
        }
        return bean;
    }

    /**
     * An id that matches no table returns an empty list, never null.
     */
    private List<BaseBean> loadBeansByStatId(int statId) {
        List<BaseBean> beansList = new ArrayList<BaseBean>();
        // 0 loads every table
        boolean loadAll = statId == 0;
        if (loadAll || statId == 3000) {
            appendList(advDataDao.findAll(new OperationPointBean()),
                    beansList);
        }
        if (loadAll || statId == 3001) {
            appendList(advDataDao.findAll(new StayTimeBean()), beansList);
        }
        if (loadAll || statId == 4000) {
            appendList(advDataDao.findAll(new MainNewsBean()), beansList);
        }
        if (loadAll || statId == 4001) {
            appendList(advDataDao.findAll(new StreamBean()), beansList);
        }
        if (loadAll || statId == 4002) {
            appendList(advDataDao.findAll(new StreamStayTimeBean()),
                    beansList);
        }
        if (loadAll || statId == StatConstants.STATISTIC_FUN_ID) {
            appendList(advDataDao.findAll(new StatisticBean()), beansList);
        }
        return beansList;
    }

    /**
     * Double-checked creation on the class monitor; only the first Context is kept, and later
     * arguments are ignored once the instance exists.
     */
    public static OperateStatisticsManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (OperateStatisticsManager.class) {
                if (sInstance == null) {
                    sInstance = new OperateStatisticsManager(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * post adv manager
     */
    protected void postAdvLoop() {
        // Runs on the calling thread until advPosting is cleared. Each pass takes the next bean
        // with a function id above 1000, or refills the queue through postImmediateData when none
        // is left. A bean that reaches state 3 is deleted from its table; otherwise its retry
        // count rises and it is requeued until the third failure, which stores it in state 2,
        // drains the queue and ends the loop.
        try {
            while (true) {
                if (!advPosting) {
                    break;
                }
                Thread.yield();
                BaseBean temp = null;
                BaseBean tempBound = null;
                // Beans with function ids of 1000 or below are removed from the queue here and not
                // put back.
                while ((temp = postQueue.poll()) != null) {
                    if (temp.getmFunId() > 1000) {
                        tempBound = temp;
                        break;
                    }
                }
                StatsUtil.logPair("OperateStaticsMannager", "postAdvData bean:" + temp);
                if (tempBound == null) {
                    if (postImmediateData()) {
                        StatsUtil.logPair("OperateStaticsMannager", "adv now push data from DB!");
                    } else {
                        StatsUtil.logPair("OperateStaticsMannager", "adv no data quit!");
                        advPosting = false;
                        break;
                    }
                } else {
                    // The bean is merged into the database as state 2 with option 1 before any
                    // send attempt.
                    advDataDao.mergeDataToDB(tempBound, 2, 1);

                    // Worked retries: a failure at count 0 makes it 1 and a failure at 1 makes it
                    // 2, each requeued; the failure at count 2 reaches 3 and stops the loop.
                    // postBean's own decode retry also raises the count.
                    if (tempBound.getmReTryCount() < 3) {
                        postBean(tempBound);
                    }
                    if (tempBound.getmState() == 3) {
                        int deleteCount = advDataDao.deleteDataState(tempBound, 1);
                        StatsUtil.logPair("OperateStaticsMannager",
                                "postAdvData success count:" + deleteCount);
                        // A successful send whose row could not be deleted clears advPosting, so
                        // the loop exits at its next check.
                        if (deleteCount == 0) {
                            StatsUtil.logPair("OperateStaticsMannager",
                                    "delete data failed:" + deleteCount);
                            advPosting = false;
                        }
                    } else {
                        tempBound.setmReTryCount(tempBound.getmReTryCount() + 1);
                        if (tempBound.getmReTryCount() < 3) {
                            postQueue.add(tempBound);
                            StatsUtil.logPair("OperateStaticsMannager", "postAdvData: 2");
                        } else {
                            advPosting = false;
                            tempBound.setmState(2);
                            advDataDao.updataDBState(tempBound, 1);
                            StatsUtil.logPair("OperateStaticsMannager", "adv  quit loop");
                            // the remaining queue is dropped without logging each bean
                            if (!advPosting) {
                                while (postQueue.poll() != null) {
                                }
                                StatsUtil.logPair("OperateStaticsMannager", "adv quit post!");
                            }
                            return;
                        }
                    }
                }

            }
        } catch (Exception e) {
            advPosting = false;
            StatsUtil.logException(e);
        }
        // Reached after a break or after an exception clears advPosting; whatever is still queued
        // is dropped with one log line per bean.
        if (!advPosting) {
            BaseBean temp = null;
            while ((temp = postQueue.poll()) != null) {
                StatsUtil.logPair("OperateStaticsMannager",
                        "abandan data " + temp);
            }
            StatsUtil.logPair("OperateStaticsMannager", "adv quit post!");
        }
    }

    /**
     * Hands the bean to the sink from StorageFactory, then checks the bean's state. State 3 is
     * logged as posted. State 4 with a non-zero data option and fewer than three retries is resent
     * once with option 0 and one more retry; the recursion stops because option 0 no longer
     * matches that branch.
     */
    protected void postBean(BaseBean bean) {
        if (bean != null && context != null) {
            StatDataSink storage = StorageFactory.create(context);
            if (storage != null) {
                storage.send(bean);
            }
            if (bean.getmState() == 3) {
                StatsUtil.logPair("OperateStaticsMannager", "a request has been posted");
            } else if (bean.getmState() == 4
                    && bean.getmDataOption() != 0 && bean.getmReTryCount() < 3) {
                Log.e("OperateStaticsMannager", "postData: STATE_POST_ERROR_DECODE");
                bean.setmDataOption(0);
                bean.setmReTryCount(bean.getmReTryCount() + 1);
                postBean(bean);
            } else {
                String postStr = "post fundid:" + bean.getmFunId() + " failed!";
                StatsUtil.logPair("OperateStaticsMannager", postStr);
            }
        }
    }

    /**
     * Loads saved posts for an upload key and hands them to PostListTask on statHandler; a null or
     * empty result posts nothing.
     */
    protected void postCachedByKey(String purekey) {
        LinkedList<PostBean> beans = statDb.getPostsByKey(purekey);
        if (beans != null && beans.size() > 0)
            statHandler.post(new PostListTask(this, beans));
    }

    /**
     * post 数据汇报除了广告
     */
    protected void startPostLoop() {
        // Runs on the calling thread while postLoopIdle is false; posted gathers the function ids
        // sent in this run, so postPendingFromDb skips their stored rows when it refills the
        // queue.
        HashSet<String> posted = new HashSet<String>();
        try {
            while (true) {
                if (postLoopIdle) {
                    StatsUtil.logPair("OperateStaticsMannager", "quit post!");
                    return;
                }
                Thread.yield();
                PostBean bean = pollPostBean();
                if (bean == null) {
                    if (postPendingFromDb(posted)) {
                        StatsUtil.logPair("OperateStaticsMannager", "now push data from DB!");
                        continue;
                    } else {
                        StatsUtil.logPair("OperateStaticsMannager", "no data quit!");
                        // Setting idle and continuing makes the next check return, which ends the
                        // loop.
                        postLoopIdle = true;
                        continue;
                    }
                }
                posted.add(String.valueOf(bean.getmFunId()));

                // check that we should post it now
                if (bean.getmReTryCount() < 3) {
                    postBean(bean);
                }
                // State 3 means the send went through, so the stored row is removed. Otherwise the
                // same three-attempt rule as in postAdvLoop applies, and the third failure marks
                // the bean old, saves it and stops the loop.
                if (bean.getmState() == 3) {
                    statDb.deletePostBean(bean);
                } else {
                    bean.setmReTryCount(bean.getmReTryCount() + 1);
                    if (bean.getmReTryCount() < 3) {
                        postQueue.add(bean);
                    } else {
                        // Marking the bean old before saving keeps saveIfNotOld from writing it
                        // again when it is reloaded later.
                        markOld(bean);
                        statDb.savePostBean(bean);
                        postLoopIdle = true;
                        StatsUtil.logPair("OperateStaticsMannager", "quit loop");
                        break;
                    }
                }
            }
        } catch (Exception e) {
            postLoopIdle = true;
            StatsUtil.logException(e);
            StatsUtil.logPair("OperateStaticsMannager", "quit post!");
        }
    }

    /**
     * Runs the task on statThread at the priority that BackgroundTask.run sets.
     */
    public void postTask(BackgroundTask task) {
        statHandler.post(task);
    }

    /**
     * Beans marked old after three failed attempts are not written again.
     */
    protected void saveIfNotOld(PostBean bean) {
        if (bean.mIsOld) {
            return;
        }
        statDb.savePostBean(bean);
    }

    public PostBean loadPostBean(String ids) {
        return statDb.getPostBean(ids);
    }

    protected void notifyCtrlChange(Map<String, ?> ctrlBeans) {
        // Storage and the typed broadcast happen later on statHandler, outside dataLock.
        statHandler.post(new NotifyCtrlChangeTask(this, ctrlBeans));
    }

    void initDefaultCtrl() {
        // Built-in JSON list of ten ad control entries, applied only while the map is empty.
        String defaultAdvence = "{\"ctrl_info\":[{\"stat_id\":\"5000\",\"appid\":\"10000\",\"behav\":\"65535\",\"valid_time\":\"1905631200\",\"upload_cycle\":\"600\"},{\"stat_id\":\"4001\",\"appid\":\"10000\",\"behav\":\"65535\",\"valid_time\":\"1905631200\",\"upload_cycle\":\"600\"},{\"stat_id\":\"3001\",\"appid\":\"10000\",\"behav\":\"65535\",\"valid_time\":\"1905631200\",\"upload_cycle\":\"600\"},{\"stat_id\":\"4002\",\"appid\":\"10000\",\"behav\":\"65535\",\"valid_time\":\"1905631200\",\"upload_cycle\":\"600\"},{\"stat_id\":\"5100\",\"appid\":\"10000\",\"behav\":\"65535\",\"valid_time\":\"1905631200\",\"upload_cycle\":\"600\"},{\"stat_id\":\"8000\",\"appid\":\"10000\",\"behav\":\"65535\",\"valid_time\":\"1905631200\",\"upload_cycle\":\"600\"},{\"stat_id\":\"7000\",\"appid\":\"10000\",\"behav\":\"65535\",\"valid_time\":\"1905631200\",\"upload_cycle\":\"600\"},{\"stat_id\":\"4000\",\"appid\":\"10000\",\"behav\":\"65535\",\"valid_time\":\"1905631200\",\"upload_cycle\":\"600\"},{\"stat_id\":\"3000\",\"appid\":\"10000\",\"behav\":\"65535\",\"valid_time\":\"1905631200\",\"upload_cycle\":\"600\"},{\"stat_id\":\"6000\",\"appid\":\"10000\",\"behav\":\"65535\",\"valid_time\":\"1905631200\",\"upload_cycle\":\"600\"}]}";
        setDefaultCtrlMap(new String(defaultAdvence));
    }

    void setDefaultCtrlMap(String defaultJson) {
        Map<String, AdvCtrlBean> advCtrlBeans = AdvCtrlInfoTask
                .parseCtrlInfo(defaultJson);
        // Defaults never overwrite entries already present: a non-empty advCtrlBeans or a null
        // parse result leaves the map as it is.
        if (advCtrlBeans != null && this.advCtrlBeans.isEmpty()) {
            this.advCtrlBeans.putAll(advCtrlBeans);
            StatsUtil.logPair("OperateStaticsMannager", "setDefaultCtrlMap: " + this.advCtrlBeans);
        }
    }

    /**
     * With a network present, starts startPostLoop on this thread when the loop is idle, and
     * returns at once when one is already running; the start log appears only after the loop ends.
     * Offline with checkSave false, queued beans below function id 1000 move into the database;
     * with checkSave true they stay queued. Exceptions are printed and swallowed.
     */
    protected void startPostTask(boolean checkSave) {
        try {
            if (context == null)
                return;
            if (DeviceUtil.getNetworkType2(context) != -1) {
                if (postLoopIdle) {
                    postLoopIdle = false;
                    startPostLoop();
                    StatsUtil.logPair("OperateStaticsMannager", "start loop task");
                } else {
                    StatsUtil.logPair("OperateStaticsMannager", "task already running");
                    return;
                }
            } else {
                if (checkSave) {
                    return;
                }
                PostBean savebean = null;
                while ((savebean = pollPostBean()) != null) {
                    statDb.savePostBean(savebean);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * At most once per 10000 ms, pending posts are read and handed to ResendListTask. The window
     * is measured with lastPostTime, which fetchPendingPosts also updates, so calls at t=0 and
     * t=8000 read only once.
     */
    public void maybePostCache() {
        synchronized (syncLock) {
            long now = System.currentTimeMillis();
            if ((now - lastPostTime) > 10000L) {
                lastPostTime = now;
                LinkedList<PostBean> fetched = statDb.getPendingPosts();
                if (fetched != null && !fetched.isEmpty()) {
                    statHandler.post(new ResendListTask(this, fetched));
                }
            }
        }
    }

    /**
     * Rebuilds periodic ad upload tasks on workExecutor. It skips when offline or without
     * controls, copies the map under dataLock, and groups stat ids by upload cycle, ignoring cycle
     * 0. Each group becomes one AdvUploadTask with its ids joined by commas and a running index.
     * For example, ids 3000 and 4001 at cycle 600 and 4000 at cycle 300 give two tasks,
     * "3000,4001" and "4000", in HashMap order.
     */
    protected void scheduleAdvUploads() {
        runAsync(new Runnable() {
            @Override
            public void run() {
                if (DeviceUtil.getNetworkType2(context) == -1
                        || advCtrlBeans.size() <= 0) {
                    return;
                }
                // Existing ad tasks are dropped even if the copy below turns out to hold no usable
                // cycle.
                requestScheduler.clearAdvTasks();
                Map<Long, ArrayList<String>> mapStatIds = new HashMap<Long, ArrayList<String>>();
                Map<String, AdvCtrlBean> beans = new HashMap<String, AdvCtrlBean>();
                dataLock.lock();
                try {
                    beans.putAll(advCtrlBeans);
                } finally {
                    dataLock.unlock();
                }
                for (String id : beans.keySet()) {
                    AdvCtrlBean ctrl = beans.get(id);
                    if (ctrl == null) {
                        continue;
                    }
                    Long intervalTime = ctrl.getUploadCycle();
                    if (intervalTime == 0) {
                        continue;
                    }
                    if (mapStatIds.containsKey(intervalTime)) {
                        mapStatIds.get(intervalTime).add("" + ctrl.getStatId());
                    } else {
                        StatsUtil.logPair("OperateStaticsMannager",
                                "addAdvDataSchedule  intervalTime>>>" + intervalTime);
                        ArrayList<String> statIdsList = new ArrayList<String>();
                        statIdsList.add("" + ctrl.getStatId());
                        mapStatIds.put(intervalTime, statIdsList);
                    }
                }
                if (mapStatIds.isEmpty()) {
                    return;
                }
                int i = 0;
                for (Long intervalTime : mapStatIds.keySet()) {
                    if (mapStatIds.get(intervalTime).size() > 0) {
                        StringBuffer sb = new StringBuffer();
                        for (String statId : mapStatIds.get(intervalTime)) {
                            sb.append(statId + ",");
                        }
                        // Removes the trailing comma; each group is created with one id, so the
                        // buffer is never empty here.
                        sb.deleteCharAt(sb.length() - 1);
                        final AdvUploadTask task = new AdvUploadTask(context,
                                intervalTime, sb.toString(), i++);
                        task.setCallback(new AdvUploadTask.Callback() {

                            @Override
                            public void onUpload(String prekey, String srcids) {
                                // Goes through postAdvDataKey, whose throttle keeps one key from
                                // being uploaded twice within ten minutes.
                                postAdvDataKey(prekey, srcids);
                            }

                        });
                        requestScheduler.addTask(task);
                    }
                }
            }
        });
    }

    /**
     * Registers a listener and queues the fetch. On a finished fetch, the stored ad table is
     * emptied, the fetch time is saved in the adv_sp_<package> preferences, and the map is
     * replaced under dataLock; the new entries are then stored again by NotifyCtrlChangeTask.
     * Whether or not the fetch finished, upload tasks are rebuilt and advFetching is cleared.
     */
    protected void requestAdvCtrl(final AdvCtrlInfoTask task) {
        task.setListener(new AdvCtrlInfoTask.Listener() {
            @Override
            public void onCtrlInfoResult(final Map<String, AdvCtrlBean> beans,
                                         boolean postFinished) {
                if (postFinished) {
                    lastAdvTime = System.currentTimeMillis();
                    advCtrlDao.deleteAll();
                    SharedPreferences advSp = context.getSharedPreferences(
                            "adv_sp_" + context.getPackageName(), 0);
                    SharedPreferences.Editor editor = advSp.edit();
                    editor.putLong("ctrl_last_adv_time", lastAdvTime);
                    editor.commit();
                    dataLock.lock();
                    try {
                        // An empty successful result leaves both the map and the table empty, and
                        // no NotifyCtrlChangeTask is posted.
                        advCtrlBeans.clear();
                        if (beans != null && beans.size() != 0) {
                            advCtrlBeans.putAll(beans);
                            notifyCtrlChange(beans);
                        }
                    } finally {
                        dataLock.unlock();
                    }

                    statDb.refreshCtrl();

                    // This broadcast has no classType extra, unlike the one NotifyCtrlChangeTask
                    // sends afterwards.
                    Intent intent = new Intent(
                            "com.android.broadcast.controlerinfo");
                    intent.putExtra("pkg_name", context.getPackageName());
                    intent.setPackage(context.getPackageName());
                    context.sendBroadcast(intent);

                    advFetchFailed = false;
                } else {
                    advFetchFailed = true;
                }
                scheduleAdvUploads();
                advFetching = false;
            }

            @Override
            public void onStart() {
                advFetching = true;
                // The task learns whether a network is present at the moment it starts.
                if (DeviceUtil.getNetworkType2(context) != -1) {
                    task.networkAvailable = true;
                } else {
                    task.networkAvailable = false;
                    advFetching = true;
                }
            }
        });
        requestScheduler.addTask(task);
    }

    /**
     * Same flow as requestAdvCtrl, for ordinary controls, with the fetch time kept under
     * ctrl_last_get_time in ctrlPrefs; a failed fetch still calls refreshCtrl before the upload
     * tasks are rebuilt.
     */
    protected void requestCtrlFetch(final CtrlFetcher fetcher) {
        fetcher
                .setListener(new CtrlFetcher.Listener() {
                    @Override
                    public void onCtrlResult(Map<String, CtrlBean> beans, boolean postFinished) {
                        if (postFinished) {
                            lastCtrlGetTime = System.currentTimeMillis();
                            statDb.clearCtrl();
                            ctrlPrefsEditor.putLong("ctrl_last_get_time",
                                    lastCtrlGetTime);
                            ctrlPrefsEditor.commit();
                            dataLock.lock();
                            try {
                                ctrlBeans.clear();
                                if (beans != null && beans.size() != 0) {
                                    ctrlBeans.putAll(beans);
                                    notifyCtrlChange(beans);
                                }
                            } finally {
                                dataLock.unlock();
                            }

                            statDb.refreshCtrl();
                            Intent intent = new Intent(
                                    "com.android.broadcast.controlerinfo");
                            intent.putExtra("pkg_name",
                                    context.getPackageName());
                            intent.setPackage(context.getPackageName());
                            context.sendBroadcast(intent);
                            ctrlFetchFailed = false;
                        } else {
                            statDb.refreshCtrl();
                            ctrlFetchFailed = true;
                        }
                        scheduleCtrlUploads();
                        ctrlFetching = false;
                    }

                    @Override
                    public void onStart() {
                        // The new-user flag clears once more than 115200000 ms (32 hours) have
                        // passed since first_run_time. A missing first run time reads as 0, so the
                        // elapsed time is the whole current time and the flag clears at once.
                        if (StatisticsManager.sIsNew) {
                            long firstRun = ctrlPrefs.getLong("first_run_time", 0);
                            long now = System.currentTimeMillis();
                            long lefttime = now - firstRun;
                            if (lefttime > 115200000L) {
                                StatisticsManager.sIsNew = false;
                            }
                        }
                        isNewUser = StatisticsManager.sIsNew;
                        ctrlFetching = true;
                        if (DeviceUtil.getNetworkType2(context) != -1) {
                            fetcher.networkAvailable = true;
                        } else {
                            fetcher.networkAvailable = false;
                            // A start without a network counts as a failed fetch before any result
                            // arrives.
                            ctrlFetchFailed = true;
                        }
                    }
                });

        requestScheduler.addTask(fetcher);
    }

    /**
     * Mirror of scheduleAdvUploads for ordinary controls: function ids are grouped by interval
     * time into CtrlUploadTasks, and each task's callback sends the cached posts for the key that
     * fired.
     */
    protected void scheduleCtrlUploads() {
        runAsync(new Runnable() {
            public void run() {
                if (DeviceUtil.getNetworkType2(context) == -1
                        || ctrlBeans.size() <= 0) {
                    return;
                }

                requestScheduler.clearCtrlTasks();

                Map<Long, ArrayList<String>> mapStatIds = new HashMap<Long, ArrayList<String>>();
                Map<String, CtrlBean> beans = new HashMap<String, CtrlBean>();
                dataLock.lock();
                try {
                    beans.putAll(ctrlBeans);
                } finally {
                    dataLock.unlock();
                }
                for (String funcId : beans.keySet()) {
                    CtrlBean ctrl = beans.get(funcId);
                    if (ctrl == null) {
                        continue;
                    }
                    Long intervalTime = ctrl.getIntervalTime();
                    if (intervalTime == 0) {
                        continue;
                    }
                    if (mapStatIds.containsKey(intervalTime)) {
                        mapStatIds.get(intervalTime).add(
                                "" + ctrl.getFunID());
                    } else {
                        ArrayList<String> funcIdsList = new ArrayList<String>();
                        funcIdsList.add("" + ctrl.getFunID());
                        mapStatIds.put(intervalTime, funcIdsList);
                    }
                }

                if (mapStatIds.isEmpty()) {
                    return;
                }
                int i = 0;
                for (Long intervalTime : mapStatIds.keySet()) {
                    if (mapStatIds.get(intervalTime).size() > 0) {
                        StringBuffer sb = new StringBuffer();
                        for (String funcId : mapStatIds.get(intervalTime)) {
                            sb.append(funcId + ",");
                        }
                        sb.deleteCharAt(sb.length() - 1);
                        final CtrlUploadTask task = new CtrlUploadTask(context,
                                intervalTime, sb.toString(), i++);
                        task.setCallback(new CtrlUploadTask.CtrlUploadCallback() {

                            public void onUpload(String prekey) {
                                postCachedByKey(prekey);
                            }
                        });

                        requestScheduler.addTask(task);
                    }
                }
            }
        });
    }

    /**
     * Queues on the single workExecutor, so async refreshes and schedule rebuilds run one at a
     * time in submission order. A shut-down executor drops the runnable, and rejection errors are
     * only logged.
     */
    protected void runAsync(Runnable runnable) {
        RunnableTask task = new RunnableTask();
        task.setRunnable(runnable);
        try {
            if (!workExecutor.isShutdown())
                workExecutor.execute(task);
        } catch (Exception e) {
            StatsUtil.logException(e);
        }
    }

    /**
     * onStart fires on the caller's thread before SaveBeanTask is queued on handleExecutor, where
     * it runs under syncLock.
     */
    protected void postBeanWithCallback(PostBean bean, boolean dispatch,
                                        TaskCallback callback) {
        if (callback != null) {
            callback.onStart();
        }
        runOnHandleExecutor(new SaveBeanTask(this, bean, callback));
    }

    protected boolean checkCounterField(BaseBean bean, String targetName) {
        Field[] fields = bean.getClass().getDeclaredFields();
        String beanValue = null;
        String beanName = null;
        for (Field field : fields) {
            field.setAccessible(true);
            Column colum = field.getAnnotation(Column.class);
            ID id = field.getAnnotation(ID.class);
            if (colum == null || id != null)
                continue;
            try {
                beanValue = String.valueOf(field.get(bean));
                beanName = colum.value();
                StatsUtil.logPair("OperateStaticsMannager",
                        "checkBeanValue name:" + beanName + "   "
                                + targetName);
                boolean match = false;
                if (targetName != null && beanName.equalsIgnoreCase(targetName))
                    match = true;
                if (match) {
                    if (beanValue.equals("null") || beanValue.equals("0")
                            || beanValue.equals("false"))
                        return false;
                    else
                        return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Two cases post at once. The first is a StatisticBean whose id has the given high-bit value,
     * once a positive first run time lies in the past. The second is an ad bean with function id
     * 1001 to 1999 whose control, found by "funId,appId", is still valid and whose behaviour flag
     * points at a set counter.
     */
    protected boolean shouldPostImmediately(BaseBean bean) {
        if (bean instanceof StatisticBean) {
            StatisticBean sbean = (StatisticBean) bean;
            if (StatsUtil.getHighBits(sbean.getId()) == 1073741824) {
                long startTime = StatsUtil.getFirstRunTime(context);
                long now = System.currentTimeMillis();
                if (startTime > 0 && (now - startTime) > 0) {
                    return true;
                }
            }
        }
        if (bean.getmFunId() > 1000 && bean.getmFunId() < 2000) {
            AdvCtrlBean ctrl = advCtrlBeans.get(String.valueOf(bean.getmFunId()
                    + "," + bean.getAppId()));
            if (ctrl == null) {
                return false;
            }
            if (ctrl.getValidTime() > System.currentTimeMillis()) {
                int behave = ctrl.getBehaveFlag();
                if (behave > 0) {
                    // Only the lowest set bit from 2 upward is checked, and bit 1 never is: behave
                    // 65535 tests showCnt alone, and behave 12 tests clickCnt alone.
                    for (int i = 2; i <= behave && i < Integer.MAX_VALUE; i <<= 1) {
                        if ((i & behave) != 0) {
                            return checkBehaveFlag(bean, i);
                        }
                    }
                }
            }
        }
        return false;
    }

    protected void startPostLoopIfIdle() {
        // RetryPostTask starts the general loop on statHandler only if that loop is idle.
        statHandler.post(new RetryPostTask(this));
    }

    public void closeDatabase() {
        if (statDb != null) {
            statDb.close();
        }
    }

    /**
     * Both paths hold dataLock, and the async path runs on workExecutor. A null query result keeps
     * the current map.
     */
    protected void refreshAdvCtrl(boolean async) {
        Runnable t = new Runnable() {
            @Override
            public void run() {
                if (advCtrlDao != null) {
                    Map<String, AdvCtrlBean> beans = advCtrlDao
                            .queryDBToMap();
                    if (beans != null) {
                        dataLock.lock();
                        try {
                            // retainAll followed by putAll updates the Hashtable in place, so
                            // readers that skip dataLock, such as shouldPostImmediately, never see
                            // it empty in between.
                            advCtrlBeans.keySet().retainAll(beans.keySet());
                            advCtrlBeans.putAll(beans);
                        } finally {
                            dataLock.unlock();
                        }
                    }
                }
            }
        };
        if (async) {
            runAsync(t);
        } else {
            // The lock taken here and again inside the runnable is reentrant, so the synchronous
            // path does not block itself.
            dataLock.lock();
            try {
                t.run();
            } finally {
                dataLock.unlock();
            }
        }
    }

    /**
     * Scans every stored table under syncLock. Beans in state 1 are merged with option 2, and a
     * successful merge restarts the scan recursively, re-entering syncLock, with the inner result
     * discarded. Beans that pass shouldPostImmediately are set to state 1, written with option 0
     * (option 2 when no row matched) and queued. The return value tells postAdvLoop whether any
     * bean was queued and so whether to keep running.
     */
    protected boolean postImmediateData() {
        boolean hasImmediaData = false;
        synchronized (syncLock) {
            final List<BaseBean> beans = loadBeansByStatId(0);
            if (beans == null || beans.size() == 0)
                return hasImmediaData;
            for (BaseBean bean : beans) {
                if (bean.getmState() == 1) {
                    boolean isMerge = advDataDao.mergeDataToDB(bean, 1,
                            2);
                    if (isMerge)
                        postImmediateData();
                }
                boolean check = shouldPostImmediately(bean);
                StatsUtil.logPair("OperateStaticsMannager", "checkImmediate:" + check);
                if (check) {
                    bean.setmState(1);
                    int updateCount = advDataDao.updataDBState(bean, 0);
                    if (updateCount == 0) {// 无id数据库失败
                        advDataDao.updataDBState(bean, 2);
                    }
                    postQueue.add(bean);
                    StatsUtil.logPair("OperateStaticsMannager", "postAdvData: 1");
                    hasImmediaData = true;
                }

            }
        }
        return hasImmediaData;
    }

    /**
     * Reloads ordinary controls from the database the same way refreshAdvCtrl does; without a
     * database the map is emptied.
     */
    protected void refreshCtrlCache(boolean async) {
        Runnable t = new Runnable() {
            @Override
            public void run() {
                dataLock.lock();
                try {
                    if (statDb != null) {
                        Map<? extends String, ? extends CtrlBean> fresh = statDb.getCtrlMap();
                        ctrlBeans.keySet().retainAll(fresh.keySet());
                        ctrlBeans.putAll(fresh);
                    } else {
                        ctrlBeans.clear();
                    }
                } finally {
                    dataLock.unlock();
                }
            }
        };
        if (async) {
            runAsync(t);
        } else {
            dataLock.lock();
            try {
                t.run();
            } finally {
                dataLock.unlock();
            }
        }
    }

    /**
     * Returns null when called within 10000 ms of the last fetch made here or in maybePostCache;
     * otherwise it resets that clock and returns the database's pending posts.
     */
    protected LinkedList<PostBean> fetchPendingPosts() {
        long now = System.currentTimeMillis();
        if ((now - lastPostTime) > 10000L) {
            lastPostTime = now;
            return statDb.getPendingPosts();
        }
        return null;
    }

    /**
     * Loads posts whose ids are not in posted, and falls back to pending posts when there are
     * none. Beans needing a higher network type than the current one stay out of the queue, and
     * the method returns true only when at least one bean was queued.
     */
    protected boolean postPendingFromDb(HashSet<String> posted) {
        boolean queued = false;
        synchronized (syncLock) {
            LinkedList<PostBean> fetched = statDb.getPostsExcluding(posted);
            // The pending fallback is throttled, so an empty result within 10 seconds returns
            // false and lets startPostLoop go idle.
            if (fetched.isEmpty()) {
                LinkedList<PostBean> pending = fetchPendingPosts();
                if (pending != null)
                    fetched.addAll(pending);
            }
            if (fetched.isEmpty()) {
                return false;
            }
            for (PostBean b : fetched) {
                if (b.mNetwork <= DeviceUtil.getNetworkType2(context)) {
                    postQueue.add(b);
                    queued = true;
                }
            }
        }
        return queued;
    }

    /**
     * Calls doWork directly rather than run, so the task keeps handleExecutor's thread priority;
     * it runs under syncLock, one task at a time.
     */
    public void runOnHandleExecutor(BackgroundTask task) {
        final BackgroundTask t = task;
        Runnable taskrun = new Runnable() {
            @Override
            public void run() {
                synchronized (syncLock) {
                    StatsUtil.logPair("OperateStaticsMannager", "handleData");
                    t.doWork();
                }
            }
        };
        handleExecutor.execute(taskrun);
    }

    protected void markOld(PostBean bean) {
        bean.mIsOld = true;
    }

    /**
     * Base for tasks posted to statHandler or handleExecutor; being an inner class, each subclass
     * binds its manager with manager.super(). run lowers the thread to Android priority 11, below
     * the default of 0, before calling doWork.
     */
    public abstract class BackgroundTask implements Runnable {
        public void run() {
            android.os.Process.setThreadPriority(11);
            doWork();
        }

        protected abstract void doWork();
    }
}
