/*
 * Saves and loads an encrypted NodeExtraBean for the current node's app, in the sp_node_cache
 * store under a key that ends in the app package. Saving turns the bean into JSON and encrypts it
 * with AesCipher. Loading decrypts with AesCipher.aesKey and parses the result through
 * NodeExtraTypeToken.
 */
package com.galtenor.kxqp.gs.util

import android.content.Context
import android.text.TextUtils
import com.galtenor.kxqp.util.LogUtil
import com.github.shadowsocks.preference.DataStore
import com.google.gson.Gson
import com.calsatra.android.ads5.AesCipher
import com.calsatra.android.bean.NodeExtraBean

class SpHelper {
    companion object {
        fun getNodeExtra(context: Context): NodeExtraBean? {
            val connect = DataStore.curNode
            // Without a current node and its app package there is no key to read, so the method
            // returns null.
            val pkg = connect?.app?.pkg ?: return null

            val sharedPreferences = KeyValueStore.getInstance(context, "sp_node_cache")

            val serializedBean = DataStore.curNode?.app?.pkg.let { pkg ->
                val key = "sp_node_cache_extra_$pkg"
                sharedPreferences.getString(key, null)
            }

            // An absent or empty stored value returns null. A decryption or parse exception also
            // returns null and is logged only in debug builds.
            return if (!TextUtils.isEmpty(serializedBean)) try {
                val gson = Gson()
                val json = AesCipher.decryptString(serializedBean, AesCipher.aesKey)
                gson.fromJson<NodeExtraBean>(json, NodeExtraTypeToken().type)
            } catch (e: Exception) {
                if (LogUtil.isDebug()) LogUtil.logErrorDefault(e.message)
                null
            } else null
        }

        fun saveNodeExtra(context: Context, bypass: NodeExtraBean?) {
            val connect = DataStore.curNode
            val pkg = connect?.app?.pkg ?: return

            val serializedBean = if (bypass != null) try {
                val gson = Gson()
                val json = gson.toJson(bypass)
                AesCipher.encryptString(json)
            } catch (e: Exception) {
                if (LogUtil.isDebug()) LogUtil.logErrorDefault(e.message)
                null
            } else null

            // Nothing is written when the bean is null or encryption fails, so any earlier entry
            // under this key stays in place.
            if (!TextUtils.isEmpty(serializedBean)) {
                val sharedPreferences = KeyValueStore.getInstance(context, "sp_node_cache")
                val key = "sp_node_cache_extra_${DataStore.curNode?.app?.pkg}"
                sharedPreferences.putString(key, serializedBean)
            }
        }
    }
}
