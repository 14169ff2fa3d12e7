/*
 * Holds one route or node entry and turns its connection fields into a JSON string. getOutInfo
 * maps ip, port, key and outUp onto the keys host, port, method and password. It adds the package
 * and app names only when they are set, and always puts rid, andid, aclPath and dlAndLoginNode.
 * getReginId joins region and vipgroup into the identifier that toString prints.
 */
package com.galtenor.kxqp.ui.data.model;

import android.text.TextUtils;
import android.util.Log;

import org.json.JSONObject;

public class ReginBean {
    public int vipgroup;
    /**
     * Defaults to "0", so getOutInfo has a rid unless the field is set to null.
     */
    public String rid = "0";
    public int sort;
    public int avail;
    public String region;
    //出口节点ip
    public String ip;
    //出口节点端口
    public String port;
    public String outUp;
    public String key;
    public String extUsr;
    public String extPwd;
    public int extType;
    public String pwd;
    //账号名
    public String user;
    // 加速线路时延
    public float timeDelay;
    //优先级
    public int pri;
    //节点类型
    public int appType;
    public String aclPath;
    public int state;
    //应用名称
    public String appName;
    //应用包名
    public String pkgName;
    //是否尝试过连接
    public int aTry;
    // 外部IP
    public String extIp;
    // 外部端口
    public int extPort;
    public static final int TYPE_VIDEO = 1;
    public String groupid;
    public String andid;
    public String dlAndLoginNode;

    /**
     * With org.json, putting a null value removes the key, so null fields such as andid simply
     * drop out. If a JSONException occurs, it is logged and the keys added before it are still
     * returned.
     */
    public String getOutInfo() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("host", ip);
            jsonObject.put("port", port);
            jsonObject.put("method", key);
            jsonObject.put("password", outUp);
            if (!TextUtils.isEmpty(pkgName)) {
                jsonObject.put("pkgName", pkgName);
            }
            if (!TextUtils.isEmpty(appName)) {
                jsonObject.put("appName", appName);
            }
            jsonObject.put("rid", rid);
            jsonObject.put("andid", andid);
            jsonObject.put("aclPath", aclPath);
            jsonObject.put("dlAndLoginNode", dlAndLoginNode);
        } catch (Exception e) {
            Log.e("OutUp", "getOutInfo: " + e);
        }
        return jsonObject.toString();
    }

    public String getReginId() {
        // Region "r1" with vipgroup 2 gives "r1_2"; a null region prints as "null".
        return region + "_" + vipgroup;
    }


    @Override
    public String toString() {
        return "ReginBean{" +
                "sort=" + sort +
                ", avail=" + avail +
                ", id='" + getReginId() +  '\'' +
                ", region='" + region + '\'' +
                ", ip='" + ip + '\'' +
                ", port='" + port + '\'' +
                ", key='" + key + '\'' +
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
                ", groupid=" + groupid  +
                ",aclPath=" + aclPath +
                ",dlAndLoginNode=" + dlAndLoginNode +
                '}';
    }
}
