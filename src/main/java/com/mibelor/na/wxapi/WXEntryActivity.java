/*
 * Receives intents through WxApi and stays open only while one is being handled. onCreate builds
 * the WxApi once and passes the launching intent to handleIntent, and onNewIntent does the same
 * for later intents, with this activity as the event handler for both. The activity finishes when
 * an intent is not handled, when handling throws, or when a mini-program launch response arrives.
 */
package com.mibelor.na.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.calsatra.android.wxapi.WxApi;
import com.calsatra.android.wxapi.WxApiFactory;
import com.calsatra.android.wxapi.WxEventHandler;
import com.calsatra.android.wxbase.WxRequest;
import com.calsatra.android.wxbase.WxResponse;
import com.calsatra.android.wxmodel.MiniProgramLaunchResponse;

public class WXEntryActivity extends FragmentActivity implements WxEventHandler {
    private static final String TAG = "WXEntryActivity";

    private WxApi mIWXAPI;

    private void initWXApi() {
        mIWXAPI = WxApiFactory.createApi(this, getAppId(), true);
        // Registration is skipped when the app is not installed, but the intent is still handed to
        // handleIntent below.
        if (mIWXAPI.isAppInstalled()) {
            mIWXAPI.registerApp(getAppId());
        }

        Intent intent = getIntent();
        try {
            boolean res = mIWXAPI.handleIntent(intent, this);
            if (!res) {
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "handle intent fail：" + e.getMessage());
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mIWXAPI == null) {
            initWXApi();
            Log.d(TAG, "wxApi init");
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d(TAG, "onNewIntent");
        // setIntent makes getIntent return the newest intent rather than the one that first
        // started the activity.
        setIntent(intent);
        if (mIWXAPI != null && !mIWXAPI.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(WxRequest baseReq) {
        Log.d(TAG, "onReq");
    }

    @Override
    public void onResp(WxResponse baseResp) {
        // Responses of any other type only log and leave the activity open.
        Log.d(TAG, "onResp");
        // 19 is the response type of a mini-program launch
        if (baseResp.getType() == 19) {
            String str = ((MiniProgramLaunchResponse) baseResp).extraMessage;
            Log.d(TAG, "wx_miniprogram response:" + str);
            finish();
        }
    }

    protected String getAppId() {
        return "YOUR_WECHAT_APP_ID";
    }
}
