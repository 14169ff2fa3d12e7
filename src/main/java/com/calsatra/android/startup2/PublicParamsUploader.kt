/*
 * Collects public parameter attributes, debounces them for one second and uploads them as one JSON
 * string through the API service, retrying on failure and keeping unsent values in a key-value
 * store. Callers enter through scheduleUpload or restorePendingAttrs, which both go through
 * scheduleInternal; that method merges attributes into a shared pending map and starts one delayed
 * coroutine. The coroutine calls uploadPublicParamsToServer, which runs one upload at a time. On
 * success it removes matching entries from the memory cache and the store; on failure it persists
 * the batch and schedules a retry back through scheduleInternal. Attributes that reach the retry
 * limit stay in memory and are merged into every later batch.
 */
package com.calsatra.android.startup2

import com.galtenor.kxqp.gs.util.KeyValueStore
import com.galtenor.kxqp.util.LogUtil
import com.calsatra.android.ads5.OneShotGate
import com.calsatra.android.app.BaseApplication
import com.calsatra.android.bi.BiReporter
import com.calsatra.android.model.UserParamItem
import com.calsatra.android.model.UserParamsUpdateRequest
import com.calsatra.android.retrofit.RetrofitManager
import com.calsatra.android.privacy.PrivacyHelper
import com.calsatra.android.store.DataStore2
import com.calsatra.android.utils2.ConnectStateHolder
import com.calsatra.android.utils2.PreferenceFile
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.json.JSONException
import org.json.JSONObject

object PublicParamsUploader {
    /**
     * Key of a JSON object holding attributes not yet confirmed as uploaded; savePendingToStore
     * adds to it, a successful upload removes from it, and restorePendingAttrs reads it.
     */
    private const val STORE_KEY = "pending_pub_params"
    private const val DEBOUNCE_MS: Long = 1000

    /**
     * A non-empty map means a debounced upload is already scheduled; guarded by pendingLock.
     */
    private val pendingAttrs = LinkedHashMap<String, Any?>()
    private val pendingLock = Any()
    /**
     * uploadMutex lets only one upload run at a time, while storeMutex keeps each
     * read-modify-write of the stored JSON from interleaving with another.
     */
    private val uploadMutex = Mutex()
    private val storeMutex = Mutex()

    /**
     * Indexed by retryCount modulo the array size, so the delays repeat in a cycle of five.
     */
    private val retryDelaysMs = longArrayOf(2000L, 4000L, 6000L, 8000L, 10000L)

    private const val TAG: String = "PublicParamsUploader"

    /**
     * Holds attributes from batches that hit the retry limit; scheduleInternal merges them into
     * later batches until an upload sends their values. Guarded by memoryLock.
     */
    private val memoryCache = LinkedHashMap<String, Any?>()
    private val memoryLock = Any()

    /**
     * Every failure report goes through runOnce on this gate, and a successful upload resets it.
     */
    private val batchScheduler = OneShotGate()

    private fun reportUploadFailure(attrs: HashMap<String, Any?>, error: String, retryCount: Int) {
        var attrsJson = attrs.toString()
        // Longer strings keep their first 1021 characters plus "...", giving exactly 1024.
        if (attrsJson.length > 1024) {
            attrsJson = attrsJson.substring(0, 1021) + "..."
        }
        val params = LinkedHashMap<String, Any>()
        params["error"] = error
        params["pub_params"] = attrsJson
        params["success"] = false
        params["size"] = attrs.size
        params["retry_count"] = retryCount
        BiReporter.create()
            .putAll(params)
            .report("pub_params_upload")
    }

    private fun reportUploadSuccess(attrs: HashMap<String, Any?>, payload: JSONObject) {
        var payloadJson = payload.toString()
        if (payloadJson.length > 1024) {
            payloadJson = payloadJson.substring(0, 1021) + "..."
        }
        val params = LinkedHashMap<String, Any>()
        params["pub_params"] = payloadJson
        params["success"] = true
        params["size"] = attrs.size
        BiReporter.create()
            .putAll(params)
            .report("pub_params_upload")
    }

