/*
 * Decides VIP status from two AccountStore flags, falling back to VipStatusChecker's cached status
 * bit, and syncs account info when the user is VIP. It can also broadcast an update intent limited
 * to this package.
 */
package com.calsatra.android.ads5

import android.content.Context
import android.content.Intent
import com.calsatra.android.account.AccountStore

object VipManager {

    fun sendVipUpdateBroadcast(context: Context) {
        val intent = Intent(context.packageName + ".action.update.vip").apply {
            setPackage(context.packageName)
        }
        context.sendBroadcast(intent)
    }

    fun isVipLocal(context: Context?): Boolean {
        if (context == null) return false

        if (AccountStore.isVipStored(context)) {
            return true
        }
        if (AccountStore.isVipCached(context)) {
            return true
        }
        return false
    }

    @JvmStatic
    fun checkAndRefreshVip(context: Context?): Boolean {
        if (context == null) return false

        val localVip = isVipLocal(context)
        // The checker, whose fetch throws on missing user info, is reached only when both local
        // flags are false.
        val isVip = localVip || VipStatusChecker.isVip(context)

        if (isVip) {
            AccountStore.syncVipInfo(context)
        }
        return isVip
    }
}
