/*
 * Plain search-result record filled by Gson; the JSON keys ver and version map onto versionCode
 * and versionName, both strings here, unlike GameInfo's long versionCode.
 */
package com.galtenor.kxqp.ui.data.model;

import com.google.gson.annotations.SerializedName;

public class SearchInfo {
    public String company;
    public String icon;
    public String price;
    @SerializedName("ver")
    public String versionCode;

    @SerializedName("version")
    public String versionName;

    public String title;
    public int online;
    public float star;
    public String detail;
    public String size;
    public String name;
}
