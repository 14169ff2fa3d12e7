package com.calsatra.android.plugin

/** A profile's plugin setting, "id;options": selected is the chosen plugin's id, empty for none. */
class PluginSpec(plugin: String) {
    val selected: String = plugin.substringBefore(';').trim()
}
