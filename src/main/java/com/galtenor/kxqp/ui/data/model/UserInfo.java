/*
 * Holds a user's profile fields and VIP and purchase state behind plain getters and setters, with
 * no checks and no derived values.
 */
package com.galtenor.kxqp.ui.data.model;

import java.util.Set;

public class UserInfo {
	public String phone;
	public String headicon;
	public String nickname;
	public int sex;
	public String birthday;
	public String regtime;
	private int vipType;
	private int status;

	/**
	 * Local and Google Play VIP status are kept as separate values, and this class never combines
	 * them.
	 */
	private int localVipStatus;
	private int gpVipStatus;

	private int googleVipType;

	//Google Play购买的唯一标识
	private String purchaseToken;

	//购买VIP对应的订单ID
	private String orderId;

	public Set<String> getPostedPurchaseTokenSet() {
		return postedPurchaseTokenSet;
	}

	public void setPostedPurchaseTokenSet(Set<String> postedPurchaseTokenSet) {
		this.postedPurchaseTokenSet = postedPurchaseTokenSet;
	}

	/**
	 * Starts null. The setter stores the given set reference without copying it, so callers
	 * holding that set see each other's changes.
	 */
	private Set<String> postedPurchaseTokenSet;

	private boolean signOnceVip;

	public void setGoogleVipType(int googleVipType) {
		this.googleVipType = googleVipType;
	}

	public int getGoogleVipType() {
		return googleVipType;
	}

	public void setPurchaseToken(String purchaseToken){
		this.purchaseToken = purchaseToken;
	}

	public String getPurchaseToken() {
		return purchaseToken;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setVipType(int vipType) {
		this.vipType = vipType;
	}

	public int getVipType() {
		return vipType;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getStatus() {
		return status;
	}

	public int getLocalVipStatus() {
		return localVipStatus;
	}

	public void setLocalVipStatus(int localVipStatus) {
		this.localVipStatus = localVipStatus;
	}

	public int getGpVipStatus() {
		return gpVipStatus;
	}

	public void setGpVipStatus(int gpVipStatus) {
		this.gpVipStatus = gpVipStatus;
	}

	public boolean isSignOnceVip() {
		return signOnceVip;
	}

	public void setSignOnceVip(boolean signOnceVip) {
		this.signOnceVip = signOnceVip;
	}


}
