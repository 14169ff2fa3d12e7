/*
 * Gathers app-level helpers: constant version values, the installer package name, an MD5 of the
 * first signing certificate, and PendingIntents that reopen the splash or main activity with
 * optional extras. It also checks whether another package exposes a launch intent.
 */
package com.calsatra.android.util

import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.text.TextUtils
import com.calsatra.android.extension.runCatchingOrNull
import com.calsatra.android.utils2.ActivityNames
import java.security.MessageDigest

object AppVersion {
    /**
     * 获取App版本名称
     */
    @JvmStatic
    fun getVersionName(context: Context): String {
        // Returns a constant; the context is not read.
        return "2.6.4"
    }

    /**
     * 获取App版本号
     */
    @JvmStatic
    fun getVersionCode(context: Context): Int {
        // Returns a constant; the context is not read.
        return 173
    }

    /** The package name of the store that installed the app, or null. */
    @JvmStatic
    fun getIm(context: Context): String? = runCatchingOrNull {
        @Suppress("DEPRECATION")
        context.packageManager.getInstallerPackageName(context.packageName)
    }

    fun md5(input: String): String {
        val digest = MessageDigest.getInstance("MD5")
        // The input is encoded as UTF-8, and each digest byte is formatted as two lowercase hex
        // digits, with negative bytes printed unsigned. For example, -1 becomes "ff" and 10
        // becomes "0a", so the 16-byte digest always yields 32 characters.
        return digest.digest(input.toByteArray()).joinToString("") { byte ->
            "%02x".format(byte)
        }
    }

    /**
     * 获取App首个签名的MD5，出错时返回null
     */
    @Suppress("DEPRECATION")
    fun getSignatureHashBlocking(context: Context): String? {
        return runCatchingOrNull {
            // Only the first certificate is used, and its ASCII text form from toCharsString is
            // hashed rather than its raw bytes.
            val signature = context.packageManager.getPackageInfo(
                context.packageName, PackageManager.GET_SIGNATURES
            ).signatures?.run {
                return@run getOrNull(0)
            }?.toCharsString()
            // A null or empty signature array still reaches md5 through orEmpty(). The result is
            // then non-null even though no certificate was read.
            md5(signature.orEmpty())
        }
    }

    /**
     * 用于通知跳转的Intent
     */
    fun getNotificationIntent(context: Context, notificationsConfig: String?): PendingIntent {
        val intent = Intent().apply {
            component = ComponentName(context, ActivityNames.splashActivity)
            notificationsConfig?.also {
                putExtra("notifications_config", it)
            }
        }
        // Request code 0 with FLAG_UPDATE_CURRENT means calls targeting the same component match,
        // because extras are excluded from PendingIntent matching. The newest call therefore
        // replaces the extras of earlier ones. Android 12 and later require a mutability flag,
        // supplied here as FLAG_IMMUTABLE.
        return PendingIntent.getActivity(
            context,
            0, intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    /**
     * Follows the same pattern as getNotificationIntent but targets the main activity. A null
     * refer or eventName is left out, so the receiver sees that extra as absent.
     */
    fun getReferIntent(context: Context, refer: String?, eventName: String?): PendingIntent {
        val intent = Intent().apply {
            component = ComponentName(context, ActivityNames.appMainActivity)
            refer?.also {
                putExtra("refer", it)
            }
            eventName?.also {
                putExtra("eventName", it)
            }
        }
        return PendingIntent.getActivity(
            context,
            0, intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    /**
     * Returns false for a null or empty name, which is also what makes pkg!! below non-throwing.
     * It returns false when the package is absent or has no launcher activity. Any exception from
     * the lookup is printed and also yields false.
     */
    fun canLaunchApp(context: Context, pkg: String?): Boolean {
        if (TextUtils.isEmpty(pkg)) return false
        var packageInfo: Intent? = null
        try {
            packageInfo = context.packageManager.getLaunchIntentForPackage(pkg!!)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return packageInfo != null
    }
}
