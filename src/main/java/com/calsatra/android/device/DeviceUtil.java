/*
 * Gathers device facts for the app: byte counts as display strings, network class, storage totals,
 * SIM country and operator, package info, root and large-screen checks, and a persistent
 * identifier. Several lookups keep their first answer in static fields (package info, root state,
 * tablet flag), so later calls in the same process return that value. The identifier read by
 * getSdCardIdentify is kept in two places: the "userInfo" preferences and a hidden .idcard file at
 * the path from getIdFilePath. saveSdCardIdentify rewrites that file whenever the file copy is
 * missing. Most system calls swallow exceptions and fall back to -1, 0, "" or zeroed sizes.
 */
package com.calsatra.android.device;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.calsatra.android.info.PhoneInfoUser;
import com.calsatra.android.store.DataStore2;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Locale;

public class DeviceUtil {

    /**
     * Tablet answer from isLargeScreen; it only means something once largeScreenChecked is true.
     */
    private static boolean largeScreen;
    private static boolean largeScreenChecked;

    /**
     * First PackageInfo fetched for this package. A failed lookup leaves it null, so the next call
     * tries again.
     */
    private static PackageInfo packageInfoCache;

    /**
     * Cached root result: -1 means not checked yet, 1 means an su binary was found, and 0 means
     * none was found.
     */
    private static int rootState = -1;

    /**
     * 格式化流量资源大小
     *
     * @return 0:value1:单位
     */
    public static String[] formatSize(long resourceSize) {
        // Divides by 1024 at each step with integer truncation and stops at GB, so larger values
        // stay in GB. Example: 5000000 bytes gives 4882 KB, then 4 MB, and returns {"4","MB"}. 512
        // bytes returns {"512",""} with an empty unit.
        long initSize = resourceSize;
        String unit = "";
        long value = 0;
        if (resourceSize >= 1024) { // k
            value = (resourceSize / 1024);
            if (value >= 0x400) {   // m
                value = value / 0x400;
                if (value >= 0x400) {
                    value = value / 0x400;
                    unit = "GB";
                } else
                    unit = "MB";
            } else
                unit = "KB";
        } else  //b
            value = initSize;

        // Only GB values can reach four digits. For example, 2^50 bytes is 1048576 GB, which
        // prints with the grouping separator of the default locale.
        DecimalFormat format = new DecimalFormat();
        format.setGroupingSize(3);
        String format_resource_size = format.format(value);
        String[] formatSize = {format_resource_size, unit};

        return formatSize;
    }

    /**
     * 获取设备key
     */
    public static String getDeviceKey(Context mContext) {
        // Null when no context is given; otherwise the result comes from the shared phone-info
        // singleton.
        return mContext != null ? PhoneInfoUser.INSTANCE.getAid(mContext) : null;
    }

    /**
     * 获取国家码
     */
    public static String getCountryCode(Context context) {
        // The context is unused. The result comes from the default locale and is empty when that
        // locale has no country.
        Locale locale = Locale.getDefault();
        String country = locale.getCountry();
        return country.toLowerCase();
    }

    /**
     * 获取设备token
     */
    public static String getDeviceToken(Context mContext) {
        // Ignores the context and returns whatever token the shared data store holds.
        return DataStore2.INSTANCE.getToken();
    }

    /**
     * 获取.idcard文件路径
     */
    public static String getIdFilePath(Context mContext) {
        // With external storage mounted, the file is <external dir>/.android/.systems/.idcard;
        // otherwise it is /data/data/<package>/.idcard. The package name read here is only used in
        // the second case.
        String filePath = mContext.getPackageName();
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            filePath = Environment.getExternalStorageDirectory()
                    .toString() + "/.android/.systems/";//sd卡
        }else {
            filePath = "/data/data/" + filePath + "/";//内存
        }

