/*
 * Lets the user turn log collection on, then turn it off and upload the collected log file,
 * keeping the two buttons in step with the state of the shared LogCollector. Turning on enables
 * LogUtil logging, starts collecting and offers a jump to the main screen. Turning off stops
 * collecting and uploads, behind a progress dialog. The upload callbacks are posted to the UI
 * thread before they touch dialogs or views, and both success and an abandoned failure reset the
 * collector and swap the buttons back. Companion helpers take the activity explicitly to reach its
 * private fields.
 */
package com.calsatra.android.ui.activity

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.galtenor.kxqp.util.FileUploadUtil
import com.galtenor.kxqp.util.LogUtil
import com.galtenor.kxqp.util.NetworkHelper
import com.calsatra.android.R
import com.calsatra.android.common.CommonUtil
import com.calsatra.android.dialog.NoticeDialogUtil
import com.calsatra.android.promotion2.DialogManager
import com.calsatra.android.routing.ActivityRouter
import com.calsatra.android.ui3.BaseActivity
import com.calsatra.android.ads5.LogCollector
import com.calsatra.android.ads5.ResourceUtils
import com.calsatra.android.ads5.ToastUtils

class CollectLogsActivity : BaseActivity() {
    /**
     * Assigned in initView; every click handler and dialog callback reads it, so none may run
     * before onCreate has finished.
     */
    private lateinit var mHelper: LogCollector
    private lateinit var mTvTurnOn: TextView
    private lateinit var mTvOffAndUpload: TextView

    private fun initView() {
        setUpActionBar()
        // Obtained with the application context rather than this activity.
        mHelper = LogCollector.getInstance(context().getApplicationContext())
        mTvTurnOn = findViewById<TextView>(R.id.tv_turn_on)
        mTvOffAndUpload = findViewById<TextView>(R.id.tv_off_and_upload)
        mTvTurnOn.setOnClickListener({ view -> onTurnOnClick(this@CollectLogsActivity, view) })
        LogUtil.logDebug("CollectLogsActivity", "initView: status = " + mHelper.getState())
        val enabled = mHelper.isNeedUpload()
        // The upload button is on while an upload is still pending or collection is running; for
        // example, isNeedUpload false and isCollecting true gives enabled.
        mTvOffAndUpload.setEnabled(if (enabled) true else mHelper.isCollecting())
        // After initView the two buttons are always in opposite states.
        mTvTurnOn.setEnabled(!mTvOffAndUpload.isEnabled())
        mTvOffAndUpload.setOnClickListener({ view -> onTurnOffClick(this@CollectLogsActivity, view) })
    }

    /**
     * Shown right after collection starts; "no" only dismisses and leaves collection running,
     * while "yes" opens the main activity and finishes this screen.
     */
    private fun showLogUploadConfirm() {
        CommonUtil.showDialog(NoticeDialogUtil.Builder().setContent(
                ResourceUtils.getStringById(context(), R.string.log_upload_confirm)
            )
            .setLeftText(ResourceUtils.getStringById(context(), R.string.no))
            .setRightText(ResourceUtils.getStringById(context(), R.string.yes))
            .setCallback(object : NoticeDialogUtil.ButtonCallback {
                override fun onLeft(dialog: Dialog?) {
                    CommonUtil.dismissDialog(dialog)
                }

                override fun onRight(dialog: Dialog?) {
                    CommonUtil.dismissDialog(dialog)
                    val intent = Intent(
                        contextOf(this@CollectLogsActivity),
                        ActivityRouter.getAppMainActivityClass()
                    )
                    startActivity(intent)
                    this@CollectLogsActivity.finish()
                }
            }).show(this))
    }

    /**
     * Without a network it shows a toast and the failure dialog, whose "yes" comes back here and
     * checks the network again.
     */
    private fun uploadLogs() {
        if (!NetworkHelper.isNetworkConnected()) {
            ToastUtils.showToast(context(), R.string.no_net_excep_title)
            showUploadFailedDialog()
            return
        }

        val dialog = DialogManager.getInstance().showDialog(
            this,
            ResourceUtils.getStringById(context(), R.string.uploading),
            false
        )
        // The callbacks may arrive off the main thread, so each one hops to the UI thread with
        // runOnUiThread before dismissing the progress dialog.
        FileUploadUtil.uploadUserLog(mHelper.getLogFilePath(), object : FileUploadUtil.Callback2 {
            override fun onSuccess() {
                runOnUiThread { onUploadSucceeded(dialog, this@CollectLogsActivity) }
            }

            override fun onFailure() {
                runOnUiThread { onUploadFailed(dialog, this@CollectLogsActivity) }
            }
        })
    }

