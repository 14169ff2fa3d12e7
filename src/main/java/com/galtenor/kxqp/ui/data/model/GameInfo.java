/*
 * Holds one game's catalogue and local download state. Gson reads it from JSON, it travels between
 * Android components as a Parcelable, and it is stored in a local table keyed by package name
 * through the nested DbInfo. Most status checks look at local files: canInstalled and
 * isUpdateCanInstalled need downState 6 plus the APK at x.a's path, then defer to obbFileExist or
 * obbUpdateFileExist, which look for an OBB file only when its version is above zero.
 * parseInfoFromDb reads a stored record and then calls setInstalled, which replaces versionCode
 * with the installed version or 0. writeToParcel and the Parcel constructor must list fields in
 * the same order.
 */
package com.galtenor.kxqp.ui.data.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;

import com.galtenor.kxqp.support.b.a_4;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.calsatra.android.k3.g0;
import com.calsatra.android.k3.s;
import com.calsatra.android.k3.x;
import com.calsatra.android.l2.a;
import com.calsatra.android.l2.b;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GameInfo implements Parcelable {
    private static final String TAG = "GameInfo";
    public String name;
    public String desc;
    /**
     * The JSON keys pkg, ver and version map onto these three fields, so the JSON that update
     * stores and parseObjFromInfo reads uses the short names.
     */
    @SerializedName("pkg")
    public String packageName;
    @SerializedName("ver")
    public long versionCode;
    @SerializedName("version")
    public String versionName;
    public int gms;
    public long updateVersionCode;
    /**
     * 基准apk的md5
     */
    public String baseApkMd5 = "";
    public String icon;
    public String icon_native;
    public long size;
    /**
     * 主obb包版本号
     */
    public long mainObbVer;
    /**
     * 补丁包版本号
     */
    public long patchObbVer;
    /**
     * 主obb 包更新版本号
     */
    public long updateMainObbVer;
    /**
     * obb补丁包更新版本号
     */
    public long updatePatchObbVer;
    /**
     * Marked transient, yet writeToParcel and the Parcel constructor still carry it.
     */
    public transient String sign;


    /**
     * 本地下载状态
     **/
    private transient int downState;
    private int buttonStatus;
    private String buttonText;
    private float star;
    public int canSpeed = 1;
    public int visibility = View.GONE;
    public Areas areas;
    public List<String> black;
    @SerializedName("title")
    public List<BigWord> bigWords;
    public float startCount = 0;

    /**
     * isDownloadObb passes this to g0.c, but only while downState is 1 or 2.
     */
    public String downPath;
    /**
     * Neither this nor speed is parceled, so both start empty on an instance rebuilt from a
     * Parcel; updateAttr copies speed but not downloadUrl.
     */
    public transient String downloadUrl;
    public transient long speed;

    /**
     * 游戏是否已经安装
     */
    private transient boolean installed;
    /**
     * Numerator of getProgress. It is not parceled and updateAttr leaves it alone, so a refreshed
     * object keeps its own progress.
     */
    private transient long currentPosition = 0L;

    /**
     * 表示当前游戏是否已经存在于数据库中。
     */
    public transient boolean existIndb = false;

    public transient int online;
    public transient boolean free;

    /**
     * 游戏的下载方式
     */
    public static final int DOWN_TYPE_NOT_INSTALLED = 0;//未安装的游戏
    public static final int DOWN_TYPE_CAN_DOWNLOAD = 1;//可下载的游戏
    public static final int DOWN_TYPE_GOTO_GT = 2;//跳转gt下载的游戏
    public static final int DOWN_TYPE_GOTO_ASSISTANT = 3;//跳转助手app下载的游戏

    /**
     * Reads fields in exactly the order writeToParcel writes them; a field added to one side but
     * not the other shifts every later read. bigWords is always a new list, so a null list on the
     * writing side arrives as an empty one.
     */
    protected GameInfo(Parcel in) {
        this.name = in.readString();
        this.desc = in.readString();
        this.packageName = in.readString();
        this.versionCode = in.readLong();
        this.versionName = in.readString();
        this.gms = in.readInt();
        this.updateVersionCode = in.readLong();
        this.baseApkMd5 = in.readString();
        this.icon = in.readString();
        this.icon_native = in.readString();
        this.size = in.readLong();
        this.mainObbVer = in.readLong();
        this.patchObbVer = in.readLong();
        this.updateMainObbVer = in.readLong();
        this.updatePatchObbVer = in.readLong();
        this.sign = in.readString();
        this.downState = in.readInt();
        this.buttonStatus = in.readInt();
        this.buttonText = in.readString();
        this.star = in.readFloat();
        this.downPath = in.readString();
        this.canSpeed = in.readInt();
        this.visibility = in.readInt();

        this.areas = in.readParcelable(Areas.class.getClassLoader());
        this.black = in.createStringArrayList();
        this.bigWords = new ArrayList<>();
        in.readList(this.bigWords, BigWord.class.getClassLoader());
        this.startCount = in.readFloat();
    }

    /**
     * Bare instance with only the package name set; parseInfoFromDb falls back to it when no
     * stored record parses.
     */
    public GameInfo(String packageName) {
        this.packageName = packageName;
    }

    /**
     * True for downState 1, 2, 3, 5 or 8; every other value, including the default 0, gives false.
     */
    public boolean duringDownload() {
        return downState == 1 || downState == 2
                || downState == 3
                        || downState == 8
                || downState == 5;
    }

    public long getCurrentPosition() {
        return currentPosition;
    }

    public void setCurrentPosition(long currentPosition) {
        this.currentPosition = currentPosition;
    }

    /**
     * Percent of size reached by currentPosition, truncated to int: with size 2000 and position
     * 500 the divisor is 20 and the result is 25. A size of 0 returns 0 rather than dividing by
     * zero.
     */
    public int getProgress() {
        return size == 0 ? 0 : (int) (getCurrentPosition() / (size / 100f));
    }

    public int getDownState() {
        return downState;
    }

    public void setDownState(int downState) {
        this.downState = downState;
    }

    public int getButtonStatus() {
        return buttonStatus;
    }

    public void setButtonStatus(int buttonStatus) {
        this.buttonStatus = buttonStatus;
    }

    public String getButtonText() {
        return buttonText;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public float getStar() {
        return star;
    }

    public void setStar(float star) {
        this.star = star;
    }



    /**
     * 是否下载过obb包
     */
    public boolean isDownloadObb() {
        // Only downState 1 or 2 consults g0.c with downPath; any other state answers false without
        // calling it.
        if (downState == 1 ||
                downState == 2) {
            return g0.c(downPath);
        }
        return false;
    }

    /**
     * apk和obb包是否下载完成
     */
    public boolean canInstalled(Context context) {
        // The APK must exist at x.a's path and downState must equal 6; only then does the && go on
        // to check the OBB files.
        String apkPath = x.a(context, packageName);
        File apkFile = new File(apkPath);
        boolean exist = apkFile.exists() && downState == 6;
        return exist && obbFileExist(context);
    }
    /**
     * apk和obb包是否下载完成,并且安装完成。
     */
    public boolean canPlay(Context context) {
        // Uses s.h's answer for the package in place of the file and downState test, then still
        // requires the current OBB files.
        boolean exist = s.h(context, packageName);
        return exist && obbFileExist(context);
    }

    /**
     * obb包是否下载完成
     */
    public boolean obbFileExist(Context context) {
        // A version of 0 or below means no file of that kind is needed: with mainObbVer 3 and
        // patchObbVer 0, only the path g0.b builds for TYPE_MAIN at version 3 is checked.
        boolean mainExist = mainObbVer <= 0 || (new File(g0.b(context, packageName, ObbInfo.TYPE_MAIN, mainObbVer))).exists();
        boolean patchExist = patchObbVer <= 0 || (new File(g0.b(context, packageName, ObbInfo.TYPE_PATCH, patchObbVer))).exists();
        return mainExist && patchExist;
    }


    /**
     * 判断是否已经下载完成需要更新的游戏
     */
    public boolean isUpdateCanInstalled(Context context) {
        String apkPath = x.a(context, packageName);
        File apkFile = new File(apkPath);
        boolean exist = apkFile.exists() && downState == 6;
        if (exist) {
            //获得下载好文件的实际版本号
            exist = s.c(context, apkPath).b == updateVersionCode;
            return exist && obbUpdateFileExist(context);
        }
        return false;
    }


    /**
     * Same rule as obbFileExist but driven by the update versions, so an update with both OBB
     * versions at 0 or below passes without any file check.
     */
    public boolean obbUpdateFileExist(Context context) {
        boolean mainExist = false;
        if (updateMainObbVer <= 0) {
            mainExist = true;
        } else {
            String mainPath = g0.b(context, packageName, ObbInfo.TYPE_MAIN, updateMainObbVer);
            mainExist = (new File(mainPath)).exists();
        }
        boolean patchExist = false;
        if (updatePatchObbVer <= 0) {
            patchExist = true;
        } else {
            String patchPath = g0.b(context, packageName, ObbInfo.TYPE_PATCH, updatePatchObbVer);
            patchExist = (new File(patchPath)).exists();
        }
        return mainExist && patchExist;
    }

    /**
     * Copies every parceled field plus speed from info, and ignores a null info. downloadUrl,
     * currentPosition, installed, existIndb, online and free keep their current values, so local
     * progress and the database flag survive the refresh.
     */
    public void updateAttr(GameInfo info) {
        if (info == null) {
            return;
        }
        this.name = info.name;
        this.desc = info.desc;
        this.packageName = info.packageName;
        this.versionCode = info.versionCode;
        this.versionName = info.versionName;
        this.gms = info.gms;
        this.updateVersionCode = info.updateVersionCode;
        this.baseApkMd5 = info.baseApkMd5;
        this.icon = info.icon;
        this.icon_native = info.icon_native;
        this.size = info.size;
        this.mainObbVer = info.mainObbVer;
        this.patchObbVer = info.patchObbVer;
        this.updateMainObbVer = info.updateMainObbVer;
        this.updatePatchObbVer = info.updatePatchObbVer;
        this.sign = info.sign;
        this.downState = info.downState;
        this.buttonStatus = info.buttonStatus;
        this.buttonText = info.buttonText;
        this.star = info.star;
        this.downPath = info.downPath;
        this.speed = info.speed;
        this.canSpeed = info.canSpeed;
        this.visibility = info.visibility;
        this.areas = info.areas;
        this.black = info.black;
        this.bigWords = info.bigWords;
        this.startCount = info.startCount;
    }

    /**
     * 判断是否需要更新
     */
    public boolean needUpdate(Context context) {
        // s.a's answer for the package is used as the installed flag.
        return needUpdate(context, s.a(context, packageName));
    }

    public boolean needUpdate(Context context, boolean installed) {
        // When installed is false, the && short-circuits and s.b is never called. Otherwise the
        // update version must be strictly greater, so equal versions mean no update.
        return installed && updateVersionCode > s.b(context, packageName).b;
    }


    @Override
    public String toString() {
        return getInfo();
    }

    /**
     * toString returns this JSON, so logging a GameInfo serializes the whole object.
     */
    public String getInfo() {
        return x.b().toJson(this);
    }

    /**
     * Gson returns null for null input; parseInfoFromDb checks for that and falls back to a bare
     * instance.
     */
    public static GameInfo parseObjFromInfo(String info) {
        Gson gson = x.b();
        return gson.fromJson(info, GameInfo.class);
    }

    /**
     * Parses each string in order, one result per input, so an empty list gives an empty list.
     */
    public static List<GameInfo> parseObjFromInfo(List<String> infos) {
        Gson gson = x.b();
        List<GameInfo> resultList = new ArrayList<>();
        for (String info : infos) {
            resultList.add(gson.fromJson(info, GameInfo.class));
        }
        return resultList;
    }

    public static GameInfo parseInfoFromDb(Context context, String packageName) {
        b dbInfo = new DbInfo(packageName);

        a db = a.f(context);
        db.e(dbInfo);
        String info = dbInfo.getInfo();
        GameInfo gameInfo = parseObjFromInfo(info);

        // A null parse yields a bare instance with existIndb left false, while a parsed one is
        // flagged as stored. In both cases setInstalled(context, false) then sets versionCode to
        // the installed version when canPlay holds, or else to 0, so the stored versionCode never
        // reaches the caller unchanged.
        if (gameInfo == null) {
            gameInfo = new GameInfo(packageName);
        } else {
            gameInfo.existIndb = true;
        }
        gameInfo.setInstalled(context, false);

        return gameInfo;
    }

    public static List<GameInfo> parseAllInfoFromDb(Context context) {
        // The "__all__" key takes the place of a package name, and the list comes from getAllInfo
        // rather than getInfo.
        b dbInfo = new DbInfo("__all__");

        a db = a.f(context);
        db.e(dbInfo);
        List<String> infoList = dbInfo.getAllInfo();
        List<GameInfo> gameInfoList = parseObjFromInfo(infoList);

        // Each parsed game is flagged as stored and handed to a_4.a under its package name. Unlike
        // parseInfoFromDb, this never calls setInstalled, so installed stays false and versionCode
        // keeps its stored value.
        for (GameInfo gameInfo : gameInfoList) {
            gameInfo.existIndb = true;
            a_4.a(gameInfo.packageName, gameInfo);
        }

        return gameInfoList;
    }

    /**
     * installed is true only when canPlay holds and hasCheckedInstalled is false, so passing true
     * always yields installed false and versionCode 0, though canPlay still runs first. When
     * installed, versionCode becomes s.b's b for the package.
     */
    public void setInstalled(Context context, boolean hasCheckedInstalled) {
        installed = canPlay(context) && !hasCheckedInstalled;
        if (installed) {
            this.versionCode = s.b(context, packageName).b;
        } else {
            this.versionCode = 0;
        }

    }



    /**
     * 没有存在数据库中的话，则删除不了
     */
    public void delete(Context context) {
        DbInfo dbInfo = new DbInfo(packageName);

        a db = a.f(context);
        db.d(dbInfo);
    }

    public boolean isInstalled() {
        return installed;
    }

    public boolean isValid() {
        // Only the package name counts; null or empty means invalid.
        return !TextUtils.isEmpty(this.packageName);
    }

    public void update(Context context) {
        // Stores the whole object as JSON, in the form parseInfoFromDb later reads back through
        // parseObjFromInfo.
        Gson gson = x.b();
        DbInfo dbInfo = new DbInfo(packageName);
        dbInfo.setInfo(gson.toJson(this));
        dbInfo.update(context);
    }

    /**
     * 用于本地数据库存储"应用下载更新安装"的游戏信息
     */
    private static class DbInfo extends b {
        /**
         * Each game record uses the package name with a fixed "0" and TYPE_GAME, so delete, update
         * and parseInfoFromDb all address the record by package name alone.
         */
        public DbInfo(String packageName) {
            super(packageName, "0", b.TYPE_GAME);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.desc);
        dest.writeString(this.packageName);
        dest.writeLong(this.versionCode);
        dest.writeString(this.versionName);
        dest.writeInt(this.gms);
        dest.writeLong(this.updateVersionCode);
        dest.writeString(this.baseApkMd5);
        dest.writeString(this.icon);
        dest.writeString(this.icon_native);
        dest.writeLong(this.size);
        dest.writeLong(this.mainObbVer);
        dest.writeLong(this.patchObbVer);
        dest.writeLong(this.updateMainObbVer);
        dest.writeLong(this.updatePatchObbVer);
        dest.writeString(this.sign);
        dest.writeInt(this.downState);
        dest.writeInt(this.buttonStatus);
        dest.writeString(this.buttonText);
        dest.writeFloat(this.star);
        dest.writeString(this.downPath);
        dest.writeInt(this.canSpeed);
        dest.writeInt(this.visibility);
        dest.writeParcelable(this.areas, flags);
        dest.writeStringList(this.black);
        dest.writeList(this.bigWords);
        dest.writeFloat(this.startCount);
    }

    /**
     * Rebuilds instances through the protected Parcel constructor.
     */
    public static final Parcelable.Creator<GameInfo> CREATOR = new Parcelable.Creator<GameInfo>() {
        @Override
        public GameInfo createFromParcel(Parcel source) {
            return new GameInfo(source);
        }

        @Override
        public GameInfo[] newArray(int size) {
            return new GameInfo[size];
        }
    };
}
