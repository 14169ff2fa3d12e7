/*
 * Backs every row with an in-memory PreferenceDataStore: reads see pending edits first and the
 * live profile second, and the profile changes only when apply copies the edits in. The KEY_
 * constants tie the rows, read and the apply loop together, so a field added to one needs the same
 * key in the others.
 */
package com.calsatra.android.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.preference.EditTextPreference
import androidx.preference.Preference
import androidx.preference.PreferenceDataStore
import androidx.preference.PreferenceFragmentCompat
import com.github.shadowsocks.preference.DataStore
import com.github.shadowsocks.preference.PluginPreference
import com.calsatra.android.R
import com.calsatra.android.ui.activity.UdpFallbackProfileActivity
import com.calsatra.android.vpnprofile.VpnProfileLoader

/**
 * ProfileConfigActivity's editor of the VPN engine's current profile (VpnProfileLoader.profile).
 * Edits are kept here and marked in DataStore.dirty; the menu's apply item writes them into the
 * profile and closes the page. The UDP fallback row opens UdpFallbackProfileActivity.
 */
class ProfileConfigFragment : PreferenceFragmentCompat() {
    /**
     * A key present with a null value is a real edit, such as a cleared plugin, and hides the
     * profile's value.
     */
    private val edits = HashMap<String, String?>()

    private val store = object : PreferenceDataStore() {
        // Checking containsKey rather than testing for null keeps an edited null from falling back
        // to the profile. An unedited key that read does not know gives defValue.
        override fun getString(key: String, defValue: String?): String? =
            if (edits.containsKey(key)) edits[key] else read(key) ?: defValue

        override fun putString(key: String, value: String?) {
            edits[key] = value
            DataStore.dirty = true
        }
    }

    private fun read(key: String): String? = with(VpnProfileLoader.profile) {
        when (key) {
            KEY_NAME -> name
            KEY_HOST -> host
            KEY_PORT -> remotePort.toString()
            KEY_PASSWORD -> password
            KEY_METHOD -> method
            KEY_PLUGIN -> plugin
            else -> null
        }
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        DataStore.profileId = VpnProfileLoader.profile.id
        // Set before any row is added, so each row reads and writes through this store as it is
        // attached.
        preferenceManager.preferenceDataStore = store
        val context = preferenceManager.context
        val screen = preferenceManager.createPreferenceScreen(context)
        preferenceScreen = screen
        for ((key, title) in listOf(KEY_NAME to R.string.profile_name, KEY_HOST to R.string.server_host,
            KEY_PORT to R.string.remote_port, KEY_PASSWORD to R.string.password, KEY_METHOD to R.string.enc_method)) {
            screen.addPreference(EditTextPreference(context).apply {
                this.key = key
                setTitle(title)
                summaryProvider = EditTextPreference.SimpleSummaryProvider.getInstance()
            })
        }
        screen.addPreference(PluginPreference(context).apply {
            key = KEY_PLUGIN
            setTitle(R.string.plugin)
            entries = arrayOf(getString(R.string.plugin_disabled))
            // The disabled label stores the empty string.
            entryValues = arrayOf("")
        })
        screen.addPreference(Preference(context).apply {
            setTitle(R.string.udp_fallback)
            setOnPreferenceClickListener {
                startActivity(Intent(context, UdpFallbackProfileActivity::class.java))
                true
            }
        })
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Any other item, such as home, leaves the edits pending.
        if (item.itemId != R.id.action_apply) return super.onOptionsItemSelected(item)
        with(VpnProfileLoader.profile) {
            for ((key, value) in edits) when (key) {
                KEY_NAME -> name = value
                // Host, password and method turn null into an empty string, while name and plugin
                // keep null.
                KEY_HOST -> host = value.orEmpty()
                // A null or non-numeric port, for example "80a", keeps the current port.
                KEY_PORT -> remotePort = value?.toIntOrNull() ?: remotePort
                KEY_PASSWORD -> password = value.orEmpty()
                KEY_METHOD -> method = value.orEmpty()
                KEY_PLUGIN -> plugin = value
            }
        }
        // Once the edits are cleared, getString reads the updated profile again.
        edits.clear()
        DataStore.dirty = false
        requireActivity().finish()
        return true
    }

    private companion object {
        const val KEY_NAME = "profileName"
        const val KEY_HOST = "proxy"
        const val KEY_PORT = "remotePortNum"
        const val KEY_PASSWORD = "sitekey"
        const val KEY_METHOD = "encMethod"
        const val KEY_PLUGIN = "plugin"
    }
}
