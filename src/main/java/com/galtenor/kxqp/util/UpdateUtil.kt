/*
 * Decides whether to prompt for an app update by combining a server update-check response with
 * Google Play's in-app update info. checkToShowUpdateDialogAndRequest uses version markers saved
 * by earlier runs to query Play at once, then after two seconds posts an encrypted request to the
 * update-check endpoint and saves new markers. Each marker is matched against the fixed
 * versionCode, so markers written by a different build read as absent. When Play or the
 * server-stored version code reports a newer build, a dialog is shown on the UI thread, and its
 * right button starts an immediate in-app update or opens the store. A forced dialog cannot be
 * cancelled and its left button finishes the activity; a ticked checkbox stops later non-forced
 * prompts for this version.
 */
package com.galtenor.kxqp.util

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Handler
import android.os.Looper
import com.galtenor.kxqp.model.ResponseData
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.gson.reflect.TypeToken
import com.ironsource.adapters.admob.R
import com.calsatra.android.ads5.AesCipher
import com.calsatra.android.ads5.GsonHelper
import com.calsatra.android.ads5.RequestParams
import com.calsatra.android.ads5.ResourceUtils
import com.calsatra.android.bean.UpdateInfoBean
import com.calsatra.android.common.CommonUtil
import com.calsatra.android.dialog.NoticeDialogUtil
import com.calsatra.android.endpoints.ApiEndpoints
import com.calsatra.android.util.GradeHelper
import com.calsatra.android.mmkv.SharedPrefsHelper
import com.calsatra.android.store.DataStore2
import com.calsatra.android.tasks.ThreadUtils
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

class UpdateUtil private constructor() {
    private var appUpdateManager: AppUpdateManager? = null
    /**
     * Every saved marker is compared against this number, and Play's or the server's version code
     * must be greater than it to count as newer.
     */
    private val versionCode = 173

    /**
     * Each of the three marker checks is true only when its key holds exactly this build's
     * versionCode; a missing key reads as 0.
     */
    private fun isForceVersion(context: Context): Boolean {
        val value = SharedPrefsHelper.getLong(
            context,
            CACHE_NAME,
            KEY_FORCE_VERSION_CODE,
            0
        )
        return value == versionCode.toLong()
    }

    private fun isUpdateVersion(context: Context): Boolean {
        val value = SharedPrefsHelper.getLong(
            context,
            CACHE_NAME,
            KEY_UPDATE_VERSION_CODE,
            0
        )
        return value == versionCode.toLong()
    }

    private fun isNotRemindVersion(context: Context): Boolean {
        val value = SharedPrefsHelper.getLong(
            context,
            CACHE_NAME,
            KEY_NOT_REMIND_VERSION_CODE,
            0
        )
        return value == versionCode.toLong()
    }

    fun checkToShowUpdateDialogAndRequest(activity: Activity) {
        val isForceVersion = isForceVersion(activity)
        val isUpdateVersion = isUpdateVersion(activity)
        val isNotRemindVersion = isNotRemindVersion(activity)
        // Play is queried at once for a forced version, or for a plain update the user has not
        // muted; e.g. update true with not-remind true gives false.
        val isCheckUpdate = isForceVersion || (isUpdateVersion && !isNotRemindVersion)
        if (isCheckUpdate) {
            checkForUpdate(activity, isForceVersion)
        }
        // The server check gets the earlier decision as its isForce argument, so it does not query
        // Play a second time in the same call.
        val run = Runnable {
            checkAndShowUpdateDialog(activity, this, isCheckUpdate, isNotRemindVersion)
        }
        ThreadUtils.executeDelayed(run, TimeUnit.SECONDS.toMillis(2))
    }

