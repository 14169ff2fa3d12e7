/*
 * Coroutine exception handler for cache work. It logs the exception under the cache id, then
 * clears cacheFlag on the AdPosition whose ordinal equals that id.
 */
package com.calsatra.android.ads

import com.galtenor.kxqp.util.LogUtil
import com.calsatra.android.ads3.AdPosition
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

// 缓存协程出现异常时记录日志并重置该位置的加载标记
class CacheExceptionHandler(private val cacheId: Int) :
    AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        LogUtil.logError(
            "${SplashAdManager.tag}_$cacheId",
            "flow_205_8, Caught exception: $exception"
        )
        val placeId = cacheId
        // An id outside the enum's range maps to UNKNOWN, so UNKNOWN's flag is cleared instead.
        val adPosition = AdPosition.entries.getOrElse(placeId) { AdPosition.UNKNOWN }
        adPosition.cacheFlag.set(false)
    }
}