    private suspend fun uploadPublicParamsToServer(attrs: HashMap<String, Any?>, retryCount: Int) {
        uploadMutex.withLock {
            // Without privacy consent the batch is only persisted, with no retry;
            // restorePendingAttrs checks consent again before sending it.
            if (!PrivacyHelper.checkAgreed(DataStore2.getApplicationInstance())) {
                BaseApplication.scope.launch(Dispatchers.IO) {
                    savePendingToStore(attrs)
                }
                return
            }

            try {
                // A conversion failure is reported and returns without persisting or retrying the
                // batch.
                val jsonObject: JSONObject = try {
                    JSONObject(attrs)
                } catch (e: JSONException) {
                    LogUtil.e(TAG) { "JSON转换失败: ${e.message}" }
                    scheduleFailureReport(attrs, "JSONException:${e.message}", retryCount)
                    return
                } catch (e: ClassCastException) {
                    LogUtil.e(TAG) { "类型转换失败: ${e.message}" }
                    scheduleFailureReport(attrs, "ClassCastException:${e.message}", retryCount)
                    return
                }

                val jsonStr = jsonObject.toString()
                val item = UserParamItem("pub_params", jsonStr)
                val items = listOf(item)
                val request = UserParamsUpdateRequest(items)

                LogUtil.d(TAG) { "上传公共参数（第${retryCount}次）: size=${attrs.size}" }

                // This wait happens while uploadMutex is held, so later uploads queue behind it.
                ConnectStateHolder.disconnectChannel.await()

                val response = RetrofitManager.getApiService()
                    .updateUserAttributes(DataStore2.deviceDetail, request)
                // A null response falls into the failure branch, the same as a non-success
                // response.
                if (response?.isSuccess == true) {
                    batchScheduler.reset()
                    synchronized(memoryLock) {
                        // An entry is removed only if its cached value equals the uploaded one, so
                        // a value cached after this batch was built stays.
                        attrs.forEach { (k, v) -> if (memoryCache.containsKey(k) && memoryCache[k] == v) memoryCache.remove(k) }
                    }

                    // Only the stored entries whose values were just uploaded are removed.
                    BaseApplication.scope.launch(Dispatchers.IO) {
                        storeMutex.withLock {
                            val kvStore = KeyValueStore.getInstance(
                                DataStore2.getApplicationInstance(), PreferenceFile.SPUtils.getFileName()
                            )
                            val stored = try {
                                JSONObject(kvStore.getString(STORE_KEY, "{}") ?: "{}")
                            } catch (e: Exception) {
                                JSONObject()
                            }
                            val keys = jsonObject.keys()
                            while (keys.hasNext()) {
                                val k = keys.next()
                                // Values are compared as strings because values read back from
                                // JSON may have a different type from the original ones, for
                                // example an Integer against a Long with the same number.
                                if (stored.opt(k)?.toString() == jsonObject.opt(k)?.toString()) stored.remove(k)
                            }
                            kvStore.putString(STORE_KEY, stored.toString())
                        }
                    }

                    reportUploadSuccess(attrs, jsonObject)
                    return
                } else {
                    LogUtil.w(TAG) { "上传失败: code=${response?.code}, msg=${response?.msg}" }
                    scheduleFailureReport(
                        attrs,
                        "response code=${response?.code}",
                        retryCount
                    )
                }
            } catch (e: Exception) {
                LogUtil.e(TAG) { "上传异常: ${e.message}" }
                scheduleFailureReport(attrs, "${e::class.simpleName}:${e.message}", retryCount)
            }

            // Counts start at 0, so a batch gets up to 16 attempts before it is kept in memory and
            // in the store.
            if (retryCount >= 15) {
                LogUtil.w(TAG) { "已达最大重试次数(15)，停止重试，数据持久化到本地" }
                scheduleFailureReport(attrs, "max_retry_reached:$retryCount", retryCount)
                cacheFailedAttrs(attrs)
                BaseApplication.scope.launch(Dispatchers.IO) {
                    savePendingToStore(attrs)
                }
                return
            }

            // Persisting before each retry means a process restart still has the batch for
            // restorePendingAttrs.
            BaseApplication.scope.launch(Dispatchers.IO) {
                savePendingToStore(attrs)
            }
            BaseApplication.scope.launch {
                // For example, retryCount 7 gives index 7 % 5 = 2, so the retry waits 6000 ms.
                val delayIdx = retryCount % retryDelaysMs.size
                val delayMs = retryDelaysMs[delayIdx]
                LogUtil.w(TAG) { "触发重试，等待 ${delayMs / 1000}s（第${retryCount + 1}次，最大15次）" }
                delay(delayMs)
                // The retry goes through scheduleInternal, so if another debounced upload is
                // already pending, these attributes join it and that upload's retry count applies.
                scheduleInternal(attrs, retryCount + 1)
            }
        }
    }

    private fun cacheFailedAttrs(attrs: HashMap<String, Any?>) {
        synchronized(memoryLock) {
            memoryCache.putAll(attrs)
            LogUtil.d(TAG) { "失败参数存入内存缓存，缓存大小=${memoryCache.size}" }
        }
    }

    private fun clearMemoryCache() {
        synchronized(memoryLock) {
            if (memoryCache.isNotEmpty()) {
                val size = memoryCache.size
                memoryCache.clear()
                LogUtil.d(TAG) { "内存缓存已清除，清除数量=${size}" }
            }
        }
    }

    /**
     * The error passed here is dropped when runOnce does not run the block.
     */
    private fun scheduleFailureReport(
        attrs: HashMap<String, Any?>,
        error: String,
        retryCount: Int
    ) {
        batchScheduler.runOnce {
            reportUploadFailure(attrs, error, retryCount)
        }
    }

