/*
 * Matches strings against a regex of optional http(s) scheme, dotted host, port, path, query,
 * fragment.
 */
package com.calsatra.android.utils2

object UrlValidator {
    private val urlPattern = Regex("""^(https?://)?(([a-zA-Z0-9-]+\.)+[a-zA-Z]{2,})(:\d{1,5})?(/[a-zA-Z0-9._%+-]*)*(\?[a-zA-Z0-9&=_%+-]*)?(#[a-zA-Z0-9&=_%+./?-]*)?$""")

    fun isValidUrl(url: String): Boolean {
        return urlPattern.matches(url)
    }
}
