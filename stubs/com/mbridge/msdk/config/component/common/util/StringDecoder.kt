// Stand-in for Mintegral's StringDecoder (com.mbridge.msdk, not served), which hides the SDK's strings.
// It decodes nothing: it hands back the text it is given.
package com.mbridge.msdk.config.component.common.util

object StringDecoder {
    @JvmStatic
    fun decode(text: String): String = text
}
