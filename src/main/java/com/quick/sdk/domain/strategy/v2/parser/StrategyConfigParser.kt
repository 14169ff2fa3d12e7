/*
 * Turns JSON strings into strategy, DNS, engine-switch and test-switch config objects through one
 * shared Gson instance. Every public parse method makes the same fromJson call and turns any
 * exception into a printed stack trace and a null result, so callers must null-check. Fields
 * declared as TargetDef go through a registered deserializer that picks a concrete subclass from
 * the JSON "type" field.
 */
package com.quick.sdk.domain.strategy.v2.parser

import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import com.quick.sdk.domain.strategy.v2.model.DnsConfig
import com.quick.sdk.domain.strategy.v2.model.EngineSwitchConfig
import com.quick.sdk.domain.strategy.v2.model.HostTargetDef
import com.quick.sdk.domain.strategy.v2.model.IpFromMemTargetDef
import com.quick.sdk.domain.strategy.v2.model.IpHostTargetDef
import com.quick.sdk.domain.strategy.v2.model.StrategyConfig
import com.quick.sdk.domain.strategy.v2.model.TargetDef
import com.quick.sdk.domain.strategy.v2.model.TestSwitchesConfig
import java.lang.reflect.Type

/**
 * 策略配置解析器
 * 负责将 JSON 内容解析为配置对象
 */
object StrategyConfigParser {

    /**
     * Built on first use and shared by every parse method, so the TargetDef adapter is registered
     * once and applies to all four config types.
     */
    private val gson by lazy {
        GsonBuilder()
            .registerTypeAdapter(TargetDef::class.java, TargetDefDeserializer())
            .create()
    }

    /**
     * 解析策略配置
     * @param json JSON 内容
     * @return 解析后的配置对象，解析失败返回null
     */
    fun parseStrategyConfig(json: String): StrategyConfig? {
        // Malformed JSON and an unknown target type both throw inside fromJson and land in the
        // catch below, so one bad target discards the whole config.
        return try {
            gson.fromJson(json, StrategyConfig::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * 解析 DNS 配置
     * @param json JSON 内容
     * @return 解析后的 DNS 配置，解析失败返回null
     */
    fun parseDnsConfig(json: String): DnsConfig? {
        return try {
            gson.fromJson(json, DnsConfig::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * 解析引擎开关配置
     * @param json JSON 内容
     * @return 解析后的引擎开关配置，解析失败返回null
     */
    fun parseEngineSwitchConfig(json: String): EngineSwitchConfig? {
        return try {
            gson.fromJson(json, EngineSwitchConfig::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Gson 自定义反序列化器，根据 type 字段选择正确的子类
     */
    private class TargetDefDeserializer : JsonDeserializer<TargetDef> {
        override fun deserialize(
            json: JsonElement,
            typeOfT: Type,
            context: JsonDeserializationContext
        ): TargetDef {
            // A target given as a non-object, such as an array, throws IllegalStateException here.
            val jsonObj = json.asJsonObject
            // A target with no "type" key, such as {"ip": ...}, is read as HostTargetDef; an
            // explicit JSON null type makes asString throw instead.
            val type = jsonObj.get("type")?.asString ?: "host" // 默认当作 host 类型

            // Each branch asks for a concrete subclass, so Gson uses its default reflective
            // mapping for it rather than calling this deserializer again.
            return when (type) {
                "host" -> context.deserialize(json, HostTargetDef::class.java)
                "ip_host" -> context.deserialize(json, IpHostTargetDef::class.java)
                "ip_from_mem" -> context.deserialize(json, IpFromMemTargetDef::class.java)
                else -> throw JsonParseException("Unknown target type: $type")
            }
        }
    }

    /**
     * 解析测速开关配置
     */
    fun parseTestSwitchesConfig(json: String): TestSwitchesConfig? {
        return try {
            gson.fromJson(json, TestSwitchesConfig::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}