    private fun showUpdateDialog(
        activity: Activity,
        isForce: Boolean,
        appUpdateInfo: AppUpdateInfo? = null
    ) {
        // A one-element array shared by the checkbox callback and the dismiss listener, so the
        // tick state lasts until the dialog is dismissed.
        val checkedArray = booleanArrayOf(false)
        NoticeDialogUtil.Builder().setTitle(
            ResourceUtils.getStringWithArgs(
                activity,
                2131887696,
                R.string.app_name
            )
        )
            .setContent(
                ResourceUtils.getStringWithArgs(
                    activity,
                    2131887692,
                    R.string.app_name
                )
            )
            .setLeft(true)
            .setLeftText(
                (if (isForce) ResourceUtils.getString(
                    activity,
                    2131887693
                ) else ResourceUtils.getString(
                    activity,
                    2131887695
                )))
            .setRightText(ResourceUtils.getString(activity, 2131887697))
            .setNeedCheckBox(!isForce)
            .setCheckBoxText(ResourceUtils.getString(activity, 2131887694))
            .setCheckedCallback(ReminderCheckListener(checkedArray))
            .setCallback(
                DialogButtonListener(
                    isForce,
                    activity,
                    this,
                    appUpdateInfo
                )
            )
            .setOnDismissListener(DialogDismissListener(isForce, checkedArray, activity, this))
            .show(activity)
            ?.let { dialog ->
                dialog.setCanceledOnTouchOutside(!isForce)
                // A forced dialog cannot be closed by the back key or an outside tap, so only the
                // two buttons remain.
                dialog.setCancelable(!isForce)
                CommonUtil.showDialog(dialog)
            }
    }

    /**
     * 启动应用内更新流程
     * @return 是否成功触发应用内更新
     */
    private fun startInAppUpdate(activity: Activity, appUpdateInfo: AppUpdateInfo?): Boolean {
        // Created lazily; requestAppUpdateInfo fills the same field, so both paths share one
        // manager.
        if (appUpdateManager == null) {
            appUpdateManager = AppUpdateManagerFactory.create(activity)
        }
        return try {
            // A null appUpdateInfo makes the !! throw, and the catch turns that, like any other
            // failure to start the flow, into false.
            appUpdateManager!!.startUpdateFlowForResult(
                appUpdateInfo!!,
                IMMEDIATE,
                activity,
                ACTIVITY_RESULT_CODE
            )
        } catch (e: Exception) {
            false
        }
    }

    /**
     * 触发应用内更新（若未能触发则走备用更新入口）
     */
    private fun startUpdateOrFallback(activity: Activity, appUpdateInfo: AppUpdateInfo?) {
        val inAppStarted = startInAppUpdate(activity, appUpdateInfo)
        val playUpdateEnabled = isPlayUpdateEnabled()
        val updateAvailable = isUpdateAvailable(appUpdateInfo)
        // 如果应用内更新已成功触发，直接返回；否则走备用更新入口
        if (!playUpdateEnabled || !updateAvailable || !inAppStarted) {
            // Example: null info after the 20-second timeout makes updateAvailable false, so the
            // store opens after the in-app attempt returns false.
            GradeHelper.openMarket(activity)
        }
    }

    /**
     * 是否启用应用内更新（当前始终启用）
     */
    private fun isPlayUpdateEnabled(): Boolean {
        return true
    }

    /**
     * 判断是否有新版（appUpdateInfo不为空、状态为可更新且版本码大于当前版本）
     */
    private fun isUpdateAvailable(appUpdateInfo: AppUpdateInfo?): Boolean {
        return appUpdateInfo?.let {
            // Example: availability 2 with available code 175 against 173 gives true; a code of
            // 173, or null info, gives false.
            it.updateAvailability() == 2 && it.availableVersionCode() > versionCode
        } == true
    }


    private fun checkForUpdate(activity: Activity, forceUpdate: Boolean) {
        if (isPlayUpdateEnabled()) {
            fetchAppUpdateInfo(
                activity,
                OnSuccessListener { appUpdateInfo ->
                    if (isUpdateAvailable(appUpdateInfo)) {
                        ThreadUtils.runOnUiThread { showDialogForAvailableUpdate(this, activity, forceUpdate, appUpdateInfo) }
                    } else if ((appUpdateInfo?.availableVersionCode() ?: 0) <= versionCode && (DataStore2.getAvailableVersionCode() ?: 0) <= versionCode) {
                        return@OnSuccessListener
                    } else {
                        ThreadUtils.runOnUiThread { showDialogForOtherUpdate(this, activity, forceUpdate, appUpdateInfo) }
                    }
                }
            )
        } else if (forceUpdate) {
            ThreadUtils.runOnUiThread { showForcedDialog(this, activity) }
        }
    }
    private fun fetchAppUpdateInfo(activity: Activity, listener: OnSuccessListener<AppUpdateInfo?>) {
        // The Play query is started from a worker thread; the listener's branches post any dialog
        // to the UI thread themselves.
        ThreadUtils.execute { requestAppUpdateInfo(this, activity, listener) }
    }

