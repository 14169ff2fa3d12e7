/*
 * Gson-mapped description of one app entry, covering identity, version, CPU, region, price and
 * download fields. Two constructors fill either the identity fields alone or the identity fields
 * plus online, area, lowgms and price, and leave everything else at Java defaults.
 */
package com.galtenor.kxqp.ui.data.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class AppInfo implements Serializable {
    public static final int CAN_NOT_SPEED = 0;
    public static final int CAN_SPEED = 1;
    public static final int ONLINE_FALSE = 2;
    public static final int ONLINE_TRUE = 1;
    public static final int OPEN_GOOGLE = 3;
    private static final long serialVersionUID = -3742344707897785490L;
    public String addr;
    @SerializedName("apkCpu")
    public int apkCpu;
    public Areas areas;
    /**
     * The JSON key title is read into this list of BigWord entries, not into a string field.
     */
    @SerializedName("title")
    public List<BigWord> bigWords;
    public List<String> black;
    public int cpu;
    public float price;
    public String size;
    public String star;
    @SerializedName("stream")
    public int stream;
    /**
     * JSON key ver fills versionCode and key version fills versionName; both stay strings.
     */
    @SerializedName("ver")
    public String versionCode;
    @SerializedName("version")
    public String versionName;
    public String video_url;
    public List<String> area;
    public int gms;
    public String minsdk;
    public String minsdkName;
    public String lowgms;
    public String icon;
    @SerializedName("pkg")
    public String packageName;
    public String desc;
    public String screenshots;
    /**
     * Because new is a Java keyword, the JSON key new is mapped onto newX.
     */
    @SerializedName("new")
    public String newX;
    public int speed;
    public int startCount;
    /**
     * Starts at 0 for each constructed entry; nothing in this class changes it.
     */
    public int downloadProgress = 0;
    public int online;
    public String name;

    public AppInfo(String name, String pkg, String icon) {
        this.name = name;
        this.packageName = pkg;
        this.icon = icon;
    }

    /**
     * True only when name, packageName and icon are all null or empty; one non-empty value among
     * them makes the entry non-empty.
     */
    public boolean isEmpty() {
        return TextUtils.isEmpty(this.name) && TextUtils.isEmpty(this.packageName) && TextUtils.isEmpty(this.icon);
    }

    @Override
    public String toString() {
        // Prints a subset of fields; areas, bigWords, black, versionName, speed, startCount and
        // downloadProgress are left out.
        return "AppInfo{cpu=" + this.cpu + ", minsdkName='" + this.minsdkName + "', minsdk='" + this.minsdk + "', gms='" + this.gms + "', newX='" + this.newX + "', apkCpu=" + this.apkCpu + ", online='" + this.online + "', lowgms='" + this.lowgms + "', name='" + this.name + "', desc='" + this.desc + "', star='" + this.star + "', icon='" + this.icon + "', addr='" + this.addr + "', price='" + this.price + "', screenshots='" + this.screenshots + "', video_url='" + this.video_url + "', packageName='" + this.packageName + "', stream=" + this.stream + ", versionCode='" + this.versionCode + "', size='" + this.size + "', area=" + this.area + '}';
    }

    /**
     * Fields not passed in keep Java defaults, for example cpu, speed and gms at 0 and desc, size
     * and versionCode at null.
     */
    public AppInfo(String name, String pkg, String icon, int online, List<String> area, String lowgms, float price) {
        this.name = name;
        this.packageName = pkg;
        this.icon = icon;
        this.online = online;
        this.lowgms = lowgms;
        this.area = area;
        this.price = price;
    }
}
