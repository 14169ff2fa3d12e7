/*
 * Uses reflection to read the static connectSent AtomicBoolean on TenjinSDK and returns its
 * current value, or null when it cannot. The first isConnectSent call looks up the Field, and that
 * lookup is never repeated. A lookup error, a wrong field type or a failed read sets enabled to
 * false, after which every call returns null at once.
 */
package com.calsatra.android.attribution

import com.tenjin.android.TenjinSDK
import java.lang.reflect.Field
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 反射读取器：通过反射读取 TenjinSDK 的静态字段 connectSent
 */
class ConnectSentReader(private val logger: Logger) {
    /**
     * Cached only after a test read shows the field holds an AtomicBoolean.
     */
    private var connectSentField: Field? = null
    /**
     * Set before the lookup runs, so a failed lookup is not retried.
     */
    private var initAttempted = false
    private var enabled = true

    private fun initReflection() {
        initAttempted = true
        try {
            if (logger.isSensitiveLogOn()) {
                logger.debug(TAG, "Initializing reflection for connectSent field...")
            }

            val field = TenjinSDK::class.java.getDeclaredField("connectSent")
            field.isAccessible = true

            // 尝试读取一次（读取 null 实例的静态字段）
            val testValue = field.get(null)
            // Passing null reads the static field; a null value or any other type fails this check
            // and disables the reader.
            if (testValue is AtomicBoolean) {
                connectSentField = field
                if (logger.isSensitiveLogOn()) {
                    logger.debug(TAG, "✅ Reflection initialized successfully")
                }
            } else {
                if (logger.isSensitiveLogOn()) {
                    logger.error(
                        TAG,
                        "Field type mismatch: expected AtomicBoolean, got ${testValue?.javaClass}"
                    )
                }
                enabled = false
            }
        } catch (e: NoSuchFieldException) {
            if (logger.isSensitiveLogOn()) {
                logger.error(
                    TAG,
                    "❌ Field 'connectSent' not found - SDK version might have changed " + e
                )
            }
            enabled = false
            connectSentField = null
        } catch (e: SecurityException) {
            if (logger.isSensitiveLogOn()) {
                logger.error(
                    TAG,
                    "❌ Security exception - reflection not allowed " + e
                )
            }
            enabled = false
            connectSentField = null
        } catch (e: Exception) {
            if (logger.isSensitiveLogOn()) {
                logger.error(
                    TAG,
                    "❌ Unexpected error during reflection initialization " + e
                )
            }
            enabled = false
            connectSentField = null
        }
    }

    /**
     * 读取 connectSent 字段的当前值
     * @return 字段中 AtomicBoolean 的值；反射不可用或读取失败时返回 null
     */
    fun isConnectSent(): Boolean? {
        if (!enabled) return null
        // The lookup happens here, on first use.
        if (!initAttempted) {
            initReflection()
        }

        // Null here means the lookup finished without caching a field, and enabled has already
        // been set to false.
        val field = connectSentField ?: return null

        // The value is read again on every call because the flag can change; if the field stops
        // holding an AtomicBoolean, the as? cast yields null without disabling the reader.
        return try {
            val value = field.get(null)
            (value as? AtomicBoolean)?.get()
        } catch (e: IllegalAccessException) {
            // Read failures are logged whatever the sensitive switch says, and they disable the
            // reader permanently.
            logger.error(TAG, "Access denied when reading connectSent " + e)
            enabled = false
            null
        } catch (e: Exception) {
            logger.error(TAG, "Error reading connectSent: ${e.message}" + e)
            enabled = false
            null
        }
    }

    companion object {
        private const val TAG = "TenjinAttribution.Reflector"
    }
}
