/*
 * Models a push notification whose JSON arrives in an Intent string extra and is parsed with Gson.
 * parseIntent reads the extra and hands back the shared defaultInstance when it is empty.
 * Otherwise it parses the JSON, gives the result a fresh hashId and records it in a private
 * registry keyed by that hashId. Serializable lets an instance travel inside Intents and Bundles.
 */
package com.galtenor.kxqp.push.model

import android.content.Intent
import android.text.TextUtils
import com.google.gson.annotations.SerializedName
import com.calsatra.android.ads5.GsonHelper
import com.calsatra.android.extension.orDefault
import java.io.Serializable

class PushData : Serializable {

    /**
     * Overwritten by refreshHashId after every parse, so the same push id parsed at different
     * milliseconds gets different keys.
     */
    var hashId = 0
        private set

    @SerializedName("id")
    val id: String? = null

    @SerializedName("title")
    var title: String? = null

    @SerializedName("content")
    var content: String? = null

    @SerializedName("enterpage")
    val enterPage: String? = null

    @SerializedName("extra")
    val extra: String? = null

    @SerializedName("serverStr")
    val serverStr: String? = null

    @SerializedName("receipt_time")
    var receiptTime: Long? = null

    var channel:String? = null
    fun refreshHashId(): PushData {
        // Builds the key from "#" + id + current millis, e.g. "#abc" followed by the timestamp. A
        // null id becomes the text "#null" through the string template.
        hashId = ("#$id" + System.currentTimeMillis()).hashCode()
        return this
    }

    companion object {

        /**
         * Written only by parseIntent, with one entry per parsed push under its hashId.
         */
        private val registry: HashMap<Int, PushData> = HashMap()

        const val JSON_TAG_PUSH_CONFIG = "notifications_config"

        /**
         * Returned as-is for an empty extra, with hashId 0, and not added to the registry. title
         * and content are vars, so changing them on this object affects every caller that received
         * it.
         */
        val defaultInstance: PushData = PushData()

        private fun readConfigExtra(intent: Intent): String? {
            return intent.getStringExtra(JSON_TAG_PUSH_CONFIG)
        }

        fun parseIntent(intent: Intent): PushData {
            val jsonStr = readConfigExtra(intent)

            if (TextUtils.isEmpty(jsonStr)) {
                return defaultInstance
            }

            // isEmpty returned false, so jsonStr is non-null when it reaches the non-null
            // assertion.
            val fbConfig = parseJson(jsonStr!!)
            registry[fbConfig.hashId] = fbConfig

            return fbConfig
        }

        private fun parseJson(jsonStr: String): PushData {

            if (TextUtils.isEmpty(jsonStr)) {
                return defaultInstance
            }

            val pushData : PushData? = try {
                // If GsonHelper.gson is null, the non-null assertion throws inside this try, and
                // the catch then takes the same null path as a parse error.
                GsonHelper.gson!!.fromJson(jsonStr, PushData::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
            // On a parse failure a fresh empty PushData gets a new hashId here and is then
            // registered like a parsed push.
            return orDefault(pushData, PushData()).refreshHashId()
        }

    }
}
