package com.calsatra.android.referrer

import android.net.Uri

/**
 * Parser for Google Play Install Referrer URL data.
 */
object ReferrerParser {

    /**
     * Extracts query parameters from a referrer URL.
     * 
     * @param referrerUrl The referrer URL to parse (e.g., "utm_source=facebook&utm_medium=cpc")
     * @return A map containing all query parameters from the URL
     */
    fun parseReferrerParams(referrerUrl: String?): Map<String, String> {
        // Null or whitespace-only input returns an empty map without parsing.
        if (referrerUrl.isNullOrBlank()) {
            return emptyMap()
        }

        // The dummy scheme lets Uri split the raw referrer as a query string; values come back
        // URL-decoded, and a repeated key keeps its first value.
        val builder = Uri.parse("myapp://?$referrerUrl")
        return builder.queryParameterNames.associateWith {
            builder.getQueryParameter(it).orEmpty()
        }
    }
    
}
