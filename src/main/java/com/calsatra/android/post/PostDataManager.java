/*
 * Picks a report URL for each bean from static URL fields and posts the bean's data as one JSON
 * body through a shared OkHttp client. It then sets the bean's state from the server's code. The
 * update methods fill or rewrite the URL fields by swapping only the host. postData blocks on the
 * network call, so callers run it off the main thread.
 */
package com.calsatra.android.post;

import android.text.TextUtils;

import com.android.staticslio.StatisticsManager;
import com.android.staticslio.beans.BaseBean;
import com.calsatra.android.config.ProductConfig;
import com.calsatra.android.device.StatsUtil;
import com.calsatra.android.endpoints.ServerAddress;

import org.json.JSONObject;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Posts statistics beans to the report URLs and leaves the outcome in the bean's state: 3 posted,
 * 4 when the answer cannot be read, 2 otherwise.
 */
public class PostDataManager {
    /**
     * An empty URL field counts as unset, and urlFor skips it. In debug mode, a set basicDebugUrl
     * takes every bean.
     */
    public static String basicDebugUrl = "";
    public static String logUploadUrl = "";
    public static String basicDataUrl = "";
    public static String dataUrl = "";
    public static String dataNewUrl = "";
    public static String behaveUrl = "";
    public static String behaveNewUrl = "";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Every post goes through this one client, so each request passes ServerAddress.interceptor.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .addInterceptor(ServerAddress.interceptor).build();

    /** The first URL set: basic info, then behave records, then adv data fall back on the behave URLs. */
    private static String urlFor(BaseBean bean) {
        if (StatisticsManager.sDebugMode && !TextUtils.isEmpty(basicDebugUrl)) {
            return basicDebugUrl;
        }
        String[] urls;
        // The basic id is checked before the below-1000 rule. For example, fun id 5000 with only
        // behaveUrl set falls through dataNewUrl, dataUrl and behaveNewUrl to behaveUrl.
        if (bean.getmFunId() == StatisticsManager.BASIC_FUN_ID) {
            urls = new String[]{basicDataUrl, behaveNewUrl, behaveUrl};
        } else if (bean.getmFunId() < 1000) {
            urls = new String[]{behaveNewUrl, behaveUrl};
        } else {
            urls = new String[]{dataNewUrl, dataUrl, behaveNewUrl, behaveUrl};
        }
        for (String url : urls) {
            if (!TextUtils.isEmpty(url)) {
                return url;
            }
        }
        // No URL is set for this kind of bean, so postData marks it failed without sending a
        // request.
        return null;
    }

    public void postData(BaseBean bean) {
        String url = urlFor(bean);
        if (url == null || bean.getmData() == null) {
            bean.setmState(BaseBean.STATE_POSTFAILED);
            return;
        }
        try {
            JSONObject body = new JSONObject();
            body.put("fun_id", bean.getmFunId());
            body.put("product_id", ProductConfig.productId);
            body.put("channel", StatisticsManager.sChannel);
            body.put("ver_c", StatisticsManager.sVersionCode);
            body.put("data", bean.getmData());
            Request request = new Request.Builder().url(ServerAddress.url(url))
                    .post(RequestBody.create(body.toString(), JSON)).build();
            // Only reading the answer is caught as a decode error here. An IOException from
            // execute reaches the outer catch as a plain failure.
            try (Response response = CLIENT.newCall(request).execute()) {
                if (!response.isSuccessful() || response.body() == null) {
                    bean.setmState(BaseBean.STATE_POSTFAILED);
                    return;
                }
                JSONObject answer = new JSONObject(response.body().string());
                // A missing code reads as 0, so only an explicit 1 counts as posted.
                bean.setmState(answer.optInt("code") == 1 ? BaseBean.STATE_POSTED : BaseBean.STATE_POSTFAILED);
            } catch (org.json.JSONException e) {
                bean.setmState(BaseBean.STATE_POST_ERROR_DECODE);
            }
        } catch (Exception e) {
            StatsUtil.logException(e);
            bean.setmState(BaseBean.STATE_POSTFAILED);
        }
    }

    private static String withHost(String url, String domain) {
        HttpUrl parsed = HttpUrl.parse(url == null ? "" : url);
        // Keeps the scheme, port, path and query and replaces only the host. A null or unparseable
        // URL is returned as it is.
        return parsed == null ? url : parsed.newBuilder().host(domain).build().toString();
    }

    public static String updateBasicPostDataUrl(String domain) {
        // This rewrites basicDataUrl. The methods below rewrite behaveNewUrl, dataUrl, behaveUrl
        // and dataNewUrl in that order, each storing and returning the new URL.
        return basicDataUrl = withHost(basicDataUrl, domain);
    }

    public static String updateBasicPostDataNewUrl(String domain) {
        return behaveNewUrl = withHost(behaveNewUrl, domain);
    }

    public static String updatePostDataUrl(String domain) {
        return dataUrl = withHost(dataUrl, domain);
    }

    public static String updatePostAdvUrl(String domain) {
        return behaveUrl = withHost(behaveUrl, domain);
    }

    public static String updatePostAdvUrlNew(String domain) {
        return dataNewUrl = withHost(dataNewUrl, domain);
    }
}
