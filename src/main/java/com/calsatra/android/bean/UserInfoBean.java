/*
 * Holds a user's payment and VIP state in private fields. Gson fills them through their
 * @SerializedName keys by reflection, so it needs no setters. Callers read and write the VIP
 * statuses, order id, purchase token and one-time VIP flag through plain getters and setters,
 * which store values without any check.
 */
package com.calsatra.android.bean;

import com.google.gson.annotations.SerializedName;

import java.util.Set;

public class UserInfoBean {
    public int getGpVipStatus() {
        return gpVipStatus;
    }

    public void setGpVipStatus(int gpVipStatus) {
        this.gpVipStatus = gpVipStatus;
    }

    public int getLocalVipStatus() {
        return localVipStatus;
    }

    public void setLocalVipStatus(int localVipStatus) {
        this.localVipStatus = localVipStatus;
    }

    /**
     * No setter in this class writes status, so it gets its value from deserialization.
     */
    public int getStatus() {
        return status;
    }

    public void setGoogleVipType(int googleVipType) {
        this.googleVipType = googleVipType;
    }

    private @SerializedName("status")
    int status; // 用户付费状态
    private @SerializedName("vipType")
    int vipType;
    private @SerializedName("localVipStatus")
    int localVipStatus; //本地VIP状态
    private @SerializedName("googleVipType")
    int googleVipType;
    private @SerializedName("gpVipStatus")
    int gpVipStatus;// Google支付实际的VIP状态

    /**
     * Stores the value as given, null included.
     */
    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderId() {
        return orderId;
    }

    private @SerializedName("orderId")
    String orderId;

    private @SerializedName("postedPurchaseTokenSet")
    Set<String> postedPurchaseTokenSet;
    private @SerializedName("purchaseToken")
    String purchaseToken;

    public String getPurchaseToken() {
        return purchaseToken;
    }

    /**
     * Replaces the token with no comparison against the earlier value.
     */
    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public void setSignOnceVip(boolean signOnceVip) {
        this.signOnceVip = signOnceVip;
    }

    public boolean isSignOnceVip() {
        return signOnceVip;
    }

    private @SerializedName("signOnceVip")
    boolean signOnceVip; //标记是否一次性VIP

}
