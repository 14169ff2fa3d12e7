/*
 * Gson-mapped update record holding an update type and a version code, with a short text form for
 * logging.
 */
package com.calsatra.android.bean;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

/**
 * 更新信息类
 */
public class UpdateInfoBean {
    @SerializedName("up_type")
    public int up_type;
    @SerializedName("vc")
    public int vc;

    @NonNull
    @Override
    public String toString() {
        return "UpdateInfo{" +
                "up_type=" + up_type +
                ",vc=" + vc +
                "}";
    }
}
