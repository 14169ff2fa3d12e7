/*
 * Defines an error value pairing a numeric code with a message, plus a set of shared instances in
 * the companion. Only loadFailed, unsupportedPlatform and unsupportedFormat are reachable from
 * outside, each getter returning the same instance on every call. The code itself is private and
 * shows up only in toString.
 */
package com.calsatra.android.adbean

class AdError2(private val errorCode: Int, val errorMsg: String) {

    override fun toString(): String {
        // The load failure instance prints as AdError{errorMsg='Load failed', errorCode=1005}.
        return "AdError{" +
                "errorMsg='" + errorMsg + '\'' +
                ", errorCode=" + errorCode +
                '}'
    }

    companion object {
        private val REQUEST_TIMEOUT: AdError2 = AdError2(1000, "Request timeout")

        private val REQUEST_ERROR: AdError2 = AdError2(1001, "Request error")

        private val SHOW_ERROR: AdError2 = AdError2(1002, "Show Error")

        private val IMPRESSION_ERROR: AdError2 = AdError2(1002, "Impression error")

        private val NO_CACHE: AdError2 = AdError2(1003, "No cache")

        private val ACTIVITY_ILLEGAL: AdError2 = AdError2(1004, "Activity illegal")

        private val LOAD_FAILED: AdError2 = AdError2(1005, "Load failed")
        val loadFailed: AdError2
            get() = LOAD_FAILED

        private val UNSUPPORTED_PLATFORM: AdError2 = AdError2(1006, "Unsupported Platform")
        val unsupportedPlatform: AdError2
            get() = UNSUPPORTED_PLATFORM

        private val UNSUPPORTED_FORMAT: AdError2 = AdError2(1007, "Unsupported Format")
        val unsupportedFormat: AdError2
            get() = UNSUPPORTED_FORMAT

        private val API_BEAN_NULL: AdError2 = AdError2(1008, "Api Bean Is Null")

        private val REWARD_ERROR: AdError2 = AdError2(1009, "Reward Error")

        private val UNSUPPORTED_AD_TYPE: AdError2 = AdError2(1010, "Unsupported Ad Type")

        private val API_DATA_ILLEGAL: AdError2 = AdError2(1011, "Api Data Illegal")

        private val VIDEO_PREPARED_FAILED: AdError2 = AdError2(1012, "Video Prepared Failed")
    }
}
