/*
 * Holds one analytics event together with the device, app, user and connection context that goes
 * with it, in a shape Gson maps to JSON keys given by each @SerializedName. Callers must supply
 * the required device and app fields when constructing it. The var fields, such as vip,
 * connect_status, firebase_id, adjust_adid and the connect values, can be filled in or changed
 * later. The private vals are still written by Gson, but Kotlin code outside the class can read
 * only event_time, event_name, event_id and the vars.
 */
package com.calsatra.android.bean

import com.google.gson.annotations.SerializedName

/**
 * As a data class, its equals, hashCode, copy and toString cover every constructor field, private
 * ones included, so two events differ if any context value differs. Defaults apply only to Kotlin
 * callers: platform becomes "android", connect_status becomes 0 and the optional strings become
 * empty. There is no no-arg constructor, so Gson creates instances from JSON without running this
 * constructor. A missing key then leaves its field null or 0 despite the non-null type.
 */
data class EventData(
    /**
     * Android 设备 ID
     */
    @SerializedName("android_device_id")
    private val android_device_id: String,

    /**
     * 应用名称
     */
    @SerializedName("app_name")
    private val app_name: String,

    /**
     * 事件时间
     */
    @SerializedName("event_time")
    val event_time: Long,

    /**
     * 事件名称
     */
    @SerializedName("event_name")
    val event_name: String,

    /**
     * 事件 ID
     */
    @SerializedName("event_id")
    val event_id: Int,

    /**
     * 事件附加数据
     */
    @SerializedName("event_value")
    private val event_value: String,

    /**
     * 平台 (android)
     */
    @SerializedName("platform")
    private val platform: String = "android",

    /**
     * 应用版本
     */
    @SerializedName("app_version")
    private val app_version: String,

    /**
     * 国家
     */
    @SerializedName("country")
    private val country: String,

    /**
     * 系统语言
     */
    @SerializedName("language")
    private val language: String,

    /**
     * VIP用户
     */
    @SerializedName("vip")
    var vip: String = "",

    /**
     * 连接状态
     */
    @SerializedName("connect_status")
    var connect_status: Int = 0,

    /**
     * ab_group
     */
    @SerializedName("ab_group")
    private val ab_group: String,

    /**
     * ab_group_firebase
     */
    @SerializedName("ab_group_firebase")
    var ab_group_firebase: String,

    /**
     * Android API 级别
     */
    @SerializedName("api_level")
    private val api_level: Int,

    /**
     * Android OS 版本
     */
    @SerializedName("os_version")
    private val os_version: String,

    /**
     * IP 地址
     */
    @SerializedName("ip")
    private val ip: String,

    /**
     * 设备机型型号
     */
    @SerializedName("device_model")
    private val device_model: String,

    /**
     * 设备品牌
     */
    @SerializedName("device_brand")
    private val device_brand: String,

    /**
     * 安装时间
     */
    @SerializedName("install_time")
    private val install_time: Long,

    /**
     * firebaseId
     */
    @SerializedName("firebase_id")
    var firebase_id: String,

    /**
     * Adjust ADID
     */
    @SerializedName("adjust_adid")
    var adjust_adid: String = "",

    /**
     * 连接的国家
     */
    @SerializedName("connect_country")
    var connect_country: String = "",

    /**
     * 连接的城市
     */
    @SerializedName("connect_city")
    var connect_city: String = "",

    /**
     * 连接的线路类型
     */
    @SerializedName("connect_type")
    var connect_type: String = "",

    /**
     * 连接的应用
     */
    @SerializedName("connect_application")
    var connect_application: String = "",

    /**
     * 连接的 IP
     */
    @SerializedName("connect_ip")
    var connect_ip: String = "",

    /**
     * 断开连接后的 IP 国家地区
     */
    @SerializedName("disconnected_ip_country")
    var disconnected_ip_country: String = "",

    /**
     * 连接成功后的 IP 国家地区
     */
    @SerializedName("connected_ip_country")
    var connected_ip_country: String = ""
)
