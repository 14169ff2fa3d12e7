/*
 * Holds one region or node record whose public fields Gson fills from the JSON keys named in the
 * @SerializedName annotations, and turns it back into text in two ways. getRegionVipKey joins
 * region and vipgroup into an identifier, which toString prints as id. getOutInfo copies a subset
 * of fields into a new JSON string under its own key names, so ip, key and outUp leave as host,
 * method and password. Both methods read the fields at call time, so any caller change to a public
 * field shows up in the next result.
 */
package com.calsatra.android.bean;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public class ReginBean {
    @SerializedName("sort")
    public int sort;//排序等级
    @SerializedName("avail")
    public int avail;//可用等级
    @SerializedName("groupid")
    public String groupid;

    /**
     * Joins region and vipgroup with an underscore, so region "hk" with vipgroup 2 gives "hk_2",
     * and a null region prints as "null_2". The key is rebuilt on each call, so it follows later
     * changes to either field.
     */
    public String getRegionVipKey() {
        return region + "_" + vipgroup;
    }

    @SerializedName("region")
    public String region;
    @SerializedName("ip")
    public String ip;
    /**
     * Starts as "0", so a bean whose JSON carries no rid still writes "0" under rid in getOutInfo.
     */
    @SerializedName("rid")
    public String rid = "0";
    /**
     * Kept as a String, unlike extPort, which is an int; getOutInfo passes it on as a string
     * value.
     */
    @SerializedName("port")
    public String port;
    /**
     * Written out as "method" by getOutInfo.
     */
    @SerializedName("key")
    public String key;
    @SerializedName("bt")
    public int bt;
    @SerializedName("vip")
    public int vip;

    @SerializedName("vipgroup")
    public int vipgroup;

    @SerializedName("eo")
    public boolean eo;
    @SerializedName("skipSelf")
    public boolean skipSelf;
    @SerializedName("extUsr")
    public String extUsr;
    @SerializedName("extPwd")
    public String extPwd;

    @SerializedName("extType")
    public int extType;
    @SerializedName("pwd")
    public String pwd;
    @SerializedName("user")
    public String user;
    @SerializedName("timeDelay")
    public float timeDelay;
    @SerializedName("pri")
    public int pri;
    @SerializedName("aTry")
    public int aTry;
    @SerializedName("extIp")
    public String extIp;
    @SerializedName("extPort")
    public int extPort;
    @SerializedName("aclPath")
    public String aclPath;
    @SerializedName("pkgName")
    public String pkgName;
    @SerializedName("appType")
    public int appType;
    @SerializedName("appName")
    public String appName;
    @SerializedName("showName")
    public String showName;

    /**
     * Written out as "password" by getOutInfo; toString leaves it out.
     */
    @SerializedName("outUp")
    public String outUp;
    @SerializedName("state")
    public int state;
    @SerializedName("andid")
    public String andid;

    @SerializedName("dlAndLoginNode")
    public String dlAndLoginNode;

    @SerializedName("dynLimitRate")
    public String dynLimitRate;
    @SerializedName("dayConnectedTime")
    public long dayConnectedTime;

    //获取外部的加密节点配置
    public String getOutInfo() {
        // A new object is built on each call and nothing is cached, so the output reflects the
        // field values at that moment.
        JSONObject json = new JSONObject();
        try {
            json.put("host", ip);
            json.put("port", port);
            json.put("method", key);
            json.put("password", outUp);
            // pkgName and appName are skipped when null or empty; the other fields are put without
            // any check.
            if (!TextUtils.isEmpty(pkgName))
                json.put("pkgName", pkgName);
            if (!TextUtils.isEmpty(appName))
                json.put("appName", appName);
            json.put("rid", rid);
            json.put("andid", andid);
            json.put("aclPath", aclPath);
            json.put("showName", showName);
            json.put("dlAndLoginNode", dlAndLoginNode);
            json.put("dynLimitRate", dynLimitRate);
            // The int, boolean and long fields go in as JSON numbers and booleans, not as strings.
            json.put("bt", bt);
            json.put("vip", vip);
            json.put("eo", eo);
            json.put("skipSelf", skipSelf);
            json.put("dayConnectedTime", dayConnectedTime);
        } catch (Exception e) {
            // An exception stops the remaining puts, but the method still returns the keys added
            // so far rather than failing.
            Log.e("OutUp", "getOutInfo: " + e);
        }


        return json.toString();
    }

    /**
     * 标准输出
     *
     * @return 字符串
     */
    @Override
    public String toString() {
        // Prints the getRegionVipKey result as id and omits fields such as outUp, pkgName,
        // appName, state and dayConnectedTime, so its text cannot rebuild the bean.
        return "ReginBean{" +
                "sort=" + sort +
                ", avail=" + avail +
                ", id='" + getRegionVipKey() + '\'' +
                ", region='" + region + '\'' +
                ", ip='" + ip + '\'' +
                ", port='" + port + '\'' +
                ", key='" + key + '\'' +
                ", bt='" + bt + '\'' +
                ", vip='" + vip + '\'' +
                ", eo='" + eo + '\'' +
                ", skipSelf='" + skipSelf + '\'' +
                ", extUsr='" + extUsr + '\'' +
                ", extPwd='" + extPwd + '\'' +
                ", extType='" + extType + '\'' +
                ", pwd='" + pwd + '\'' +
                ", user='" + user + '\'' +
                ", timeDelay=" + timeDelay +
                ", pri=" + pri +
                ", aTry=" + aTry +
                ", extIp='" + extIp + '\'' +
                ", extPort=" + extPort +
                ", groupid=" + groupid +
                ",aclPath=" + aclPath +
                ",dlAndLoginNode=" + dlAndLoginNode +
                ",dynLimitRate=" + dynLimitRate +
                '}';
    }
}
