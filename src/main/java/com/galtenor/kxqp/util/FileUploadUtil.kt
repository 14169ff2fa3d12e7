/*
 * Sends a log file to the debug endpoint as a multipart upload and reports the outcome through an
 * optional Callback2. uploadUserLog checks the file, then starts a FileUploadThread whose run
 * builds the part map and launches a coroutine on the IO dispatcher. That coroutine appends the
 * common request parameters to the URL and posts through RetrofitManager.uploadApi. The local file
 * is deleted only when the response body equals OK.
 */
package com.galtenor.kxqp.util

import com.calsatra.android.endpoints.ServerAddress
import android.util.Log
import com.calsatra.android.retrofit.RetrofitManager
import com.calsatra.android.store.DataStore2
import com.calsatra.android.ads5.RequestParams
import com.calsatra.android.ads5.ToastUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import java.io.File
import java.util.HashMap

object FileUploadUtil {

    /**
     * These are getters, so ServerAddress.url is evaluated on every access rather than once.
     */
    private val DEBUG_LOG_URL get() = ServerAddress.url("https://log.upload-service.example/debug.php")
    private val ANR_LOG_URL get() = ServerAddress.url("https://log.upload-service.example/anr.php")

    interface Callback2 {
        fun onSuccess()
        fun onFailure()
    }

    fun uploadUserLog(path: String, callback: Callback2?) {
        Log.d("FileUploadUtil", "uploadUserLogToServer: ")
        val uploadFile = File(path)
        // A missing file fails at once on the calling thread, with a toast, and no thread is
        // started.
        if (!uploadFile.exists()) {
            ToastUtils.show(
                DataStore2.getApplicationInstance(),
                "log file not exist!"
            )
            callback?.onFailure()
            return
        }
        FileUploadThread(DEBUG_LOG_URL, uploadFile, callback).start()
    }

    private class FileUploadThread(
        private val url:String,
        private val uploadFile: File,
        private val callback: Callback2?) : Thread() {

        private fun upload() {
            LogUtil.log(TAG, "upload: startUpload")
            val parts = HashMap<String, RequestBody>()
            // The key carries quote marks and a filename attribute, so a part name built from it
            // also holds the file's name.
            parts["uploadedfile\";filename=\"" + uploadFile.name + "\""] =
                uploadFile.asRequestBody("multipart/form-data".toMediaType())

            CoroutineScope(Dispatchers.IO).launch {
                try {
                    val uploadApi = RetrofitManager.uploadApi
                    val url = RequestParams.buildUrlWithParams(
                        url,
                        RequestParams.getCommonParamsWithCountry(
                            GlobalConfig.getApplication()
                        )
                    )
                    val resp = uploadApi.upload(url, parts)
                    // Any other body, a null one included, counts as failure and keeps the file;
                    // callbacks here run on an IO dispatcher thread, not the main thread.
                    if (resp.body() == "OK") {
                        uploadFile.delete()
                        callback?.onSuccess()
                    } else {
                        callback?.onFailure()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    callback?.onFailure()
                }
            }
        }

        /**
         * run only launches the coroutine and returns, so the thread ends before the upload
         * completes.
         */
        override fun run() {
            upload()
        }

        companion object {
            private const val TAG = "FileUploadUtil"
        }

    }

}
