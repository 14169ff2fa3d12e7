/*
 * Drives a rating prompt. showIfNeeded reads two grade_config preferences and a path value to
 * decide whether to show a five-star dialog, and showDialog wires its buttons to handlers that
 * share per-dialog Ref boxes. grade_end stops all later prompts once set. dialog_cancel_time is
 * written whenever a dialog appears and again on a user dismissal, which moves later calls to a
 * timed re-show with path 5. Dismissing that path-5 dialog ends the flow.
 */
package com.galtenor.kxqp.util

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.calsatra.android.analytics3.Analytics
import com.calsatra.android.common.CommonUtil
import com.calsatra.android.extension.getDrawableById
import com.calsatra.android.extension.toTriStateInt
import com.calsatra.android.mmkv.SharedPrefsHelper
import com.calsatra.android.store.DataStore2
import com.calsatra.android.util.GradeHelper
import com.calsatra.grade.R
import kotlin.jvm.internal.Ref

/**
 * 确保 GradeUtil 是单例的
 */
object GradeUtil : ShowDialogPath() {
    val TYPE_DEFAULT = 0
    val TYPE_FORCED = 1

    fun getTypeDefault() = TYPE_DEFAULT

    @JvmStatic
    fun showIfNeeded(activity: Activity, tryType: Int) {
        val key = "grade_end"
        if (SharedPrefsHelper.getBoolean(activity, "grade_config", key, false)) {
           return
        }
        val path = ShowDialogPath.getOrInitPath(activity)
        // Path 4 is reserved for TYPE_FORCED callers: default calls skip it, and forced calls skip
        // every other path.
        if (tryType == TYPE_DEFAULT && path == 4) {
           return
        }
        if (tryType == TYPE_FORCED && path != 4) {
           return
        }
        val key2 = "dialog_cancel_time"
        val lastCancelTime = SharedPrefsHelper.getLong(activity, "grade_config", key2,0)
        // showDialog stores this time whenever it shows a dialog, so every call after the first
        // show takes this branch. Once the current time passes the date CommonUtil.getStartOfDay
        // returns for the stored time, the dialog is shown with path 5.
        if (lastCancelTime != 0L) {
            val endTime =
                CommonUtil.getStartOfDay(
                    lastCancelTime,
                    7
                ).time
            if (System.currentTimeMillis() > endTime) {
                val currentPath = 5
                showDialog(activity, currentPath)
            }
        } else {
            val currentPath = ShowDialogPath.getOrInitPath(activity)
            if (currentPath != 0) { // 0值任何操作不进行
                if (currentPath == 4) {
                    showDialog(activity, currentPath)
                } else {
                    showDialog(activity, currentPath)
                }
            }
        }
    }

    private fun showDialog(activity: Activity, path: Int) {

        val dialog = Dialog(activity, R.style.a)
        val view = LayoutInflater.from(activity).inflate(R.layout.dialog_grade, null)
        dialog.setContentView(view)
        // These are mutable boxes shared by the listeners of this one dialog.
        // isDialogDismissByUser starts true, so any dismissal that rate or submit did not clear
        // counts as the user's.
        val rating = Ref.IntRef()
        val isStarZero = Ref.BooleanRef()
        val isDialogDismissByUser = Ref.BooleanRef()
        isDialogDismissByUser.element = true

        val rateButton = view.findViewById<View>(R.id.g)
        rateButton.setOnClickListener { v ->
            onRateClicked(isDialogDismissByUser, dialog, activity, v)
        }

        val submitButton = view.findViewById<TextView>(R.id.h)

        val key = "dialog_cancel_time"
        // This is read before the timestamp is written at the end of this method, so it is true
        // only when no earlier dialog stored a time.
        val isFirst =  SharedPrefsHelper.getLong(activity, "grade_config", key, 0) == 0L
        submitButton.setOnClickListener { v ->
            onRatingSubmitted(isDialogDismissByUser, dialog, activity, isFirst, path, v)
        }

        val cancelButton = view.findViewById<View>(R.id.a)
        cancelButton.setOnClickListener { v ->
            onCancelClicked(dialog, v)
        }

        val ids =
            listOf(
                R.id.b, R.id.c, R.id.d, R.id.e, R.id.f
            )
        val imageViews: List<ImageView> = ids.map { view.findViewById<ImageView>(it) }
        val transparentStar: Drawable? =
            getDrawableById(R.drawable.a,activity)
        val solidStar: Drawable? =
            getDrawableById(R.drawable.b,activity)

        for ((i, star) in imageViews.withIndex()) {
            val index = i
            star.setOnClickListener { starView ->
                onStarSelected(
                    rating,
                    index,
                    imageViews,
                    submitButton,
                    rateButton,
                    cancelButton,
                    isStarZero,
                    solidStar,
                    transparentStar,
                    starView
                )
            }
        }

        dialog.setOnDismissListener { dialogInterface ->
            onDismissed(isDialogDismissByUser, path, activity, dialogInterface)
        }

        dialog.setCanceledOnTouchOutside(false)
        CommonUtil.showDialog(dialog)

        // The time is stamped when the dialog is shown, not only on cancel, so unless grade_end
        // gets set the next showIfNeeded call goes through the timed path-5 branch.
        SharedPrefsHelper.putLong(activity,"grade_config", key, System.currentTimeMillis())
    }

