package com.calsatra.android.account

import android.content.Context
import com.calsatra.android.ads5.GsonHelper
import com.calsatra.android.bean.UserInfoBean

/**
 * The user's VIP record on this device: the Google Play VIP state confirmed by billing, the VIP
 * level of the bought product and the purchase token the server verified, kept as one
 * [UserInfoBean] in the pay preference file.
 */
object AccountStore {
    private const val KEY_USER_INFO = "account_user_info"
    private const val KEY_VIP_LEVEL = "account_vip_level"

    @Volatile
    private var userInfo: UserInfoBean? = null

    private fun prefs(context: Context) =
        context.getSharedPreferences(PayConstants.SP_PAY, Context.MODE_PRIVATE)

    /** The stored record; a new empty one (not VIP) when none was stored yet. */
    @Synchronized
    fun getUserInfo(context: Context): UserInfoBean? {
        userInfo?.let { return it }
        val json = prefs(context).getString(KEY_USER_INFO, null)
        val loaded = json?.let { runCatching { GsonHelper.gson.fromJson(it, UserInfoBean::class.java) }.getOrNull() }
        return (loaded ?: UserInfoBean()).also { userInfo = it }
    }

    @Synchronized
    private fun save(context: Context, change: (UserInfoBean) -> Unit) {
        val info = getUserInfo(context)!!
        change(info)
        prefs(context).edit().putString(KEY_USER_INFO, GsonHelper.gson.toJson(info)).apply()
    }

    /** Billing's answer: whether Google Play holds a valid subscription. */
    fun saveVip(context: Context, vip: Boolean) = save(context) { it.gpVipStatus = if (vip) 1 else 0 }

    fun setVipLevel(context: Context, level: Int) {
        prefs(context).edit().putInt(KEY_VIP_LEVEL, level).apply()
    }

    fun saveVipLevel(context: Context, level: Int) = setVipLevel(context, level)

    fun setPurchaseToken(context: Context, token: String?) = save(context) { it.setPurchaseToken(token) }

    /** VIP as last confirmed by Google Play billing. */
    fun isVipStored(context: Context): Boolean = (getUserInfo(context)!!.gpVipStatus and 1) == 1

    /** VIP as last verified by the server: a VIP level with the purchase token it accepted. */
    fun isVipCached(context: Context): Boolean =
        prefs(context).getInt(KEY_VIP_LEVEL, 0) > 0 && !getUserInfo(context)!!.purchaseToken.isNullOrEmpty()

    /** Copies the confirmed VIP state into the record's local VIP status. */
    fun syncVipInfo(context: Context) = save(context) {
        it.localVipStatus = if (isVipStored(context) || isVipCached(context)) 1 else 0
    }
}
