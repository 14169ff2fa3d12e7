/*
 * A ListPreference that takes over its own change listener. The constructor puts an internal
 * listener on the superclass, and any listener set later is only stored. On each change, the
 * stored listener is asked first, and the new value is written only if it does not return false.
 * Summary refresh is an empty hook.
 */
package com.github.shadowsocks.preference

import android.content.Context
import android.util.AttributeSet
import androidx.preference.ListPreference
import androidx.preference.Preference
import com.calsatra.android.R

class PluginPreference constructor(context: Context, attrs: AttributeSet? = null
) : ListPreference(context, attrs) {
    private fun handlePreferenceChange(plugin: PluginPreference, preference: Preference, o: Any?): Boolean {
        // A missing listener counts as approval, because null == false is false.
        if (plugin.onChangeListener?.onPreferenceChange(preference, o) == false) return false
        plugin.value = o.toString()
        return true
    }

    private val unknown: String = context.getString(R.string.plugin_unknown)
    private var onChangeListener: OnPreferenceChangeListener? = null

    fun refreshSummary() {
        // The summary is left as it is.
    }

    override fun onSetInitialValue(defaultValue: Any?) {
        super.onSetInitialValue(defaultValue)
        refreshSummary()
    }

    // The external listener is only kept here; the internal one consults it and then stores the value.
    override fun setOnPreferenceChangeListener(onPreferenceChangeListener: OnPreferenceChangeListener?) {
        onChangeListener = onPreferenceChangeListener
    }

    init {
        super.setOnPreferenceChangeListener { preference, o -> handlePreferenceChange(this, preference, o) }
    }
}