    /**
     * Clearing the flag first stops onDismissed from recording a cancel, and grade_end then stops
     * all later prompts.
     */
    private fun onRateClicked(
        isDialogDismissByUser: Ref.BooleanRef,
        dialog: Dialog,
        activity: Activity,
        view: View
    ) {
        // Handle rate click event
        isDialogDismissByUser.element = false
        CommonUtil.dismissDialog(dialog)
        ZenDeskUtil.showRequestActivity(activity)
        SharedPrefsHelper.putBoolean(activity, "grade_config", "grade_end", true)
    }

    private fun onRatingSubmitted(
        isDialogDismissByUser: Ref.BooleanRef,
        dialog: Dialog,
        activity: Activity,
        isFirst: Boolean,
        path: Int,
        view: View
    ) {
        // Handle rating submission
        isDialogDismissByUser.element = false
        CommonUtil.dismissDialog(dialog)


        val isPureNewUser = DataStore2.isPureNewUser()
        val useInAppReview = DataStore2.useInAppReview.get().toInt() ==
            true.toTriStateInt()
        LogUtil.log("GradeUtil","showGradeDialog: pureNewUser = $isPureNewUser useInAppReview = $useInAppReview")
        // needApiPurchase is 1 for a pure new user or when stored useInAppReview equals true.
        // Example: a user who is not new, with useInAppReview true, gets 1, the flag is reset to
        // false, and an in-app review is requested; with both false the store opens.
        val needApiPurchase = if (isPureNewUser || useInAppReview) 1 else 0
        if (needApiPurchase!=0) {
            DataStore2.useInAppReview.saveValue(false.toTriStateInt())
            GradeHelper.requestInAppReview(activity)
        } else {
            GradeHelper.openAppStore(activity)
        }
        SharedPrefsHelper.putBoolean(activity, "grade_config", "grade_end", true)
        // The path field names only 4 and 5; any other path is logged as -.
        Analytics.logEvent(
            DataStore2.getApplicationInstance(),
            Analytics.rateEvent(),
            mapOf(
                "is_first" to if (isFirst) "yes" else "no",
                "intent" to if (needApiPurchase!=0) "gp_rating_api" else "forward",
                "path" to when (path) {
                    4 -> "PAY_SUCCESS"
                    5 -> "CANCEL_SHOW"
                    else -> "-"
                }
            )
        )
    }

    /**
     * This leaves isDialogDismissByUser true, so a dismissal reaching onDismissed from here is
     * recorded as the user's.
     */
    private fun onCancelClicked(dialog: Dialog, view: View) {
        // Handle cancel click event
        CommonUtil.dismissDialog(dialog)
    }

    private fun onStarSelected(
        rating: Ref.IntRef,
        index: Int,
        imageViews: List<ImageView>,
        submitButton: TextView,
        rateButton: View,
        cancelButton: View,
        isStarZero: Ref.BooleanRef,
        solidStar: Drawable?,
        transparentStar: Drawable?,
        starView: View
    ) {
        // Handle star selection event
        rating.element = index + 1
        // Stars before the rating are solid: tapping the third star (index 2) gives rating 3, with
        // stars 0 to 2 solid and 3 to 4 transparent.
        for ((i, iv) in imageViews.withIndex()) iv.setImageDrawable(
            if (i < rating.element) solidStar else transparentStar
        )

        // Only a five-star rating shows submit; any lower rating hides it and brings back the rate
        // and cancel buttons.
        if (rating.element == 5) {
            submitButton.visibility = View.VISIBLE
            rateButton.visibility = View.GONE
            cancelButton.visibility = View.INVISIBLE

            // isStarZero marks that submit is already enabled, so enabling and recoloring happen
            // only on the first five-star tap.
            if (!isStarZero.element) {
                isStarZero.element = true
                submitButton.isEnabled = true
                submitButton.setTextColor(Color.parseColor("#5A491E"))
            }
        } else {
            submitButton.visibility = View.GONE
            rateButton.visibility = View.VISIBLE
            cancelButton.visibility = View.VISIBLE
        }
    }

    private fun onDismissed(
        isDialogDismissByUser: Ref.BooleanRef,
        path: Int,
        activity: Activity,
        dialogInterface: DialogInterface
    ) {
        // Handle dialog dismissal
        if (isDialogDismissByUser.element) {
            // A user dismissal on path 5 ends the flow for good. On any other path it restamps the
            // cancel time, which restarts the wait before the path-5 re-show.
            if (path == 5) {
                SharedPrefsHelper.putBoolean(activity, "grade_config", "grade_end", true)
            } else {
                SharedPrefsHelper.putLong(
                    activity,
                    "grade_config",
                    "dialog_cancel_time",
                    System.currentTimeMillis()
                )
            }
        }
    }
}
