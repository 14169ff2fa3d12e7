/*
 * Base class for each push channel. Subclasses supply the register, unregister, alias and topic
 * calls. Shared code reads channel credentials from the manifest meta-data and forwards push
 * events into the host app. Each credential key is looked up in the manifest until a non-empty
 * value is found, then kept in the info map. init registers only while mRegisteredFlag is false,
 * and setHasRegistered sets it. Push info, arrived messages and push messages are each sent as an
 * explicit intent to one service class in the app's own package, with the action name prefixed by
 * that package name.
 */
package com.galtenor.kxqp.push;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.push.bean.PushBean;

import java.util.HashMap;
import java.util.Map;

public abstract class PushControl {
    private static final String TAG = "PushControl";

    /**
     * Meta-data key prefixes. getAppId and getAppKey append an underscore and the suffix from
     * PushConfig, then lowercase the whole key.
     */
    static String KEY_APP_ID = "push_appid";
    static String KEY_APP_KEY = "push_appkey";

    /**
     * Cache of meta-data values, keyed by the full lowercased key. Only non-empty values are
     * stored, so a missing value is read from the package manager again on every call.
     */
    final Map<String,String> info = new HashMap<>();
    //注册标记
    protected boolean mRegisteredFlag;

    /**
     * Before Android O, returns the device id, or null if there is no TelephonyManager. On O and
     * later, returns the IMEI, falling back to the MEID when that is null or empty. Any exception,
     * such as a denied permission or a null manager on the O path, is printed, and the method
     * returns what was assigned so far, usually the empty string.
     */
    @SuppressLint("MissingPermission")
    public static String getIMEI(Context context) {
        String imei1 = "";
        try {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                imei1 = tm == null ? null : tm.getDeviceId();
            } else {
                imei1 = tm.getImei();
                if (imei1 == null || imei1.length() == 0){
                    imei1 = tm.getMeid();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imei1;
    }

    public String getAppId(Context context) {
        // For a suffix of XM the key becomes push_appid_xm.
        String key_app_id = String.format("%s_%s", KEY_APP_ID,
                PushConfig.getKeySuffix()).toLowerCase();
        String ret = null;
        try {
            if (!info.containsKey(key_app_id)) {
                Log.d(TAG, "getAppId: " + key_app_id);
                // Reads from the application's manifest meta-data. If the app declares no
                // meta-data, the null bundle throws; the exception is logged and null is returned.
                String temp = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                        PackageManager.GET_META_DATA).metaData.getString(key_app_id);
                // Strips a leading literal value= so an entry written as value=123 yields 123.
                // Later occurrences are left intact.
                ret = temp == null ? null : temp.replaceAll("^value=","");
                if (!TextUtils.isEmpty(ret)) {
                    info.put(key_app_id,ret);
                }
            } else {
                ret = info.get(key_app_id);
            }
        } catch (Exception e) {
            Log.e(TAG, "getAppId: " + e);
        }
        return ret;
    }

    public String getAppKey(Context context) {
        // Same lookup as getAppId but with the push_appkey prefix, sharing the same cache map.
        String key_app_key = String.format("%s_%s", KEY_APP_KEY,
                PushConfig.getKeySuffix()).toLowerCase();
        String ret = null;
        try {
            if (!info.containsKey(key_app_key)) {
                Log.d(TAG, "getAppKey: " + key_app_key);
                String temp = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                        PackageManager.GET_META_DATA).metaData.getString(key_app_key);
                ret = temp == null ? null : temp.replaceAll("^value=","");
                if (!TextUtils.isEmpty(ret)) {
                    info.put(key_app_key,ret);
                }
            } else {
                ret = info.get(key_app_key);
            }
        } catch (Exception e) {
            Log.e(TAG, "getAppId: " + e);
        }
        return ret;
    }

    public void init(Context context) {
        // Skips registration once setHasRegistered has run. This class never clears the flag, so a
        // later init on the same instance does nothing.
        if(!mRegisteredFlag) registerPush(context);
    }

    public abstract void registerPush(Context context);

    public abstract void unRegisterPush(Context context);

    public abstract void setAlias(Context context, String deviceId);

    /**
     * 把推送信息交给app的服务上报
     *
     * @param pushInfo 推送消息
     */
    public void reportPushInfo(Context context, PushBean pushInfo) {
        Log.d(TAG, "reportPushInfo: ");
        if (context == null) {
            return;
        }
        if (pushInfo == null) {
            return;
        }
        // The action is derived from the package name, for example com.app.action.report_push_info
        // for package com.app. The explicit component pins delivery to that app's service.
        String packageName = context.getPackageName();
        Intent intent = new Intent(packageName + ".action.report_push_info");
        intent.setComponent(new ComponentName(packageName, "com.galtenor.kxqp.SmtServService"));
        intent.setPackage(packageName);
        // putExtra only accepts PushBean because it is Parcelable or Serializable.
        intent.putExtra("pushInfo", pushInfo);
        try {
            // startService can throw, for example when a background start is refused on newer
            // Android versions. The exception is printed and the report is dropped.
            context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 把推送到达的消息交给app的服务解析
     *
     * @param context     context
     * @param messageJson 消息体
     */
    public void resolveMessageArrived(Context context, String messageJson) {
        Log.d(TAG, "resolveMessageArrived: ");
        if (context == null) {
            return;
        }
        // Null or empty message bodies are dropped before any intent is built.
        if (TextUtils.isEmpty(messageJson)) {
            return;
        }
        String packageName = context.getPackageName();
        Intent intent = new Intent(packageName + ".action.push_message_arrived");
        intent.setComponent(new ComponentName(packageName, "com.galtenor.kxqp.SmtServService"));
        intent.setPackage(packageName);
        intent.putExtra("messageJson", messageJson);
        try {
            context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 把推送消息交给app的服务解析
     *
     * @param activity    context
     * @param messageJson 消息体
     */
    public void resolvePushMessage(Context activity, String messageJson) {
        Log.d(TAG, "resolvePushMessage: ");
        if (activity == null) {
            return;
        }
        // Unlike resolveMessageArrived, a null or empty messageJson is still forwarded; only a
        // null context stops the call.
        String packageName = activity.getPackageName();
        Intent intent = new Intent(packageName + ".action.resolve_push_message");
        intent.setComponent(new ComponentName(packageName, "com.galtenor.kxqp.SmtServService"));
        intent.setPackage(packageName);
        intent.putExtra("messageJson", messageJson);
        try {
            activity.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setHasRegistered() {
        // Marks this instance as registered so init stops calling registerPush.
        mRegisteredFlag = true;
    }

    public abstract void setTopic(Context context, String topicId);

    /**
     * Opens the information center screen with the title and content. The bundle tags the source
     * as pushJar and records whether the app is in the foreground.
     */
    public void startInformationCenter(Context activity, String title, String content) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(activity.getPackageName(),
                "com.galtenor.kxqp.ui.InformationCenterActivity"));
        Bundle bundle = new Bundle();
        bundle.putString("from", "pushJar");
        bundle.putString("title", title);
        bundle.putString("content", content);
        bundle.putBoolean("foreground", PushConfig.isForeground(activity));
        intent.putExtras(bundle);
        // NEW_TASK lets the start succeed when the context is not an Activity, such as a service
        // or receiver context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