    /**
     * Merges attrs into the stored JSON, with new values replacing stored values for the same key.
     * Unparseable stored data is replaced by the new attributes alone.
     */
    private suspend fun savePendingToStore(attrs: HashMap<String, Any?>) {
        storeMutex.withLock {
        try {
            val kvStore = KeyValueStore.getInstance(
                DataStore2.getApplicationInstance(),
                PreferenceFile.SPUtils.getFileName()
            )

            val existingJson = kvStore.getString(STORE_KEY, "{}") ?: "{}"

            val pendingJson = try {
                JSONObject(existingJson)
            } catch (e: Exception) {
                LogUtil.w(TAG) { "解析已持久化数据失败，将重新创建: ${e.message}" }
                JSONObject()
            }

            val newAttrsJson = try {
                JSONObject(attrs)
            } catch (e: Exception) {
                LogUtil.e(TAG) { "attrs 转 JSONObject 失败: ${e.message}" }
                // If the conversion fails, the stored data is left unchanged, and returning inside
                // withLock releases storeMutex.
                return
            }

            val keys = newAttrsJson.keys()
            while (keys.hasNext()) {
                val k = keys.next()
                pendingJson.put(k, newAttrsJson.get(k))
            }

            KeyValueStore.getInstance(
                DataStore2.getApplicationInstance(),
                PreferenceFile.SPUtils.getFileName()
            ).putString(STORE_KEY, pendingJson.toString())
        } catch (e: Exception) {
            LogUtil.e(TAG) { "persistFailedAttrsToDataStore 异常: ${e.message}" }
        }
        }
    }

    private fun scheduleInternal(attrs: HashMap<String, Any?>, retryCount: Int) {
        // The caller's map is never changed: a merge builds a new HashMap.
        var finalAttrs = attrs

        // Attrs that ran out of retries earlier travel along with this batch.
        synchronized(memoryLock) {
            if (memoryCache.isNotEmpty()) {
                val cacheCopy = HashMap<String, Any?>(memoryCache)
                // New attrs overwrite cached values for the same key. Cached entries are kept
                // until an upload sends their values.
                cacheCopy.putAll(attrs)
                LogUtil.d(TAG) { "合并失败缓存：cache=${memoryCache.size}, new=${attrs.size}, merged=${cacheCopy.size}" }
                finalAttrs = cacheCopy
            }
        }

        val shouldSchedule: Boolean
        synchronized(pendingLock) {
            // Emptiness is checked before putAll, so only the first call in a debounce window
            // launches the upload. A later call with the same key replaces the earlier value.
            shouldSchedule = pendingAttrs.isEmpty()
            pendingAttrs.putAll(finalAttrs)
        }

        // Only the first caller starts the debounced upload; later callers join its queue.
        if (shouldSchedule) {
            BaseApplication.scope.launch {
                delay(DEBOUNCE_MS)
                val attrsToUpload: HashMap<String, Any?>
                synchronized(pendingLock) {
                    // Guards against the map being empty when the snapshot is taken after the
                    // delay.
                    if (pendingAttrs.isEmpty()) return@launch
                    // The map is copied and cleared under the lock, so calls made during the
                    // upload start a new debounce window.
                    attrsToUpload = HashMap(pendingAttrs)
                    pendingAttrs.clear()
                }
                uploadPublicParamsToServer(attrsToUpload, retryCount)
            }
        } else {
            LogUtil.d(TAG) { "搭车：数据已合并到待上传队列" }
        }
    }

    public fun scheduleUpload(attrs: HashMap<String, Any?>) {
        // New attributes start at retry count 0.
        scheduleInternal(attrs, 0)
    }

    suspend fun restorePendingAttrs() {
        try {
            // Without consent the stored data is left in place for a later restore.
            if (!PrivacyHelper.checkAgreed(DataStore2.getApplicationInstance())) {
                LogUtil.d(TAG) { "用户未同意隐私协议，暂不恢复待上传的公共参数" }
                return
            }

            val kvStore = KeyValueStore.getInstance(
                DataStore2.getApplicationInstance(),
                PreferenceFile.SPUtils.getFileName()
            )

            val pendingJson = try {
                JSONObject(kvStore.getString(STORE_KEY, "{}") ?: "{}")
            } catch (e: Exception) {
                LogUtil.w(TAG) { "解析持久化数据失败，将跳过恢复: ${e.message}" }
                JSONObject()
            }

            // An empty or unparseable store schedules nothing.
            if (pendingJson.length() == 0) return

            val attrsList = HashMap<String, Any?>()
            val keys = pendingJson.keys()
            while (keys.hasNext()) {
                val k = keys.next()
                // A JSON null becomes a Kotlin null; nested values stay as JSONObject or
                // JSONArray.
                val value = if (pendingJson.isNull(k)) null else pendingJson.get(k)
                attrsList[k] = value
            }

            if (attrsList.isNotEmpty()) {
                // Restored attributes restart at retry count 0 and stay in the store until an
                // upload succeeds.
                scheduleInternal(attrsList, 0)
            }
        } catch (e: Exception) {
            LogUtil.e(TAG) { "restoreFromLocal 异常: ${e.message}" }
        }
    }
}
