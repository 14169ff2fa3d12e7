/*
 * Fills analytics payloads with device, channel and connection fields. addCommonParams writes a
 * set of keys into a caller's JSONObject, while addAttributes merges the map from
 * buildConnectionAttrs into a caller's HashMap and adds the VIP type and installation id. Both
 * change the object passed in rather than returning a new one, so any existing entries under the
 * same keys are overwritten.
 */
package com.calsatra.android.analytics2

import android.content.Context
import com.github.shadowsocks.bg.BaseService
import com.github.shadowsocks.preference.DataStore
import com.calsatra.android.adevent.ContextProvider
import com.calsatra.android.attribution.TenjinManager
import com.calsatra.android.bi.BiManager
import com.calsatra.android.info.PhoneInfoUser
import com.calsatra.android.nuser.ChannelPrefs
import com.calsatra.android.store.DataStore2
import org.json.JSONException
import org.json.JSONObject
import java.util.HashMap

/**
 * Utilities for building common and connection-related event attributes.
 */
object EventParams {

    /**
     * Any put here can throw JSONException, which passes up to the caller. If a getter returns
     * null, org.json's put removes that key instead of storing it. now_channel and now_sub_channel
     * are constants, unlike the first, last and nuserid channel values read from ChannelPrefs.
     */
    @Throws(JSONException::class)
    fun addCommonParams(context: Context, commonParam: JSONObject) {
        commonParam.put("os", "Android")
        commonParam.put("android", PhoneInfoUser.getAid(context))
        commonParam.put("bi_appid", BiManager.appId)
        commonParam.put("productId", 9000)
        commonParam.put("nuser_id", ChannelPrefs.getNuserId())
        commonParam.put("nuserid_is_new", ChannelPrefs.getNuserIdIsNew())
        commonParam.put("nuserid_ad_sub_channel", ChannelPrefs.getNuserIdAdSubChannel())
        commonParam.put("nuserid_activation_date", ChannelPrefs.getNuserIdActivationDate())
        commonParam.put("nuserid_channel", ChannelPrefs.getNuserIdChannel())
        commonParam.put("nuserid_sub_channel", ChannelPrefs.getNuserIdSubChannel())
        commonParam.put("first_channel", ChannelPrefs.getFirstChannel())
        commonParam.put("first_sub_channel", ChannelPrefs.getFirstSubChannel())
        commonParam.put("last_channel", ChannelPrefs.getLastChannel())
        commonParam.put("last_sub_channel", ChannelPrefs.getLastSubChannel())
        commonParam.put("now_channel", 2010022)
        commonParam.put("now_sub_channel", 1)
        commonParam.put("Tid", TenjinManager.getInstallationId(context))
    }

    /**
     * Reads the connection state and node from DataStore once and returns a map that always holds
     * connection_type plus the five connect_* keys. When connected, each missing node field
     * becomes "-". When not connected, every connect_* value is the literal string "null", which
     * keeps that case apart from a connected node with an unknown field.
     */
    fun buildConnectionAttrs(): HashMap<String, Any?> {
        val current = DataStore.connectedNode
        val connected = DataStore.state == BaseService.State.Connected
        val attrs = hashMapOf<String, Any?>(
            "connection_type" to if (connected) "YES" else "No"
        )
        if (connected) {
            attrs["connect_country"] = current?.country ?: "-"
            attrs["connect_city"] = current?.city ?: "-"
            // A vip of 0 maps to "free" and any other non-null value, for example 2, maps to
            // "VIP". A missing node or a null vip gives "-".
            attrs["connect_vip_type"] = when (current?.vip) {
                null -> "-"
                0 -> "free"
                else -> "VIP"
            }
            attrs["connect_application"] = current?.app?.name ?: "-"
            attrs["connect_IP"] = current?.ip ?: "-"
        } else {
            attrs["connect_country"] = "null"
            attrs["connect_city"] = "null"
            attrs["connect_vip_type"] = "null"
            attrs["connect_application"] = "null"
            attrs["connect_IP"] = "null"
        }
        return attrs
    }

    /**
     * Connection attributes are merged first, so keys in attrs with those names are replaced. The
     * installation id is read with ContextProvider's context; the context parameter is not read.
     */
    fun addAttributes(context: Context, attrs: HashMap<String, Any?>) {
        attrs.putAll(buildConnectionAttrs())
        attrs["vip_type"] = DataStore2.getVipType()
        attrs["tenjinid"] = TenjinManager.getInstallationId(ContextProvider.getContext())
    }
}
