/*
 * A BaseTask whose every run starts a new thread. If networkAvailable is set, the thread POSTs a
 * one-element JSON array with the new-control flag and version code, parses the ctrl_info answer
 * into CtrlBeans keyed by fun id, and tells the listener. The listener hears onStart first and
 * onCtrlResult last, both on that thread. onCtrlResult gets null beans and false when the flag is
 * off, the status is not 200, the body is empty or anything throws. The first run comes after the
 * given delay, and later ones every period.
 */
package com.calsatra.android.advctrl;

import android.content.Context;

import com.android.staticslio.StatisticsManager;
import com.android.staticslio.beans.CtrlBean;
import com.calsatra.android.device.StatsUtil;
import com.calsatra.android.endpoints.ServerAddress;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/** Fetches the upload control of the behave fun ids and hands it to its listener. */
public class CtrlFetcher extends BaseTask {
    public static String ctrlUrl = "http://ads.example/ctrl.php";
    public boolean networkAvailable = false;
    private Listener listener;

    public interface Listener {
        void onCtrlResult(Map<String, CtrlBean> beans, boolean postFinished);

        void onStart();
    }

    public CtrlFetcher(Context context, long delay, long period) {
        init(context, "ctrl_info_task");
        setPeriod(period);
        setNextRunTime(System.currentTimeMillis() + delay);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    private String fetch() throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(ServerAddress.url(ctrlUrl + "?ver=3&type=1")).openConnection();
        try {
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-type", "application/json");
            connection.setConnectTimeout(60000);
            connection.setReadTimeout(60000);
            JSONObject body = new JSONObject();
            body.put("isnew", StatisticsManager.isNewCtrol);
            body.put("ver_c", StatisticsManager.sVersionCode);
            OutputStream out = connection.getOutputStream();
            // The body is a JSON array holding one object, such as [{"isnew":…,"ver_c":…}],
            // written as UTF-8 bytes.
            out.write(new JSONArray().put(body).toString().getBytes("utf-8"));
            out.close();
            // Any status other than 200 returns null, which execute treats as no result, so the
            // listener gets (null, false).
            if (connection.getResponseCode() != 200) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Reads until read returns -1 or 0. The bytes are decoded as UTF-8 only after all have
            // arrived, so a multi-byte character split across two reads stays whole.
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            return bytes.toString("utf-8");
        } finally {
            connection.disconnect();
        }
    }

    /** ctrl_info entries: fun id (or stat id), upload cycle in seconds, valid time in seconds. */
    static Map<String, CtrlBean> parse(String result) throws Exception {
        Map<String, CtrlBean> map = new HashMap<String, CtrlBean>();
        JSONArray array = new JSONObject(result).getJSONArray("ctrl_info");
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            // fun_id wins and stat_id is the fallback. An item with neither gets 0 and is dropped
            // by the check below.
            int funId = item.optInt("fun_id", item.optInt("stat_id"));
            // valid_time arrives in seconds and becomes milliseconds. A value of 0 keeps the item
            // with no end. Otherwise, for example, 1700000000 becomes 1700000000000 and the item
            // is kept only while that is later than now.
            long validTime = item.optLong("valid_time") * 1000;
            if (funId > 0 && (validTime == 0 || validTime > System.currentTimeMillis())) {
                // upload_cycle is also turned from seconds into milliseconds, so 3600 becomes
                // 3600000. A later item with the same fun id replaces an earlier one in the map.
                map.put(String.valueOf(funId), new CtrlBean(funId, item.optLong("upload_cycle") * 1000, validTime));
            }
        }
        return map;
    }

    @Override
    public void execute() {
        new Thread("ctrl_info_thread") {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onStart();
                }
                Map<String, CtrlBean> beans = null;
                boolean ok = false;
                if (networkAvailable) {
                    try {
                        String result = fetch();
                        if (!StatsUtil.isEmptyValue(result)) {
                            beans = parse(result);
                            ok = true;
                        }
                    } catch (Exception e) {
                        StatsUtil.logException(e);
                    }
                }
                if (listener != null) {
                    listener.onCtrlResult(beans, ok);
                }
            }
        }.start();
    }
}
