/*
 * Turns a raw socket message into a parsed bean. The message has a UTF-8 JSON header and an
 * optional body that is compressed and encrypted. build is the only way to get one: it reads op
 * from the header, then decompresses, decrypts and parses the body, recording sizes and
 * decompression time. Any exception is logged and swallowed, so a bean can come back with a header
 * but a null body.
 */
package com.galtenor.kxqp.ads.parallel

import android.util.Log
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.calsatra.android.compress.CompressUtil
import com.calsatra.android.storage2.CryptoUtils

class AdSocketMsgBean private constructor() {
    companion object {
        fun build(header: ByteArray?, body: ByteArray?): AdSocketMsgBean? {
            if (header == null || header.isEmpty()) {
                return null
            }
            val bean = AdSocketMsgBean()
            try {
                val headerString = String(header, Charsets.UTF_8)
                bean.header = JsonParser.parseString(headerString).asJsonObject
                bean.header?.let {
                    // A missing op key throws here; the catch then leaves op empty, so build
                    // returns null.
                    bean.op = it["op"].asString
                }
                body?.let {
                    val startTime = System.currentTimeMillis()
                    val baBody = CompressUtil.decompress(body)
                    // Measures decompression only, not decryption or JSON parsing.
                    bean.decodeTimeMillis = System.currentTimeMillis() - startTime
                    baBody?.let {
                        val bodyString = String(baBody, Charsets.UTF_8)
                        bean.body =
                            JsonParser.parseString(CryptoUtils.decrypt(bodyString, "utf-8")).asJsonObject
                        bean.bodyLength = baBody.size.toLong()
                    }
                    // This is the compressed size, while bodyLength is the decompressed size;
                    // neither is set if an earlier body step threw.
                    bean.rawBodyLength = body.size.toLong()
                }
            } catch (e: Exception) {
                Log.d("AdSocketMsgBean", "failed in builder : ${e.message}")
            }
            // Null only for a bad header or empty op; body failures alone still yield a bean.
            if (bean.op == "" || bean.header == null) {
                return null
            }
            return bean
        }
    }

    var header: JsonObject? = null
    @JvmField
    var body: JsonObject? = null
    @JvmField
    var bodyLength = 0L
    @JvmField
    var rawBodyLength = 0L
    @JvmField
    var decodeTimeMillis = 0L
    @JvmField
    var op = ""

    override fun toString(): String {
        return "AdSocketMsgBean: \n" +
                "header : " + "\t$header" +
                "\nbody : " + "\t$body"
    }

}