    /**
     * The left button is hidden, so in practice only the right button, which goes to the main
     * activity, is reachable.
     */
    fun showLogUploadDone() {
        CommonUtil.showDialog(NoticeDialogUtil.Builder().setContent(
                ResourceUtils.getStringById(context(), R.string.log_upload_done)
            )
            .setLeftButtonGone(true)
            .setRightText(ResourceUtils.getStringById(context(), R.string.yes))
            .setCallback(object : NoticeDialogUtil.ButtonCallback {
                override fun onLeft(dialog: Dialog?) {
                    CommonUtil.dismissDialog(dialog)
                }

                override fun onRight(dialog: Dialog?) {
                    CommonUtil.dismissDialog(dialog)
                    val intent = Intent(
                        contextOf(this@CollectLogsActivity),
                        ActivityRouter.getAppMainActivityClass()
                    )
                    startActivity(intent)
                    this@CollectLogsActivity.finish()
                }
            }).show(this))
    }

    /**
     * "No" abandons the upload: it re-enables turn-on, disables upload and resets the collector;
     * "yes" retries, which can lead back to this dialog again.
     */
    fun showUploadFailedDialog() {
        CommonUtil.showDialog(NoticeDialogUtil.Builder().setContent(
                getString(R.string.log_upload_failed, getString(R.string.yes))
            )
            .setLeftText(ResourceUtils.getStringById(context(), R.string.no))
            .setRightText(ResourceUtils.getStringById(context(), R.string.yes))
            .setCallback(object : NoticeDialogUtil.ButtonCallback {
                override fun onLeft(dialog: Dialog?) {
                    CommonUtil.dismissDialog(dialog)
                    tvTurnOnOf(this@CollectLogsActivity).setEnabled(true)
                    tvOffAndUploadOf(this@CollectLogsActivity).setEnabled(false)
                    helperOf(this@CollectLogsActivity).reset()
                }

                override fun onRight(dialog: Dialog?) {
                    CommonUtil.dismissDialog(dialog)
                    retryUpload(this@CollectLogsActivity)
                }
            }).show(this))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before initView, which calls context() for the collector and for its strings.
        setContext(this)
        setContentView(R.layout.activity_collect_logs)
        super.forceSetUpInsets()
        initView()
    }

    companion object {

        /**
         * Logging and collection are stopped first, and only then is the log file path handed to
         * the upload.
         */
        private fun onTurnOffClick(activity: CollectLogsActivity, view: View?) {
            LogUtil.setLoggingEnabled(false)
            activity.mHelper.stopCollecting()
            activity.uploadLogs()
        }

        /**
         * The state is logged after startCollecting, so it shows the state after the switch.
         */
        private fun onTurnOnClick(activity: CollectLogsActivity, view: View?) {
            LogUtil.setLoggingEnabled(true)
            activity.mTvTurnOn.setEnabled(false)
            activity.mTvOffAndUpload.setEnabled(true)
            activity.mHelper.startCollecting()
            activity.showLogUploadConfirm()
            LogUtil.logDebug(
                "CollectLogsActivity",
                "click on status = " + activity.mHelper.getState()
            )
        }

        private fun onUploadFailed(dialog: Dialog?, activity: CollectLogsActivity) {
            CommonUtil.dismissDialog(dialog)
            activity.showUploadFailedDialog()
        }

        /**
         * Puts the buttons and collector into the same state as abandoning a failed upload, then
         * reports success.
         */
        private fun onUploadSucceeded(dialog: Dialog?, activity: CollectLogsActivity) {
            CommonUtil.dismissDialog(dialog)
            tvTurnOnOf(activity).setEnabled(true)
            tvOffAndUploadOf(activity).setEnabled(false)
            helperOf(activity).reset()
            activity.showLogUploadDone()
        }

        private fun retryUpload(activity: CollectLogsActivity) {
            activity.uploadLogs()
        }

        /**
         * These accessors let the anonymous dialog callbacks reach the activity's private members.
         */
        private fun contextOf(activity: CollectLogsActivity): Context {
            return activity.context()
        }

        private fun helperOf(activity: CollectLogsActivity): LogCollector {
            return activity.mHelper
        }

        private fun tvOffAndUploadOf(activity: CollectLogsActivity): TextView {
            return activity.mTvOffAndUpload
        }

        private fun tvTurnOnOf(activity: CollectLogsActivity): TextView {
            return activity.mTvTurnOn
        }
    }
}
