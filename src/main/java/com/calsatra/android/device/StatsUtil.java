/*
 * Collects app and device attributes for statistics. buildStatsParams joins them into one
 * comma-separated string: device key, package, version code, main and sub channel, A/B test type,
 * rid, new-user version and a Base64 JSON blob. That blob is the "extra_common_nfo" JSON that
 * saveExtraInfo writes into the "adv_sp_<package>" preferences, with country codes added at build
 * time. Channel and version lookups share the cached ApplicationInfo in appInfoCache and the
 * PackageInfo cached by DeviceUtil. The logging helpers print only after setDebugMode(true).
 */
package com.calsatra.android.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.calsatra.android.info.PhoneInfoUser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.zip.GZIPOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class StatsUtil {

    private static boolean debugMode;//为true时输出日志
    private static boolean testMode = false;

    /**
     * Manifest ApplicationInfo with meta-data. The first channel or version method to run loads
     * it, and all of them share it afterwards.
     */
    private static ApplicationInfo appInfoCache;

    /**
     * Country codes are cached only once they are non-empty, so an empty answer is looked up again
     * on the next call.
     */
    private static String countryCodeCache;
    private static String localeCountryCodeCache;

    /**
     * True only on a mobile connection with a proxy host set either globally or for this context;
     * a Wi-Fi connection always gives false.
     */
    public static boolean isUsingProxy(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();

        if (netInfo != null && netInfo.getType() == ConnectivityManager.TYPE_MOBILE
                && (Proxy.getDefaultHost() != null || Proxy.getHost(context) != null)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 使用的是否是debug版本
     */
    public static boolean isDebugMode() {
        return debugMode;
    }

    public static boolean isTestMode() {
        return testMode;
    }

    public static boolean isEmptyValue(String val) {
        // Example: null, "", "  ", " null " and "0" count as empty, but " 0" does not, because the
        // "0" test uses the untrimmed value.
        return val == null || val.trim().equals("") || val.trim().equals("null") || val.equals("0");
    }

    public static String[] listToStringArray(List strings) {
        // Each element goes through String.valueOf, so a null element becomes the text "null".
        String[] stringArray = new String[strings.size()];
        for (int i = 0; i < strings.size(); i++) {
            stringArray[i] = String.valueOf(strings.get(i));
        }
        return stringArray;
    }

    public static void logDebug(String tag, String msg) {
        if (debugMode) {
            // A null tag falls back to "StatisticsManager", the tag every other helper here uses.
            tag = tag == null ? "StatisticsManager" : tag;
            Log.d(tag, msg);
        }
    }

    public static void logMessage(String msg) {
        if (debugMode) {
            logDebug("StatisticsManager", msg);
        }
    }

    public static void logPair(String key, String val) {
        if (debugMode) {
            logDebug("StatisticsManager", key + " : " + val);
        }
    }

    public static void logException(Exception e) {
        if (debugMode && e != null) {
            Log.d("StatisticsManager", Log.getStackTraceString(e));
        }
    }

    /**
     * Adds "countryCode" and "localeCountryCode" to data and returns the same object. A null data
     * is returned as null with nothing looked up. A lookup failure is printed and can leave the
     * object partly filled.
     */
    public static JSONObject addCountryCodes(Context context, JSONObject data) {
        if (data != null) {
            try {
                if(TextUtils.isEmpty(countryCodeCache)) {
                    countryCodeCache = PhoneInfoUser.INSTANCE.getCountryCode(context);
                }
                data.put("countryCode", countryCodeCache);
                if(TextUtils.isEmpty(localeCountryCodeCache)) {
                    localeCountryCodeCache = PhoneInfoUser.INSTANCE.getLocaleCountry();
                }
                data.put("localeCountryCode", localeCountryCodeCache);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    /**
     * 把key/obj写入"extra_common_nfo"中保存的JSON
     */
    public static boolean saveExtraInfo(Context context, String key, Object obj) {
        // Read-modify-write of the whole JSON: a new key is added and an existing one is
        // overwritten. If the stored text is not valid JSON, the method returns false and saves
        // nothing. commit writes synchronously, so a following buildStatsParams sees the new
        // value.
        SharedPreferences sp = context.getSharedPreferences("adv_sp_" + context.getPackageName(), Context.MODE_PRIVATE);
        String extraAdInfo = sp.getString("extra_common_nfo", new JSONObject().toString());
        try {
            logPair("old extra_common_nfo", extraAdInfo);

            JSONObject json = new JSONObject(extraAdInfo);
            json.put(key, obj);
            sp.edit().putString("extra_common_nfo", json.toString()).commit();
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void setTestMode(boolean testMode) {
        StatsUtil.testMode = testMode;
    }

    public static int boolToInt(boolean bool) {
        return bool ? 1 : 0;
    }

    /**
     * Returns the GZIP bytes as a string with one char per byte via ISO-8859-1, so
     * getBytes("ISO-8859-1") on the result gives the compressed bytes back.
     */
    public static String gzipCompress(byte[] data) throws IOException {
        OutputStream out = null;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            out = new GZIPOutputStream(byteArrayOutputStream);
            out.write(data);
            out.flush();
        } finally {
            if (out != null) {
                try {
                    // close, not flush, writes the GZIP trailer. It runs in finally before the
                    // buffer is read at the return, so the string holds a complete stream.
                    out.close();
                } catch (Exception e) {
                }
            }
        }
        return byteArrayOutputStream.toString("ISO-8859-1");
    }

    /**
     * Synchronized on the class. isNewUser is checked before any write. On every path,
     * first_run_time and db_first_run_time in the given preferences are set to the current time,
     * and the flag only shows up in the debug log.
     */
    public static synchronized void markFirstRun(Context context, SharedPreferences statsSharePrf) {
        boolean isNewUser = isNewUser(context);
        try {
            if (isNewUser) {
                    statsSharePrf.edit().putLong("first_run_time", System.currentTimeMillis()).commit();
            } else {
            	statsSharePrf.edit().putLong("first_run_time", System.currentTimeMillis()).commit();
            }
        } catch (Exception e) {
            statsSharePrf.edit().putLong("first_run_time", System.currentTimeMillis()).commit();
        }
        statsSharePrf.edit().putLong("db_first_run_time", System.currentTimeMillis()).commit();
        logPair("UtilTool", "checkIsNewUser: uploadBeanImmediate " + isNewUser);
    }

    public static boolean isValidValue(String obj, Class<?> type) {
        // Example: "0" is valid only when type is String.class. null, "", "null" and a single
        // space are never valid, while "  " (two spaces) passes.
        return obj != null && !obj.equals("null") && (!obj.equals("0") || type == String.class) && !obj.equals(" ") && obj.length() > 0;
    }

    public static void setDebugMode(boolean isDebug) {
        debugMode = isDebug;
    }

    public static boolean isNewUser(Context context) {
        // A user counts as new when the "lio_statistics.db" database file does not exist yet, so
        // this check must run before that database is first created.
        File dbFile = context.getDatabasePath("lio_statistics.db");
        if (dbFile == null) {
            Log.e("UtilTool", "checkIsNewUser: dbFile error null");
            return false;
        }
        logPair("UtilTool", "checkIsNewUser: " + dbFile.getAbsolutePath());
        if (!dbFile.exists()) {
            return true;
        } else {
            return false;
        }
    }

    private static String getAbTestType(Context context) {
        if(context != null) {
            // Multi-process mode 4. The default is "" when no A/B type was stored, and "" is also
            // returned when there is no context.
            SharedPreferences sp = context.getSharedPreferences("global_config", 4);
            String abTestType = sp.getString("abTestType", "");
            return abTestType;
        }
        return "";
    }

    public static String buildStatsParams(Context context) {
        // Fields always come in this order with a comma after each but the last, nine in all. A
        // missing value leaves an empty slot; for example, no PackageInfo leaves the version-code
        // slot empty. An exception part-way returns whatever was appended so far.
        StringBuilder params = new StringBuilder();
        try {
            params.append(DeviceUtil.getDeviceKey(context));
            params.append(",");
            params.append(context.getPackageName());
            params.append(",");
            PackageInfo pi = DeviceUtil.getPackageInfoCached(context);
            if (pi != null) {
                params.append(pi.versionCode);
            }
            params.append(",");
            params.append(getMainChannelId(context));
            params.append(",");
            params.append(getSubChannelId(context));
            params.append(",");
            params.append(getAbTestType(context));//ABTEST相关ID
            params.append(",");
            String extraCommonInfo = getExtraCommonInfo(context);
            // If the stored text isn't valid JSON, extraInfoJson stays null. rid then becomes "",
            // and the raw text is Base64-encoded without the country codes.
            JSONObject extraInfoJson = null;
            try {
                extraInfoJson = new JSONObject(extraCommonInfo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            params.append(getRidFromJson(extraInfoJson));
            params.append(",");
            params.append(getNewUserVersion(context));
            params.append(",");
            addCountryCodes(context, extraInfoJson);
            if(extraInfoJson != null) {
                // NO_WRAP keeps the Base64 text free of line breaks, so the whole parameter string
                // stays on one line. getBytes uses the platform default charset.
                params.append(Base64.encodeToString(extraInfoJson.toString().getBytes(),Base64.NO_WRAP));
            }else {
                params.append(Base64.encodeToString(extraCommonInfo.getBytes(),Base64.NO_WRAP));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return params.toString();
    }

    public static int removeHighBits(int value) {
        // Keeps the low 30 bits, e.g. 0xC0000005 becomes 5. getHighBits returns the other two
        // bits, so OR-ing the two results gives back the original value.
        return value & 0x3fffffff;
    }

    public static String getCurrentTime() {
        return formatTime(System.currentTimeMillis());
    }

    public static String formatTime(long time) {
        try {
            Date date = new Date(time);
            // A new formatter is made on each call because SimpleDateFormat instances aren't
            // thread-safe. Output is always in GMT+8 with a colon before the milliseconds, e.g.
            // time 0 gives "1970-01-01 08:00:00:000".
            SimpleDateFormat formatarr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS", Locale.US);
            formatarr.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            return formatarr.format(date);

        } catch (Exception e) {

            return null;
        }
    }

    private static String getExtraCommonInfo(Context context) {
        SharedPreferences sp = context.getSharedPreferences("adv_sp_" + context.getPackageName(), 0);
        // Returns "{}" when nothing has been saved, so parsing it yields an empty JSON object.
        String extraAdInfo = sp.getString("extra_common_nfo", new JSONObject().toString());
        return extraAdInfo;
    }

    public static long getFirstRunTime(Context context) {
        // Reads db_first_run_time from "ctrl_sp_<package>" and returns 0 if it was never written
        // there.
        SharedPreferences prf = context.getSharedPreferences("ctrl_sp_" + context.getPackageName(), Context.MODE_PRIVATE);
        return prf.getLong("db_first_run_time", 0);
    }

    public static int getMainChannelId(Context context) {
        // A stored non-zero "mainChannalId" wins. 0 counts as unset, so the manifest meta-data
        // "MainChId" is used instead; missing meta-data or a failed lookup returns 0.
        SharedPreferences sp = context.getSharedPreferences("kxqpChannal", 0);
        int mainChannelId = sp.getInt("mainChannalId", 0);
        if (mainChannelId == 0) {
            ApplicationInfo ai;
            try {
                if (appInfoCache == null) {
                    ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                    appInfoCache = ai;
                }
                // metaData is null when the manifest declares none. The resulting
                // NullPointerException is caught and the id stays 0.
                mainChannelId = appInfoCache.metaData.getInt("MainChId");
            } catch (PackageManager.NameNotFoundException | NullPointerException e) {
            }
        }
        return mainChannelId;
    }

    public static int getSubChannelId(Context context) {
        // Same lookup as getMainChannelId, using "subChannalId" in preferences and "SubChId" in
        // the manifest.
        SharedPreferences sp = context.getSharedPreferences("kxqpChannal", 0);
        int subChannelId = sp.getInt("subChannalId",
                0);
        if (subChannelId == 0) {
            ApplicationInfo ai;
            try {
                if (appInfoCache == null) {
                    ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                    appInfoCache = ai;
                }
                subChannelId = appInfoCache.metaData.getInt("SubChId");
            } catch (PackageManager.NameNotFoundException | NullPointerException e) {
            }
        }
        return subChannelId;
    }

    /**
     * Recognizes only "VersionCode", "MainChId" and "SubChId". Any other key, or a failed package
     * lookup, returns "".
     */
    public static String getAppInfoValue(Context context, String key) {
        ApplicationInfo ai;
        try {
            if (appInfoCache == null) {
                ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                appInfoCache = ai;
            }
            if(appInfoCache == null) {
                return "";
            }
        } catch (PackageManager.NameNotFoundException e1) {
            return "";
        }

        if (key.equals("VersionCode")) {
            PackageInfo packageInfo = DeviceUtil.getPackageInfoCached(context);
            if(packageInfo != null) {
                return String.valueOf(packageInfo.versionCode);
            }
        } else if (key.equals("MainChId")) {
            return String.valueOf(getMainChannelId(context));
        } else if (key.equals("SubChId")) {
            return String.valueOf(getSubChannelId(context));
        }

        return "";
    }

    public static int getHighBits(int value) {
        // Keeps only the top two bits, so the result is negative whenever bit 31 is set.
        return value & 0xc0000000;
    }

    /**
     * On success the string is "OTA,Comp,Main,Share||main,sub||". Each version is the raw
     * meta-data value, printed as "null" when its key is absent.
     */
    public static String getVersionInfoString(Context context) {
        StringBuffer sb = new StringBuffer();
        ApplicationInfo ai = null;
        try {
            if (appInfoCache == null) {
                ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                appInfoCache = ai;
            }else {
                ai = appInfoCache;
            }
        } catch (PackageManager.NameNotFoundException e) {
            sb.append("");
            sb.append("||");
            sb.append("");
            sb.append("||");
            ai = null;
        }
        if (ai != null) {
            sb.append(ai.metaData.get("OTAVersion"));
            sb.append(",");
            sb.append(ai.metaData.get("CompVersion"));
            sb.append(",");
            sb.append(ai.metaData.get("MainVersion"));
            sb.append(",");
            sb.append(ai.metaData.get("ShareVersion"));
            sb.append("||");
            sb.append(getMainChannelId(context));
            sb.append(",");
            sb.append(getSubChannelId(context));
            sb.append("||");
        } else {
            sb.append("");
            sb.append("||");
            sb.append("");
            sb.append("||");
        }
        return sb.toString();
    }

    public static String getChannelInfo(Context context) {
        // The main and sub channel ids, as in getVersionInfoString.
        return getMainChannelId(context) + "," + getSubChannelId(context);
    }

    /*
    * 得到SIM的运营商类型
    * */
    public static int getSimCarrierType(Context context) {
        TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String imsi = telManager.getSimOperator();// 获取SIM卡的运营商代码
        if (imsi != null) {
            if (imsi.startsWith("46000") || imsi.startsWith("46002"))
            {// 中国移动
                return 0;
            } else if (imsi.startsWith("46001")) // 中国联通
            {
                return 1;
            } else if (imsi.startsWith("46003")) // 中国电信
            {
                return 2;
            }
        }
        return -1;
    }

    /**
     * Prefers a non-zero "new_user_version" int stored in "hello", the file PrefStore uses.
     * Otherwise it returns the current version code, or "" when package info is unavailable.
     */
    private static String getNewUserVersion(Context context) {
        SharedPreferences prf = context.getSharedPreferences("hello", 4);
        int newUserVersion = prf.getInt("new_user_version", 0);
        String version = "";
        if(newUserVersion != 0) {
            version = String.valueOf(newUserVersion);
        }
        if(TextUtils.isEmpty(version)) {
            PackageInfo packageInfo = DeviceUtil.getPackageInfoCached(context);
            if(packageInfo != null) {
                version = String.valueOf(packageInfo.versionCode);
            }
        }
        return version;
    }

    public static String getProxyHost(Context context) {
        return Proxy.getHost(context);
    }

    public static int getProxyPort(Context context) {
        return Proxy.getPort(context);
    }

    /**
     * Returns "" when the JSON is null or has no "rid". A non-string rid comes back in its string
     * form.
     */
    private static String getRidFromJson(JSONObject json) {
        if (json != null) {
            try {
                String rid = json.getString("rid");
                return rid;
            } catch (JSONException e) {
                return "";
            }
        }
        return "";
    }

    /**
     * On failure returns the text "null" rather than a null reference, as getSdkVersion does.
     */
    public static String getAndroidVersion() {
        try {
            return Build.VERSION.RELEASE;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "null";
    }

    public static String getSdkVersion() {
        try {
            return Integer.toString(Build.VERSION.SDK_INT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "null";
    }

    /**
     * 生成每次请求使用的ID
     */
    public static String generateRequestId() {
        // Decimal form of System.nanoTime made non-negative. Two calls normally differ, but
        // nothing checks for uniqueness.
        return Math.abs(System.nanoTime()) + "";
    }
}
