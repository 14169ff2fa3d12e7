/*
 * Reads the user's VIP status code once from AccountStore and answers VIP queries from its lowest
 * bit.
 */
package com.calsatra.android.ads5

import android.content.Context
import com.calsatra.android.account.AccountStore
import com.calsatra.android.bean.UserInfoBean

/**
 * VIP状态检测工具类
 * 用于检测用户是否为VIP用户
 */
object VipStatusChecker {

    /**
     * 检测VIP状态码是否为VIP用户（最低位为1表示VIP）
     * @param vipStatus VIP状态码
     * @return true表示是VIP用户，false表示非VIP用户
     */
    fun isVipFlagSet(vipStatus: Int): Boolean {
        // For example, 3 (binary 11) is VIP and 2 (binary 10) is not.
        return (vipStatus and 1) == 1
    }

    /**
     * 检测是否为VIP用户（使用缓存的VIP状态码）
     * @param context 上下文
     * @return true表示是VIP用户，false表示非VIP用户
     */
    fun isVip(context: Context?): Boolean {
        return isVipFlagSet(getVipStatus(context))
    }

    /**
     * 获取VIP状态码（从UserInfoBean中获取）
     * @param context 上下文
     * @return VIP状态码
     */
    fun fetchVipStatus(context: Context?): Int {
        val userInfoBean: UserInfoBean = AccountStore.getUserInfo(context!!)!!
        return userInfoBean.localVipStatus
    }

    private var cachedVipStatus: Int? = null

    /**
     * The first fetched code is cached for the object's life, and later context arguments are
     * ignored. A null context or missing user info throws on the first call.
     */
    fun getVipStatus(context: Context?): Int {
        return cachedVipStatus ?: fetchVipStatus(context).also {
            cachedVipStatus = it
        }
    }
}
