/*
 * Carries one API-served ad creative as Gson reads it: type, price, media URLs, size, tracking URL
 * lists, landing and deep-link targets and mini-program data. Only adType, price, image, icon and
 * video are public. Every other field is private with no accessor here, so code outside the class
 * sees it only through toString.
 */
package com.galtenor.kxqp.ads.bean

import com.google.gson.annotations.SerializedName

class ApiBean {
    @SerializedName("adtype")
    var adType = 0
    @SerializedName("title")
    private var title: String? = null
    @SerializedName("sub_title")
    private var subTitle: String? = null
    /**
     * ParallelAdBean's price getter reads this as its fallback when its configured price is zero
     * or negative.
     */
    @SerializedName("price")
    var price = 0.0
    @SerializedName("image")
    var image: String? = null
    @SerializedName("icon")
    var icon: String? = null
    @SerializedName("video")
    var video: String? = null
    @SerializedName("duration")
    private var duration: Long = 0
    @SerializedName("support_feed")
    private var supportFeed = 0
    @SerializedName("width")
    private var width = 0
    @SerializedName("height")
    private var height = 0
    /**
     * The tracking list fields are initialized to null, so they stay null rather than empty when
     * their keys are absent from the JSON.
     */
    @SerializedName("impr_url")
    private var impressTracking: List<String>? = null
    @SerializedName("click_url")
    private var clickTracking: List<String>? = null
    @SerializedName("bill_url")
    private var billTracking: List<String>? = null
    @SerializedName("landing_url")
    private var landingUrl: String? = null
    @SerializedName("deep_link")
    private var deepLink: String? = null
    @SerializedName("deeplink_track")
    private var deepLinkTracking: List<String>? = null
    @SerializedName("ad_source")
    private var adSource: String? = null
    @SerializedName("click_type")
    private var clickType = 0
    @SerializedName("needSureDownload")
    private var needSureDownload = 0

    @SerializedName("factoryData")
    private var factoryData: String? = null
    @SerializedName("tracks")
    private var tracks: List<String>? = null
    @SerializedName("mini_name")
    private var miniName: String? = null
    @SerializedName("mini_path")
    private var miniPath: String? = null

    companion object {}

    /**
     * Builds a one-line dump of all fields. String fields are wrapped in single quotes, so an
     * absent one prints as 'null' inside quotes. factoryData is printed without quotes, and the
     * lists print in bracket form, such as [a, b].
     */
    override fun toString(): String {
        return "ApiBean(" +
                "adType=" + adType +
                ", title='" + title + '\'' +
                ", subTitle='" + subTitle + '\'' +
                ", price=" + price +
                ", image='" + image + '\'' +
                ", icon='" + icon + '\'' +
                ", video='" + video + '\'' +
                ", duration=" + duration+
                ", supportFeed=" + supportFeed +
                ", width=" + width +
                ", height=" + height +
                ", impressTracking=" + impressTracking +
                ", clickTracking=" + clickTracking +
                ", billTracking=" + billTracking+
                ", landingUrl='" + landingUrl + '\'' +
                ", deepLink='" + deepLink + '\'' +
                ", deepLinkTracking=" + deepLinkTracking +
                ", adSource='" + adSource + '\'' +
                ", clickType=" + clickType +
                ", needSureDownload=" + needSureDownload +
                ", factoryData=" + factoryData +
                ", tracks=" + tracks +
                ", miniName='" + miniName + '\'' +
                ", miniPath='" + miniPath + '\'' +
                ')'
    }
}