    private class ReminderCheckListener(private val checkedArray: BooleanArray) : NoticeDialogUtil.CheckedCallback {
        override fun onChecked(isChecked: Boolean) {
            checkedArray[0] = isChecked
        }
    }

    private class DialogButtonListener(
        private val isForce: Boolean,
        private val activity: Activity,
        private val utils: UpdateUtil,
        private val appUpdateInfo: AppUpdateInfo?
    ) : NoticeDialogUtil.ButtonCallback {
        override fun onLeft(dialog: Dialog?) {
            CommonUtil.dismissDialog(dialog)
            // The forced prompt offers no way to continue, so declining it closes the activity.
            if (isForce) activity.finish()
        }

        override fun onRight(dialog: Dialog?) {
            // A forced dialog is left open while the update starts, so the prompt is still showing
            // if the user comes back without updating.
            if (!isForce) CommonUtil.dismissDialog(dialog)
            utils.startUpdateOrFallback(activity, appUpdateInfo)
        }
    }

    private class DialogDismissListener(
        private val isForce: Boolean,
        private val checkedArray: BooleanArray,
        private val activity: Activity,
        private val utils: UpdateUtil
    ) : DialogInterface.OnDismissListener {
        override fun onDismiss(dialog: DialogInterface) {
            // The mute marker is written on any dismissal of a non-forced dialog with the box
            // ticked, whichever button closed it.
            if (!isForce && checkedArray[0]) {
                SharedPrefsHelper.putLong(
                    activity,
                    CACHE_NAME,
                    KEY_NOT_REMIND_VERSION_CODE,
                    utils.versionCode.toLong()
                )
            }
        }
    }

