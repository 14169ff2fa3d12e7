/*
 * Gson-mapped holder for two AccNodeBean entries, read from the JSON keys "login" and "download".
 */
package com.calsatra.android.bean;

import com.google.gson.annotations.SerializedName;
import com.landerex.bean.AccNodeBean;

/**
 * 节点额外信息描述
 */
public class NodeExtraBean {
    /**
     * 登录相关
     */
    @SerializedName("login")
    public AccNodeBean login;

    @SerializedName("download")
    public AccNodeBean download;
}
