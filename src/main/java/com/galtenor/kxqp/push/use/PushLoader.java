/*
 * Decides whether to load and start a push SDK. No jar is loaded and no SDK is initialized unless
 * enable returns true and the push type from PushConfig is one of the supported types. Subclasses
 * supply enable and loadJar. loadPushSdk loads the jar and marks the type loaded; initPushSdk then
 * starts the SDK through PushManager.
 */
package com.galtenor.kxqp.push.use;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.galtenor.kxqp.push.PushControl;
import com.galtenor.kxqp.push.PushConfig;
import com.galtenor.kxqp.push.PushManager;

/**
 * 动态下载并加载推送jar包
 */
public abstract class PushLoader {
    public static final String TAG = "PushLoader";

    public static boolean checkIsManufacturerPush(Context context, int pushId) {
        // Multi-process mode on API 11 and later makes the read pick up values written by another
        // process. Returns true only when pushId_<id> is stored as 1; a missing key reads as 0,
        // giving false.
        SharedPreferences userInfo = context.getSharedPreferences("push_config",
                Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE
                        : Context.MODE_MULTI_PROCESS);
        String key = "pushId_" + pushId;
        return userInfo.getInt(key, 0) == 1;
    }

    public static boolean needLoadPush(String pushType) {
        for (String s : PushConfig.SUPPORTED_TYPES) {
            // Matching ignores case. A null pushType equals no entry, so it returns false.
            if (s.equalsIgnoreCase(pushType)) {
                return true;
            }
        }
        return false;
    }

    abstract public void loadJar(Context context, String jarUrl, String jarFile);

    /**
     * 是否启用推送
     */
    abstract public boolean enable();

    /**
     * 连接兼容华为版本的服务
     */
    public void connectToHMSAgent(Activity context) {
        Log.d(TAG, "connectToHMSAgent: ");
        // Connects the vendor agent only when loading is enabled and the push type matches,
        // ignoring case. Failures are printed and ignored.
        if (enable() && "huawei".equalsIgnoreCase(PushConfig.getInstance().getPushType())) {
            try {
                PushManager.connectHMSAgent(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void initPushSdk(Context context) {
        Log.d(TAG, "initPushSdk: ");
        if (enable() && needLoadPush(PushConfig.getInstance().getPushType())) {
            PushControl control = PushManager.getPushControl(context);
            if (null != control) {
                // initPush runs only when a control can be obtained. The log line after it makes
                // the control look up its app id and key.
                PushManager.initPush(context);
                Log.d(control.getAppId(context), control.getAppKey(context));
            }
        }
    }

    public boolean loadPushSdk(Context context) {
        Log.d(TAG, "loadPushSdk: ");
        boolean result = false;
        if (enable()) {
            PushConfig config = PushConfig.getInstance();
            String type = config.getPushType();
            if (needLoadPush(type)) {
                Log.d(TAG, "setContext: " + context);
                String jarUrl = config.getJarUrl(type);
                String jarFile = config.getJarPath(type);
                loadJar(context, jarUrl, jarFile);
                // The control is checked only after loadJar. The type is marked loaded only when a
                // control exists, yet the method still reports success when it does not.
                if (PushManager.getPushControl(context) != null) {
                    config.setLoaded(context, config.getPushType());
                }
                result = true;
                Log.d(TAG, "loadPushSdk: success");
            } else {
                Log.d(TAG, "not need");
            }
        }
        return result;
    }
}