    companion object {
        private const val CACHE_NAME = "app_update_config"
        private const val KEY_FORCE_VERSION_CODE = "force_version_code"
        private const val KEY_UPDATE_VERSION_CODE = "update_version_code"
        private const val KEY_NOT_REMIND_VERSION_CODE = "not_remind_version_code"
        private const val IMMEDIATE = 1
        private const val ACTIVITY_RESULT_CODE = 1001

        /**
         * Created on the first getInstance call and reused afterwards, so the Play manager and
         * versionCode checks share one object.
         */
        private var instance: UpdateUtil? = null

        fun getInstance(): UpdateUtil? {
            if (instance == null) {
                instance = UpdateUtil()
            }
            return instance
        }

        private fun checkAndShowUpdateDialog(
            activity: Activity,
            utils: UpdateUtil,
            isForce: Boolean,
            isNot: Boolean
        ) {
            val requestParams = RequestParams
            // Common request parameters are serialised to JSON and AES-encrypted; any failure here
            // abandons the check without changing markers.
            val jsonObj = try {
                val originalContent =
                    requestParams.getCommonParamsJson(activity).toString()
                LogUtil.info("UpdateUtil", "checkToShowUpdateDialogAndRequest: content = $originalContent")
                AesCipher.encryptString(originalContent)
            } catch (e: Exception) {
                e.printStackTrace()
                return
            }
            
            val real = requestParams.buildRequestUrl(ApiEndpoints.getUpdateCheckUrl())
            val json = NetUtils.postAuto(real, jsonObj)
            val response = try {
                GsonHelper.fromJson<ResponseData<UpdateInfoBean>>(
                    json, object : TypeToken<ResponseData<UpdateInfoBean>>() {}.type)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
            
            // A parse failure leaves every saved marker unchanged.
            if (response == null) {
                return
            }

            // Only response code 1 is acted on; any other code also leaves the markers as they
            // are.
            if (response.code == 1) {
                val data = response.data
                // Only up_type 1 (forced update) and up_type 2 are applied
                if (data?.up_type == 1 || data?.up_type == 2) {
                    data?.vc?.let {
                        // The server's version code is saved so checkForUpdate can compare it with
                        // this build when Play reports nothing newer.
                        DataStore2.setAvailableVersionCode(it)
                    }

                    SharedPrefsHelper.putLong(
                        activity,
                        CACHE_NAME,
                        KEY_UPDATE_VERSION_CODE,
                        utils.versionCode.toLong()
                    )
                    val isForceUpdate = response.data?.up_type == 1
                    // up_type 1 sets the forced marker and up_type 2 removes it, so the server can
                    // turn a forced update back into a plain one.
                    if (isForceUpdate) {
                        SharedPrefsHelper.putLong(
                            activity,
                            CACHE_NAME,
                            KEY_FORCE_VERSION_CODE,
                            utils.versionCode.toLong()
                        )
                    } else {
                        SharedPrefsHelper.remove(
                            activity,
                            CACHE_NAME,
                            KEY_FORCE_VERSION_CODE
                        )
                    }
                    // Skips the Play query when the earlier call already made it or the user muted
                    // this version; a forced response for a muted version takes effect on the next
                    // launch through isForceVersion.
                    if (isForce || isNot) return
                    utils.checkForUpdate(activity, isForceUpdate)
                } else {
                    // Any other up_type clears both markers, so the next launch skips the
                    // immediate Play query; the not-remind marker is kept.
                    SharedPrefsHelper.remove(activity, CACHE_NAME, KEY_FORCE_VERSION_CODE)
                    SharedPrefsHelper.remove(activity, CACHE_NAME, KEY_UPDATE_VERSION_CODE)
                }
            }
        }

        private fun showForcedDialog(update: UpdateUtil, activity: Activity) {
            update.showUpdateDialog(
                activity,
                true
            )
        }

        private fun showDialogForAvailableUpdate(
            update: UpdateUtil,
            activity: Activity,
            isForceUpdate: Boolean,
            appUpdateInfo: AppUpdateInfo?
        ) {
            update.showUpdateDialog(activity, isForceUpdate, appUpdateInfo)
        }

        /**
         * Shows the same dialog as the available-update path, but here appUpdateInfo may be null
         * or not updatable, so the right button usually ends at the store.
         */
        private fun showDialogForOtherUpdate(
            update: UpdateUtil,
            activity: Activity,
            isForceUpdate: Boolean,
            appUpdateInfo: AppUpdateInfo?
        ) {
            update.showUpdateDialog(activity, isForceUpdate, appUpdateInfo)
        }

        private fun requestAppUpdateInfo(
            update: UpdateUtil,
            activity: Activity,
            listener: OnSuccessListener<AppUpdateInfo?>
        ) {
            if (update.appUpdateManager == null) {
                update.appUpdateManager = AppUpdateManagerFactory.create(activity)
            }
            // Exactly one of the Play result and the 20-second timeout reaches the listener; if
            // Play fails, only the timeout fires and the listener gets null.
            val completed = AtomicBoolean(false)
            val handler = Handler(Looper.getMainLooper())
            // Reports null if no update info arrives before the timeout
            val timeoutTask = Runnable {
                if (!completed.getAndSet(true)) {
                    listener.onSuccess(null)
                }
            }
            handler.postDelayed(timeoutTask, 20_000L)

            update.appUpdateManager!!.appUpdateInfo.addOnSuccessListener { appUpdateInfo ->
                if (!completed.getAndSet(true)) {
                    // Removing the pending timeout here means a successful Play result is the only
                    // report.
                    handler.removeCallbacks(timeoutTask)
                    listener.onSuccess(appUpdateInfo)
                }
            }
            update.appUpdateManager!!.appUpdateInfo.addOnFailureListener { }
            update.appUpdateManager!!.appUpdateInfo.addOnCompleteListener { }
        }

    }
}
