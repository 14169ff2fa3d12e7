/*
 * Describes one OBB file of a game, main or patch, together with its optional patch download. It
 * is built from a download JSON object and stored as JSON in the local table under a key made of
 * package name, type and version. parseFromDownInfo also scans the stored OBB records of the same
 * package and uses the one whose md5 matches to find the old version a patch applies to. update,
 * delete and parseInfoFromDb build the same nested DbInfo key, so they address the same record.
 */
package com.galtenor.kxqp.ui.data.model;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.calsatra.android.k3.x;
import com.calsatra.android.l2.a;
import com.calsatra.android.l2.b;

import java.io.Serializable;

import org.json.JSONObject;

public class ObbInfo implements Serializable {

    private static final String TAG = "ObbInfo";
    /**
     * 下载的obb链接
     */
    public static final String KEY_URL = "url";
    /**
     * 下载地址的文件大小
     */
    public static final String KEY_SIZE = "length";
    /**
     * 下载的obb补丁数据
     */
    public static final String KEY_PATCH = "diff";
    /**
     * obb 文件版本
     */
    public static final String KEY_OBBVER = "obbver";
    /**
     * md5
     */
    public static final String KEY_MD5 = "md5";
    public static final String KEY_PATCH_OLD_MD5 = "oldMd5";
    /**
     * Used as name, which together with versioncode forms the stored key; GameInfo passes them to
     * g0.b to build file paths.
     */
    public static final String TYPE_MAIN = "main";
    public static final String TYPE_PATCH = "patch";
    public static final String KEY_PATCH_SUFFIX = ".diff";


    public String name;
    public String packageName;
    public long versioncode;
    /**
     * obb文件下载地址
     */
    public String downUrl;
    /**
     * obb文件的文件大小
     */
    public long size;
    /**
     * obb文件的md5
     */
    public String md5;
    /**
     * obb补丁地址
     */
    public String patchDownUrl;

    /**
     * 补丁下载地址的md5
     */
    public String pathchMd5;
    /**
     * 补丁下载地址的文件大小
     */
    public long patchSize;
    /**
     * 补丁地址指向的旧obb包的md5
     */
    public String patchOldMd5;

    /**
     * 数据库存储更新日期，留用
     */
    public long lastModifyTime;
    /**
     * 当前补丁对应的旧版本
     */
    public long patchOldVer;



    private static class DbInfo extends b {
        /**
         * The key part joins name and version with an underscore, so TYPE_MAIN at version 3 gives
         * "main_3".
         */
        public DbInfo(String packageName, String name, long version) {
            super(packageName, name + "_" + version, b.TYPE_OBB);
        }
    }


    public ObbInfo(String packageName, String name, long versioncode) {
        this.packageName = packageName;
        this.name = name;
        this.versioncode = versioncode;
    }


    /**
     * Missing keys leave optString's empty string or optLong's 0, and the int versioncode is
     * widened to long. Without a diff object, the patch fields stay null and patchOldVer stays 0.
     */
    public static ObbInfo parseFromDownInfo(Context context, JSONObject info, String type, String packageName, int versioncode) {
        final ObbInfo obbInfo = new ObbInfo(packageName, type, versioncode);
        obbInfo.downUrl = info.optString(KEY_URL);
        obbInfo.size = info.optLong(KEY_SIZE);
        obbInfo.md5 = info.optString(KEY_MD5);
        final JSONObject patch = info.optJSONObject(KEY_PATCH);
        if (patch != null) {
            obbInfo.patchDownUrl = patch.optString(KEY_URL);
            obbInfo.patchSize = patch.optLong(KEY_SIZE);
            obbInfo.pathchMd5 = patch.optString(KEY_MD5);
            //补丁指向的旧包的md5值
            obbInfo.patchOldMd5 = patch.optString(KEY_PATCH_OLD_MD5);
            // 在本地已存的同包名obb记录中查找补丁对应的旧版本
            a.f(context).h(new b(obbInfo.packageName, "%", b.TYPE_OBB), new a.c() {
                @Override
                protected void exec(String table, String pkg, String versionCode, String item) {
                    // This guard keeps the first match: once patchOldVer is above 0, later records
                    // are skipped without being parsed.
                    if (obbInfo.patchOldVer <= 0) {
                        ObbInfo info = parseInfoFromDb(item);
                        // TextUtils.equals also accepts two nulls as equal; a matching record
                        // supplies its versioncode as the patch's old version.
                        boolean match = TextUtils.equals(info.md5, obbInfo.patchOldMd5);
                        if (match) {
                            //旧包
                            obbInfo.patchOldVer = info.versioncode;
                        }
                    }
                }
            });
        }
        return obbInfo;
    }

    /**
     * 从数据库安装表中获取
     */
    public static ObbInfo parseInfoFromDb(Context context, String packageName, String type, long version) {
        b dbInfo = new ObbInfo.DbInfo(packageName, type, version);

        a db = a.f(context);
        db.e(dbInfo);
        String info = dbInfo.getInfo();
        ObbInfo obbInfo;
        // With no stored JSON, a fresh object holding only package, type and version is returned,
        // never null.
        if (TextUtils.isEmpty(info)) {
            obbInfo = new ObbInfo(packageName, type, version);
        } else {
            obbInfo = parseInfoFromDb(info);
        }

        return obbInfo;
    }

    /**
     * 没有存在数据库中的话，则删除不了
     */
    public void delete(Context context) {
        // The JSON is attached before the delete call, while the record itself is addressed by the
        // package, name and versioncode that build the key.
        String info = getJsonFormatData();
        b dbInfo = new ObbInfo.DbInfo(packageName, name, versioncode);
        dbInfo.setInfo(info);
        dbInfo.delete(context);
    }


    public String getJsonFormatData() {

        Gson gson = x.b();

        return gson.toJson(this);
    }

    /**
     * Used both by the Context overload above and by the patch lookup in parseFromDownInfo.
     */
    public static ObbInfo parseInfoFromDb(String info) {
        Gson gson = x.b();
        return gson.fromJson(info, ObbInfo.class);
    }

    @Override
    public String toString() {
        return getJsonFormatData();
    }

    public void update(Context context) {
        String info = getJsonFormatData();

        b dbInfo = new ObbInfo.DbInfo(packageName, name, versioncode);
        dbInfo.setInfo(info);
        dbInfo.update(context);
    }
}
