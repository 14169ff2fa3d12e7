/*
 * Sends the user either to a store listing or through the Play in-app review. requestInAppReview
 * shows a loading dialog, asks ReviewManager for a ReviewInfo, and launches the review flow. It
 * then closes the dialog and logs an analytics event. On failure it falls back to openAppStore,
 * which runs openMarket and then openMarketByType with type 1. That method builds candidate
 * intents, lets CommonUtil.resolveFirstIntent pick one and starts it, ignoring any launch errors.
 */
package com.calsatra.android.util

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.util.Supplier
import com.galtenor.kxqp.util.LogUtil
import com.google.android.gms.tasks.Task
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import com.calsatra.android.analytics3.Analytics
import com.calsatra.android.common.CommonUtil
import com.calsatra.android.promotion2.DialogManager
import com.calsatra.android.store.DataStore2
import com.calsatra.grade.R

/**
 * 处理评价相关用户行为
 */
object GradeHelper {
    /**
     * 由用户跳转到应用商店，默认跳转当前应用
     */
    @JvmStatic
    fun openMarket(context: Context, packageName: String? = context.packageName) {
        // The default applies only when the argument is omitted, so an explicit null makes this
        // call a no-op.
        if (packageName == null) return

        openMarketByType(context, packageName, 1)
    }

    private fun getPlayStoreIntent(packageName: String): Intent {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName"))
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // Pinning the intent to the Play Store package means it resolves only when that app is
        // installed. That is why the web intent follows it as the second candidate.
        intent.setPackage("com.android.vending")
        return intent
    }

    /**
     * 打开浏览器的intent
     */
    private fun getPlayStoreWebIntent(packageName: String): Intent {
        val intent = Intent(
            Intent.ACTION_VIEW,
            Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
        )
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work from a non-Activity context such as the
        // application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        return intent;
    }

    /**
     * 打开应用商店时
     */
    private fun getMarketUriIntent(packageName: String): Intent {
        // No package is set here, so any app that handles the market: scheme may open it.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName"))
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        return intent
    }

    fun openMarketByType(context: Context, targetPackageName: String, marketType: Int) {
        var launchIntent: Intent? = null
        // Type 1 offers the Play Store app first and then the web page, while type 2 offers only
        // the generic market URI. Any other value leaves launchIntent null, so nothing is started.
        when (marketType) {
            1 -> launchIntent = listOf(
                Supplier { getPlayStoreIntent(targetPackageName) },
                Supplier { getPlayStoreWebIntent(targetPackageName) }
            ).let { CommonUtil.resolveFirstIntent(context, it) }

            2 -> launchIntent = listOf(Supplier { getMarketUriIntent(targetPackageName) })
                .let { CommonUtil.resolveFirstIntent(context, it) }
        }

        // startActivity can throw, for example ActivityNotFoundException. The exception is only
        // printed, so callers never see a failure.
        try {
            if (launchIntent != null) {
                context.startActivity(launchIntent)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 在应用内请求进行评分
     */
    fun requestInAppReview(activity: Activity) {
        LogUtil.log("Grade", "inAppReview: ")
        // dialog is declared before buildDialog so the callback lambda can reference it. The
        // lambda reads the variable when it runs, after the assignment.
        var dialog: Dialog? = null
        dialog = DialogManager.getInstance().buildDialog(
            activity,
            activity.getString(R.string.grade_loading),
            false
        ) {
            CommonUtil.dismissDialog(dialog)
        }

        try {
            val manager: ReviewManager =
                ReviewManagerFactory.create(activity)
            val requestReviewFlow = manager.requestReviewFlow()
            // The listeners run later, so this try/catch covers only exceptions thrown while
            // creating the manager and starting the request.
            requestReviewFlow.addOnCompleteListener { t ->
                val reviewInfo: ReviewInfo? = if (t.isSuccessful) t.result else null

                LogUtil.log(
                    "Grade",
                    "requestReviewFlow onComplete: success = " + t.isSuccessful
                            + " reviewInfo = " + reviewInfo
                )
                // We can get the ReviewInfo object
                if (t.isSuccessful && reviewInfo != null) {
                    // A successful launchReviewFlow does not tell whether the user saw or
                    // submitted a review. The "completed" analytics value therefore records only
                    // task success.
                    val flow: Task<Void> = manager.launchReviewFlow(activity, reviewInfo)
                    flow.addOnCompleteListener { task ->
                        LogUtil.log(
                            "Grade", "launchReviewFlow onComplete: success = "
                                    + task.isSuccessful
                        )
                        CommonUtil.dismissDialog(dialog)
                        Analytics.logEvent(
                            DataStore2.applicationInstance,
                            Analytics.inAppReviewEventName(),
                            mapOf("completed" to task.isSuccessful.toString())
                        )
                        // The store page opens only when the review flow itself failed.
                        if (!task.isSuccessful) {
                            openAppStore(activity)
                        }
                    }
                } else {
                    // The request failed or returned no ReviewInfo, so the dialog is closed here
                    // and the user is sent to the store listing instead.
                    CommonUtil.dismissDialog(dialog)
                    openAppStore(activity)
                }
            }
        } catch (e: Exception) {
            LogUtil.log("Grade", "launchReviewFlow error: $e")
        }
    }

    /**
     * Opens this app's own listing using market type 1.
     */
    fun openAppStore(context: Context) {
        openMarket(context, context.packageName)
    }
}
