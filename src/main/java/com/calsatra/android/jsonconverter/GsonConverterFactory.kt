/*
 * Plugs Gson into Retrofit, with a response path that can unwrap and decrypt a JSON envelope's
 * "data" field before Gson sees it. Both converter methods look up a Gson TypeAdapter for the
 * target type and wrap it in ResponseConverter or RequestConverter. ResponseConverter parses the
 * body with org.json. For ExtraHttpResult targets it copies the other top-level fields into
 * "extraData". It replaces an encrypted "data" string with the decrypted JSON, then hands the
 * rewritten text to the adapter. RequestConverter serialises a value as UTF-8 JSON.
 */
package com.calsatra.android.jsonconverter

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonWriter
import com.calsatra.android.model.ExtraHttpResult
import com.calsatra.android.storage2.CryptoUtils
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.ResponseBody
import org.json.JSONArray
import org.json.JSONObject
import java.io.IOException
import java.io.OutputStreamWriter
import java.io.Writer
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.nio.charset.Charset
import okio.Buffer
import retrofit2.Converter
import retrofit2.Retrofit

/** A [converter factory][Converter.Factory] which uses [Gson] for JSON. */
// 定义一个名为GsonConverterFactory的类，继承自Converter.Factory
class GsonConverterFactory private constructor(
    private val gson: Gson
) : Converter.Factory() {

    override fun responseBodyConverter(
        type: Type,
        annotations: Array<out Annotation>,
        retrofit: Retrofit
    ): Converter<ResponseBody, *> {
        // 获取指定类型的适配器
        val adapter = gson.getAdapter(TypeToken.get(type))
        // 返回一个ResponseConverter实例，用于处理响应体的转换
        return ResponseConverter(adapter, type)
    }

    override fun requestBodyConverter(
        type: Type,
        parameterAnnotations: Array<out Annotation>,
        methodAnnotations: Array<out Annotation>,
        retrofit: Retrofit
    ): RequestConverter<out Any?> {
        // 获取指定类型的适配器，并返回一个RequestConverter实例
        val adapter = gson.getAdapter(TypeToken.get(type))
        // The factory's Gson is passed along, so the JsonWriter built in RequestConverter follows
        // this Gson's writer settings.
        return RequestConverter(gson, adapter)
    }

    /**
     * The constructor is private, so create is the only way to build the factory.
     */
    companion object Factory {

        /**
         * Create an instance using `gson` for conversion. Encoding to JSON and
         * decoding from JSON (when no charset is specified by a header) will use UTF-8.
         */
        fun create(gson: Gson): GsonConverterFactory = GsonConverterFactory(gson)
    }

    /**
     * The adapter is already resolved for dataType. dataType is kept only so convert can test the
     * target against ExtraHttpResult.
     */
    private inner class ResponseConverter<T>(
        private val adapter: TypeAdapter<T>,
        private val dataType: Type
    ) : Converter<ResponseBody, T> {

        // 辅助函数，用于判断是否是ExtraHttpResult类型
        private fun isExtraHttpResult(type: Type): Boolean {
            // Matches both the raw class and a generic form such as ExtraHttpResult<Foo>, by
            // comparing the ParameterizedType's raw type.
            return type == ExtraHttpResult::class.java || type is ParameterizedType && type.rawType == ExtraHttpResult::class.java
        }

        @Throws(IOException::class)
        override fun convert(value: ResponseBody): T {

            // 获取ResponseBody的字符串表示
            val source = value.string()
            // Any exception in this block is printed, and the original text is then parsed
            // unchanged below. This covers a body that is not a JSON object, a null decrypt result
            // hitting the !! assertion, or an adapter failure on the rewritten text.
            try {

                // 将字符串转换为JSONObject
                val jsonObject = JSONObject(source)
                // 从JSONObject中获取data字段的值
                val dataStr = jsonObject.optString("data")
                // 如果指定的类型是ExtraHttpResult或以其为原始类型的参数化类型
                if (isExtraHttpResult(dataType)) {
                    // 创建一个新的JSONObject，用于存储除data字段外的其他字段
                    val extraData = JSONObject(source)
                    // extraData is parsed separately from source, so removing "data" here leaves
                    // jsonObject's own data field intact. For {"code":0,"data":"x"}, extraData
                    // becomes {"code":0}.
                    extraData.remove("data")
                    // 将extraData对象放入原JSONObject中，以便后续处理
                    jsonObject.put("extraData", extraData)
                }

                // 如果dataStr是加密数据
                if (CryptoUtils.isEncrypted(dataStr)) {

                    // 对dataStr进行解密操作
                    val decodedStr = CryptoUtils.decrypt2(dataStr, "utf-8")!!
                    // If the decrypted text starts with neither "{" nor "[", it goes back as a
                    // plain JSON string. A decrypted 42, for example, is stored as "42".
                    var dataObj: Any = decodedStr

                    // 从jsonObject中移除data字段
                    jsonObject.remove("data")

                    // 根据解密后的字符串格式，尝试将其转换为JSONObject或JSONArray
                    if (decodedStr.startsWith("{")) {
                        dataObj = JSONObject(decodedStr)
                    } else if (decodedStr.startsWith("[")) {
                        dataObj = JSONArray(decodedStr)
                    }

                    // 将解密后的数据对象放回jsonObject中，键名为"data"
                    jsonObject.put("data", dataObj)

                    // 使用adapter将jsonObject的字符串表示转换为所需类型的对象并返回
                    return adapter.fromJson(jsonObject.toString())
                }
                // 否则直接使用adapter将jsonObject的字符串表示转换为所需类型的对象并返回
                return adapter.fromJson(jsonObject.toString())

            } catch (e: Exception) {
                e.printStackTrace()
            }
            // This line is reached only after an exception. value.string() has already consumed
            // the body, so the saved source text is reused here.
            return adapter.fromJson(source)
        }
    }

    inner class RequestConverter<T>(
        private val gson: Gson,
        private val adapter: TypeAdapter<T>
    ) : Converter<T, RequestBody> {
        /**
         * Gson writes into an in-memory okio Buffer through a UTF-8 writer. Closing the JsonWriter
         * flushes the writer into the buffer before readByteString takes the bytes; without that
         * step the body could be cut short.
         */
        override fun convert(value: T): RequestBody {
            val buffer = Buffer()
            val writer: Writer = OutputStreamWriter(buffer.outputStream(), Charset.forName("UTF-8"))
            val jsonWriter: JsonWriter = gson.newJsonWriter(writer)
            adapter.write(jsonWriter, value)
            jsonWriter.close()
            return RequestBody.create(
                "application/json; charset=UTF-8".toMediaTypeOrNull(),
                buffer.readByteString()
            )
        }
    }
}
