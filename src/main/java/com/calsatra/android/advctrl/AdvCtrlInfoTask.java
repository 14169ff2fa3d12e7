/*
 * Fetches ad control settings from a server and turns the JSON reply into a map of AdvCtrlBean
 * entries keyed by stat id and app id. execute() starts a new thread that calls the listener's
 * onStart. Only when networkAvailable is true, fetchCtrlInfo then posts the array built by
 * buildRequestBody and returns the reply text. parseCtrlInfo keeps entries whose valid time has
 * not passed and putValidBean stores them, after which the listener gets the map and a success
 * flag. The listener and networkAvailable are read on that thread, so both should be set before
 * execute runs.
 */
package com.calsatra.android.advctrl;

import com.calsatra.android.endpoints.ServerAddress;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.staticslio.StatisticsManager;
import com.android.staticslio.beans.AdvCtrlBean;
import com.calsatra.android.device.AesEncryptor;
import com.calsatra.android.device.StatsUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdvCtrlInfoTask extends BaseTask {
    /**
     * The debug URL is used instead of the release URL when StatisticsManager.sDebugMode is true;
     * both are public and mutable, so other code can replace either before a fetch.
     */
    public static String debugUrl = "http://203.0.113.10:8007/ctrl.php";
    public static String releaseUrl = "http://ads.example/ctrl.php";
    private Context context;
    private Listener listener;
    public final int retryLimit = 3;
    private int retryCount = -1;
    /**
     * Written by the worker thread and passed to the listener; it is true only when the last fetch
     * returned a non-empty reply.
     */
    private boolean succeeded = false;
    /**
     * Set during each fetch to the final URL and the posted body; the shown code only writes them.
     */
    private String requestUrl = "";
    private String requestBody = "";
    /**
     * When this is false at the moment the worker runs, no request is made and the listener gets
     * null with false.
     */
    public boolean networkAvailable = false;

    public interface Listener {
        /**
         * The map is null when the network was off or the reply was empty. The flag tells whether
         * a reply arrived, even if that reply parsed to no entries.
         */
        void onCtrlInfoResult(Map<String, AdvCtrlBean> map, boolean z);

        void onStart();
    }

    /**
     * delayTimes is in milliseconds because it is added to the current time to set the first run;
     * for example, a delay of 5000 schedules the first run five seconds from now.
     */
    public AdvCtrlInfoTask(Context cxt, long delayTimes, long period) {
        init(cxt, "ctrl_adv_info_task");
        this.context = cxt;
        setPeriod(period);
        setNextRunTime(delayTimes + System.currentTimeMillis());
        if (StatsUtil.isDebugMode()) {
            StatsUtil.logPair("AdvCtrlInfoTask", "Adv ctrlInfo task constructed!:" + getTaskInfo());
        }
    }

    /**
     * Returns the reply body only for HTTP 200; any other status or any exception yields null,
     * which execute treats as a failed fetch.
     */
    private String fetchCtrlInfo() {
        String server;
        String result = null;
        HttpURLConnection connection = null;
        if (StatisticsManager.sDebugMode) {
            String server2 = debugUrl;
            if (StatsUtil.isDebugMode()) {
                StatsUtil.logPair("AdvCtrlInfoTask", "debug build:" + debugUrl);
            }
            server = server2;
        } else {
            String server3 = releaseUrl;
            if (StatsUtil.isDebugMode()) {
                StatsUtil.logPair("AdvCtrlInfoTask", "release build:" + releaseUrl);
            }
            server = server3;
        }
        StringBuilder response = new StringBuilder();
        try {
            // The query string is appended before ServerAddress.url sees the address, so it
            // receives the full address with the query.
            URL url = new URL(ServerAddress.url(server + "?ver=3&type=0"));
            this.requestUrl = url.toURI().toString();
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setUseCaches(false);
            connection.setRequestProperty("Content-type", "application/json");
            connection.setRequestMethod("POST");
            connection.setReadTimeout(60000);
            connection.setConnectTimeout(60000);
            connection.connect();
            // doOutput was set before connect so that getOutputStream can be used afterward; the
            // body is built only once the connection is open.
            this.requestBody = buildRequestBody();
            OutputStream outputStream = connection.getOutputStream();
            outputStream.write(this.requestBody.getBytes());
            outputStream.flush();
            outputStream.close();
            // Asking for the response code sends the request and waits for the status, bounded by
            // the 60-second read timeout.
            if (connection.getResponseCode() == 200) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                while (true) {
                    String line = reader.readLine();
                    if (line == null) {
                        break;
                    }
                    // Lines are joined without separators, which leaves a JSON reply intact but
                    // drops its line breaks.
                    response.append(line);
                }
                result = response.toString();
                Log.d("AdvCtrlInfoTask", "result = " + result);
                return result;
            }
            Log.d("AdvCtrlInfoTask", "getResponseCode = " + connection.getResponseCode());
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("AdvCtrlInfoTask", "exception = " + e.getMessage());
            return result;
        }
    }

    /**
     * Builds a JSON array holding a single object of device and channel values; if anything throws
     * before the object is added, the array comes back empty as "[]".
     */
    private String buildRequestBody() {
        JSONArray params = new JSONArray();
        JSONObject bodyParams = new JSONObject();
        try {
            String androidId = StatisticsManager.sAndroidId;
            // Only a present id is encrypted; putting a null value makes JSONObject drop the key,
            // so the body then carries no android_id.
            if (androidId != null) {
                bodyParams.put("android_id", AesEncryptor.encryptString(androidId));
            } else {
                bodyParams.put("android_id", androidId);
            }
            bodyParams.put("isnew", StatisticsManager.isNewCtrol);
            bodyParams.put("m_ch", StatsUtil.getAppInfoValue(this.context, "MainChId"));
            bodyParams.put("s_ch", StatsUtil.getAppInfoValue(this.context, "SubChId"));
            bodyParams.put("ver_c", StatsUtil.getAppInfoValue(this.context, "VersionCode"));
            params.put(bodyParams);
        } catch (Exception e) {
            if (StatsUtil.isDebugMode()) {
                StatsUtil.logPair("AdvCtrlInfoTask", "getCtrInfo error:" + e);
            }
        }
        return params.toString();
    }

    /**
     * Expects an object with a "ctrl_info" array. A JSON or number error stops the loop, but
     * entries stored before it stay in the returned map, which is empty if the first entry fails.
     */
    public static Map<String, AdvCtrlBean> parseCtrlInfo(String result) {
        long validTime;
        String validInfo;
        Map<String, AdvCtrlBean> map = new HashMap<>();
        try {
            JSONObject object = new JSONObject(result);
            JSONArray validArray = object.getJSONArray("ctrl_info");
            if (StatisticsManager.sDebugMode) {
                StatsUtil.logPair("AdvCtrlInfoTask", "adv simulated switch info:" + validArray.toString());
            } else {
                StatsUtil.logPair("AdvCtrlInfoTask", "adv switch info:" + validArray.toString());
            }
            for (int i = 0; i < validArray.length(); i++) {
                JSONObject validObject = (JSONObject) validArray.opt(i);
                // valid_time arrives in seconds and is kept in milliseconds, so 5 becomes 5000; 0
                // stays 0 and means no expiry.
                long validTime2 = validObject.getLong("valid_time") * 1000;
                String statId = validObject.getString("stat_id");
                String uploadPeriod = validObject.getString("upload_cycle");
                String behav = validObject.getString("behav");
                String appId = validObject.getString("appid");
                // Stat ids from 2000 upwards are not bound to an app id
                if (Integer.parseInt(statId) < 2000) {
                    validInfo = appId;
                } else {
                    validInfo = "0";
                }
                validTime = validTime2;
                if (!TextUtils.isEmpty(statId) && isValidTime(validTime)) {
                    long period = Long.valueOf(uploadPeriod).longValue();
                    // upload_cycle is in seconds, and values under 24 become a fixed 30000 ms. For
                    // example, "10" gives 30000 and "3600" gives 3600000.
                    if (period < 24) {
                        period = 30000;
                    } else {
                        period *= 1000;
                    }
                    long period2 = period;
                    if (!StatsUtil.isEmptyValue(statId)) {
                        // Arguments in order: app id (or 0 for the unbound range), stat id, behav,
                        // period in milliseconds and valid time in milliseconds.
                        AdvCtrlBean bean = new AdvCtrlBean(Integer.valueOf(validInfo).intValue(), Integer.valueOf(statId).intValue(), Integer.valueOf(behav).intValue(), period2, validTime);
                        putValidBean(map, bean);
                    }
                }
            }
        } catch (JSONException | NumberFormatException ex) {
            ex.printStackTrace();
        }
        return map;
    }

    /**
     * Keys entries as "statId,appId", so stat 2001 with app 0 becomes "2001,0", and a later entry
     * with the same key replaces the earlier one. Entries whose non-zero valid time has already
     * passed are dropped.
     */
    private static void putValidBean(Map<String, AdvCtrlBean> beans, AdvCtrlBean bean) {
        AdvCtrlBean adBean = beans.get(String.valueOf(bean.getStatId() + "," + bean.getAppId()));
        if (bean.getValidTime() != 0 && bean.getValidTime() < System.currentTimeMillis()) {
            if (StatsUtil.isDebugMode()) {
                StatsUtil.logPair("AdvCtrlInfoTask", "StatId:" + bean.getStatId() + ", expired validtime:" + bean.getValidTime() + ", AppId:" + bean.getAppId());
                return;
            }
            return;
        }
        beans.put(String.valueOf(bean.getStatId() + "," + bean.getAppId()), bean);
    }

    /**
     * A valid time of 0 means the entry does not expire; any other value must lie in the future.
     */
    private static boolean isValidTime(long validTime) {
        return validTime == 0 || validTime > System.currentTimeMillis();
    }

    /**
     * Returns at once. Each call starts its own thread, and concurrent runs share the succeeded
     * field.
     */
    @Override
    public void execute() {
        if (StatsUtil.isDebugMode()) {
            StatsUtil.logPair("AdvCtrlInfoTask", "Execute advCtrlInfoTask!");
        }
        new Thread("ctrl_adv_info_thread") {
            @Override
            public void run() {
                if (AdvCtrlInfoTask.this.listener != null) {
                    AdvCtrlInfoTask.this.listener.onStart();
                }
                Map<String, AdvCtrlBean> beans = null;
                if (AdvCtrlInfoTask.this.networkAvailable) {
                    String advCtrlInfoResult = AdvCtrlInfoTask.this.fetchCtrlInfo();
                    StatsUtil.logPair("AdvCtrlInfoTask", "advCtrlInfo:" + advCtrlInfoResult);
                    // A reply that StatsUtil.isEmptyValue judges empty counts as a failure and
                    // leaves beans null.
                    if (StatsUtil.isEmptyValue(advCtrlInfoResult)) {
                        AdvCtrlInfoTask.this.succeeded = false;
                    } else {
                        AdvCtrlInfoTask.this.succeeded = true;
                        if (StatsUtil.isDebugMode()) {
                            StatsUtil.logPair("AdvCtrlInfoTask", "httpConnectedOK  advCtrlInfo:" + advCtrlInfoResult);
                        }
                        // succeeded is already true here, so a reply that parses to no entries
                        // still reports success with an empty map.
                        beans = AdvCtrlInfoTask.parseCtrlInfo(advCtrlInfoResult);
                    }
                    if (AdvCtrlInfoTask.this.listener != null) {
                        AdvCtrlInfoTask.this.listener.onCtrlInfoResult(beans, AdvCtrlInfoTask.this.succeeded);
                    }
                    return;
                }
                if (StatsUtil.isDebugMode()) {
                    StatsUtil.logPair("AdvCtrlInfoTask", "Get ctrl info network is not ok and quit");
                }
                // The offline path reports null and false and leaves requestUrl and requestBody
                // unchanged.
                AdvCtrlInfoTask.this.succeeded = false;
                if (AdvCtrlInfoTask.this.listener != null) {
                    AdvCtrlInfoTask.this.listener.onCtrlInfoResult(null, AdvCtrlInfoTask.this.succeeded);
                }
            }
        }.start();
    }

    /**
     * The worker thread reads this field when it runs, so a listener set after execute may or may
     * not receive that run's callbacks.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