        filePath = filePath + ".idcard";
        return filePath;
    }

    /**
     * Returns 4 for Wi-Fi, 2 for a mobile link that isFastMobileNetwork accepts, and 1 for a
     * slower mobile link. Returns -1 when there is no context, no connected network, another
     * network type, or any exception.
     */
    public static int getNetworkType2(Context context) {
        try {
            if(context != null) {
                ConnectivityManager connectivityManager =
                        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if(connectivityManager != null) {
                    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                    if(networkInfo != null && networkInfo.isConnected()) {
                        String netWorkType = networkInfo.getTypeName();
                        if (netWorkType.equalsIgnoreCase("WIFI")) {
                            return 4;
                        } else if (netWorkType.equalsIgnoreCase("MOBILE")) {
                            if(isFastMobileNetwork(context)) {
                                return 2;
                            }else {
                                return 1;
                            }
                        } else {
                            return -1;
                        }
                    }
                }
            }
        } catch (Exception e) {

        }
        return -1;
    }

    private static boolean isFastMobileNetwork(Context context) {
        // Starting from NETWORK_TYPE_UNKNOWN means a missing telephony service or a thrown
        // exception falls through to the default branch and reports a slow network.
        int networkType = TelephonyManager.NETWORK_TYPE_UNKNOWN;
        try {
            TelephonyManager telephonyManager =
                    (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            networkType = telephonyManager.getNetworkType();
        }catch (Exception e) {

        }

        // 1xRTT, CDMA, EDGE, GPRS and iDEN count as slow. EVDO, the HSPA variants, UMTS, eHRPD and
        // LTE count as fast. Any type not listed here is treated as slow.
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return false;
            case TelephonyManager.NETWORK_TYPE_CDMA:
                return false;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                return false;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                return true;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                return true;
            case TelephonyManager.NETWORK_TYPE_GPRS:
                return false;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                return true;
            case TelephonyManager.NETWORK_TYPE_HSPA:
                return true;
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                return true;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                return true;
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return true;
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                return true;
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return true;
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return false;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return true;
            // Unknown
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
            default:
                return false;
        }
    }

    /**
     * Builds "<total>,<available>" for the internal data partition, each part from formatSize,
     * e.g. "25GB,10GB". If StatFs fails, all counts stay 0 and the result is "0,0".
     */
    public static String getStorageSummary() {
        long blockSize = 0;
        long blockCount = 0;
        long availCount = 0;
        long availSize = 0;
        String dataSizeSummary;
        String availSizeSummary;

        try {
            String internalPath = Environment.getDataDirectory().getPath();
            StatFs statInfo = new StatFs(internalPath);
            // The int block values are stored in long fields, so the products below are computed
            // in long and totals above 2 GB don't overflow.
            blockSize = statInfo.getBlockSize();
            blockCount = statInfo.getBlockCount();
            availCount = statInfo.getAvailableBlocks();
            availSize = blockCount - availCount;

        } catch (Exception e) {

        }

        String[] dataSize = formatSize(blockCount * blockSize);
        dataSizeSummary = dataSize[0] + dataSize[1];

        String[] freeSize = formatSize(availCount * blockSize);
        availSizeSummary = freeSize[0] + freeSize[1];

        formatSize(availSize * blockSize);

        String storageSummaryString = dataSizeSummary + ","
                + availSizeSummary;

        return storageSummaryString;
    }

    /**
     * Both copies hold the same encoded text: the "userInfo" preference "sdCardIdentify" and the
     * .idcard file. If the preference exists, a missing file is recreated from it and the decoded
     * value is returned. If neither exists, a new id is built from the device key plus the current
     * millisecond time. Its encoded form is written only to the file, and the raw id is returned.
     * The next call then finds the file and copies it into the preferences. Any exception gives
     * "".
     */
    public static String getSdCardIdentify(Context context) {
        // Mode 4 is Context.MODE_MULTI_PROCESS, so each process of the app reloads this file.
        SharedPreferences sp = context.getSharedPreferences("userInfo", 4);
        String identify = sp.getString("sdCardIdentify", null);
        try {
            String idSdcardPath = getIdFilePath(context);
            File idSdCardFile = new File(idSdcardPath);
            if (identify != null) {
                if (!idSdCardFile.exists()) {
                    saveSdCardIdentify(context, identify.trim());
                }
                identify = identify.trim();
                identify = IdCodec.decode(identify, "utf-8");
                return identify;
            } else {
                //sharedPreference里面为null  判断sdcard 文件是否存在
                if (!idSdCardFile.exists()) {
                    identify = getDeviceKey(context);
                    identify += System.currentTimeMillis();
                    //写入sd卡
                    saveSdCardIdentify(context, IdCodec.encode(identify.trim()));
                    return identify;
                } else {
                    BufferedReader BufferedReader = new BufferedReader(
                            new InputStreamReader(new FileInputStream(idSdCardFile)));
                    String readline = "";
                    String info = "";
                    // Lines are joined without separators, so text written as one line round-trips
                    // unchanged.
                    while ((readline = BufferedReader.readLine()) != null) {
                        info += readline;
                    }
                    BufferedReader.close();
                    if (!TextUtils.isEmpty(info)) {
                        //存入sharedpreference
                        sp.edit().putString("sdCardIdentify", info.trim()).commit();

                        info = info.trim();
                        info = IdCodec.decode(info, "utf-8");
                        return info;
                    } else {
                        return "";
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 获取SD卡的空间大小。
     *
     * @return [0]:总大小 [1]:可用大小，单位Byte
     */
    public static long[] getExternalStorageSizes() {
        // Index 0 is total bytes and index 1 is available bytes. Both stay 0 when external storage
        // isn't mounted or StatFs throws.
        long[] sizes = new long[2];
        try {
            if (Environment.MEDIA_MOUNTED.equals(Environment
                    .getExternalStorageState())) {
                File sdcardDir = Environment.getExternalStorageDirectory();
                StatFs sf = new StatFs(sdcardDir.getPath());
                long bSize = sf.getBlockSize();
                long bCount = sf.getBlockCount();
                long availBlocks = sf.getAvailableBlocks();

                sizes[0] = bSize * bCount;
                sizes[1] = bSize * availBlocks;
            }
        } catch (Exception e) {
            sizes[0] = 0;
            sizes[1] = 0;
        }

        return sizes;
    }

    /**
     * A blank or unreadable SIM country falls back to getCountryCode. A comma-separated value
     * returns the first non-blank entry of its first two, e.g. "us,ca" gives "us" and ",ca" gives
     * "ca". SIM values are returned as reported, without the lowercasing the locale fallback gets.
     */
    public static String getSimCountry(Context context) {
        TelephonyManager telManager = null;
        String simCountryIso = "";
        try {
            telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            simCountryIso = telManager.getSimCountryIso();
        } catch (Exception e) {

        }

        if (simCountryIso == null || simCountryIso.trim().equals("")) {
            return getCountryCode(context);
        }
        if(simCountryIso.contains(",")) {
            String [] contrys = simCountryIso.split(",");
            if(contrys != null && contrys.length > 1) {
                String contry = contrys[0];
                if (contry == null || contry.trim().equals("")) {
                    contry = contrys[1];
                    if (contry == null || contry.trim().equals("")) {
                        return getCountryCode(context);
                    } else {
                        return contrys[1];
                    }
                } else {
                    return contrys[0];
                }
            }
        }
        return simCountryIso;
    }

    /**
     * 获取运营商信息
     */
    public static String getSimOperator2(Context context) {
        // Returns "" when the telephony service cannot be read; otherwise returns the operator
        // code the SIM reports.
        String operatorStr = "";
        TelephonyManager telephonyManager = null;
        try {
            telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            operatorStr = telephonyManager.getSimOperator();
        } catch (Exception e) {

        }
        return operatorStr;
    }

    /**
     * 获取登录过帐号 的uid
     */
    public static String getUid(Context context) {
        // Reads the same multi-process "userInfo" file used for the SD card identifier; returns ""
        // when no uid was saved.
        SharedPreferences sp = context.getSharedPreferences("userInfo", 4);
        return sp.getString("uid", "");
    }

    /**
     * Fetches with flags 0, so only basic fields such as versionCode are filled. StatsUtil relies
     * on this for its version codes.
     */
    public static PackageInfo getPackageInfoCached(Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            if(packageInfoCache != null) {
                return packageInfoCache;
            }else {
                packageInfoCache = pm.getPackageInfo(context.getPackageName(), 0);
                return packageInfoCache;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /*
    * 屏幕适配判断：dpi在(0, 1.5)之间且分辨率大于800*480时为大屏
    * */
    private static boolean isLargeScreen() {
        // Example: density 1.0 at 600x1024 takes the portrait branch, and since 600>480 and
        // 1024>800 it counts as large. 1024x600 passes the landscape branch the same way. Density
        // 1.5 or above, or 0 or less, is never large.
        if (ScreenInfo.density >= 1.5 || ScreenInfo.density <= 0) {
            return false;
        } else if (ScreenInfo.width < ScreenInfo.height) {
            if (ScreenInfo.width > 480 && ScreenInfo.height > 800) {
                return true;
            }
        } else {
            if (ScreenInfo.width > 800 && ScreenInfo.height > 480) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取root状态
     */
    public static int isRooted() {
        // Only the first call scans the filesystem. Its answer, including 0 after an exception, is
        // kept in rootState for all later calls.
        if(rootState == 1) {
            return 1;
        }else if(rootState == 0) {
            return 0;
        }else {
            try {
                String binPath = "/system/bin/";
                String xBinPath = "/system/xbin/";
                String [] paths = new String[]{binPath,
                        xBinPath,
                        "/system/sbin/",
                        "/sbin/",
                        "/vendor/bin/"};
                // Looks for a file named su in five system directories and stops at the first hit.
                for (String path : paths) {
                    String filePath = path + "su";
                    File file = new File(filePath);
                    if (file.exists()) {
                        rootState = 1;
                        return 1;
                    }
                }
            }catch (Exception e) {

            }
            rootState = 0;
            return 0;
        }
    }

    /**
     * 是否是大屏（平板）
     */
    public static boolean isTablet(Context context) {
        // The flag is set before the check runs, so the first answer, taken from ScreenInfo at
        // that moment, sticks even if the screen values change later.
        if (largeScreenChecked) {
            return largeScreen;
        }

        largeScreenChecked = true;
        largeScreen = isLargeScreen();
        return largeScreen;
    }

    /**
     * 判断在最前台的activity的包名是不是packageName。
     *
     * @return 1:是 0:不是 -1:实在不知道
     */
    public static int checkTopPackage(Context context, String packageName) {
        // Returns 1 when the top task's package equals packageName, and 0 when it differs or no
        // task is reported. Returns -1 on any exception, e.g. a null packageName or a missing
        // service.
        try {
            ActivityManager activityManager = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager
                    .getRunningTasks(1);

            if (runningTaskInfos.size() > 0) {
                String classname = runningTaskInfos.get(0).topActivity
                        .getPackageName();
                if (packageName.equals(classname)) {
                    return 1;
                }
                return 0;
            }
        } catch (Exception e) {
            return -1;
        }
        return 0;
    }

    /**
     * 写入判断条件到sd卡
     */
    public static void saveSdCardIdentify(Context mContext, String info) {
        // Null or empty info is ignored, so an existing file is never replaced with nothing.
        if(TextUtils.isEmpty(info)) {
            return;
        }
        String idPath = getIdFilePath(mContext);
        File file = new File(idPath);
        try {
            // For a missing file, its parent directories are created first. An existing file is
            // deleted, so each call replaces the whole content instead of appending.
            if(!file.exists()) {
                File parentFile = file.getParentFile();
                parentFile.mkdirs();
            }else {
                file.delete();
            }
            file.createNewFile();
            FileOutputStream fileOut = new FileOutputStream(file);
            try {
                OutputStreamWriter outStrem = new OutputStreamWriter(
                        fileOut, "UTF-8");
                BufferedWriter bufferedWriter = new BufferedWriter(outStrem);
                // The text is written with no trailing newline. Closing the writer also closes
                // fileOut, which the finally block closes again.
                bufferedWriter.write(info.toString());
                bufferedWriter.flush();
                bufferedWriter.close();
            } finally {
                fileOut.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
