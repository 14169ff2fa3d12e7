/*
 * A Retrofit interface of suspend calls that the app makes to its backend. Paths without a scheme
 * are resolved against the Retrofit base URL. @Url parameters and the absolute path on
 * reportGmpWebhook replace that base. Most calls identify the device through the "device-user"
 * header. Some also pass the "oas" boolean header, or the "mixt" header, which defaults to "data".
 * Replies are decoded into BaseHttpResult, or into ExtraHttpResult for the node list. Return types
 * marked "?" let the converter hand back null, so callers of those methods must check for it.
 */
package com.calsatra.android.api

import com.android.nuser.NUser
import com.landerex.bean.AccNodeBean
import com.calsatra.android.bean.AttributionReportRequest
import com.calsatra.android.bean.BiItemSetRequest
import com.calsatra.android.bean.CampaignStrategyResponseData
import com.calsatra.android.bean.CrowdInfoRequest
import com.calsatra.android.bean.PromotionInfo
import com.calsatra.android.bean.StrategyData
import com.calsatra.android.bean.UserAbInfo
import com.calsatra.android.model.AccNodeExtra
import com.calsatra.android.model.BaseHttpResult
import com.calsatra.android.model.DailyUsageConfig
import com.calsatra.android.model.ExtraHttpResult
import com.calsatra.android.model.FeedbackRequest
import com.calsatra.android.model.FirebaseTokenRequest
import com.calsatra.android.model.GmpWebhookRequest
import com.calsatra.android.model.IpApiData
import com.calsatra.android.model.LocalVipData
import com.calsatra.android.model.PurchaseDataResponse
import com.calsatra.android.model.PurchaseRequest
import com.calsatra.android.model.SurveyData
import com.calsatra.android.model.UsageReport
import com.calsatra.android.model.UserInfoData
import com.calsatra.android.model.UserParamsUpdateRequest
import com.calsatra.android.viewmodel.PromotionRequest
import com.calsatra.android.viewmodel.ReferrerRequest
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Url

/**
 * Every method is a suspend function, so callers must run these calls inside a coroutine.
 */
interface FeedbackApi {
    // App feedback API
    @POST("accnode/feedback")
    suspend fun submitFeedback(
        @Header("device-user") deviceUser: String,
        @Body feedbackRequest: FeedbackRequest
    ): BaseHttpResult<String>

    @POST("apiservice/devicetee")
    suspend fun reportDeviceTee(
        @Body jsonObject: Map<String, @JvmSuppressWildcards Any>
    ): BaseHttpResult<Any>?

    // Get user information API
    @GET("gp/userinfo")
    suspend fun getUserInfo(
        @Query("data") data: String,
        @Header("device-user") deviceUser: String,
        @Header("mixt") mixt: String = "data",
        @Header("oas") onceApiStatistic: Boolean
    ): BaseHttpResult<UserInfoData>

    //Submit usage limit report
    @POST("limit/cli")
    suspend fun submitUsageLimit(
        @Header("device-user") deviceUser: String,
        @Body usageReport: UsageReport,
        @Header("oas") onceApiStatistic: Boolean
    ): BaseHttpResult<DailyUsageConfig>?

    // Local free VIP granted for a finished survey
    @POST("gp/localvip")
    suspend fun fetchLocalVip(
        @Header("device-user") deviceUser: String
    ): BaseHttpResult<LocalVipData>

    /**
     * The "mixt" header defaults to "data" here, as it does in getUserInfo, so callers normally
     * pass only device-user.
     */
    @GET("ad/questionary")
    suspend fun getSurvey(
        @Header("device-user") deviceUser: String,
        @Header("mixt") mixt: String = "data"
    ): BaseHttpResult<SurveyData>

    /**
     * The request is form-encoded: page and pagesize travel as text and new_user as an integer. bt
     * defaults to "1" and node_type to 0 unless the caller overrides them. The reply pairs the
     * node list with an AccNodeExtra block, and the whole result may be null.
     */
    @FormUrlEncoded
    @POST("v2/accnode")
    suspend fun getNodes(
        @Field("page") page: String,
        @Field("pagesize") pagesize: String,
        @Field("tab") tab: String,
        @Field("new_user") new_user: Int,
        @Header("device-user") deviceUser: String,
        @Header("v-token") vToken: String,
        @Header("oas") onceApiStatistic: Boolean,
        @Field("bt") bt: String = "1",
        @Field("node_type") nodeType: Int = 0,
    ): ExtraHttpResult<List<AccNodeBean>, AccNodeExtra>?

    // Get crowd information API
    @POST("apiservice/getcrowdinfo/v1")
    suspend fun getCrowdInfo(
        @Header("device-user") deviceUser: String,
        @Body body: CrowdInfoRequest
    ): BaseHttpResult<CampaignStrategyResponseData>

    /**
     * Reports a purchase order, and the parsed reply may be null.
     */
    @POST("gp/orderreport")
    suspend fun placeOrder(
        @Header("device-user") deviceUser: String,
        @Body purchaseRequest: PurchaseRequest
    ): BaseHttpResult<PurchaseDataResponse>?

    @GET
    suspend fun fetchUrl(@Url url: String): BaseHttpResult<Any>

    /**
     * The caller supplies the full URL, so the base URL and path rules are bypassed. The reply is
     * still expected to be a BaseHttpResult.
     */
    @GET
    suspend fun ping(@Url url: String): BaseHttpResult<Any>

    /**
     * The caller chooses the endpoint URL, while every device field is sent form-encoded. The Long
     * timestamps and Int values are written as decimal text. apiLevel goes under the
     * "set_api_value" field name.
     */
    @FormUrlEncoded
    @POST
    suspend fun reportDeviceInfo(
        @Url url: String,
        @Header("device-user") deviceUser: String,
        @Field("biDeviceId") did: String,
        @Field("newflag") newflag: Int,
        @Field("installTime") installTime: Long,
        @Field("clientTime") clientTime: Long,
        @Field("oaid") oaid: String,
        @Field("ua") userAgent: String,
        @Field("imeis") imeis: String,
        @Field("uqid") uqid: String,
        @Field("uqid_created") uqidCreateTime: String,
        @Field("time_zone") timezone: Int,
        @Field("set_api_value") apiLevel: Int
    ): BaseHttpResult<NUser>

    /**
     * The leading slash makes Retrofit resolve this path from the host root, dropping any path
     * segment in the base URL. The other relative paths here keep that segment.
     */
    @POST("/gp/user_attr")
    suspend fun updateUserAttributes(
        @Header("device-user") deviceUser: String,
        @Body requestParams: UserParamsUpdateRequest
    ): BaseHttpResult<Any>?

    @POST("apiservice/acq/report/biitemset")
    suspend fun reportBiItemSet(
        @Header("device-user") deviceUser: String,
        @Body request: BiItemSetRequest
    ): BaseHttpResult<Any>

    // POST /ad/promotion
    @POST("ad/promotion")
    suspend fun getPromotionList(
        @Header("device-user") deviceUser: String
    ): BaseHttpResult<ArrayList<PromotionInfo>>?

    // POST /gp/insrefer
    @POST("gp/insrefer")
    suspend fun reportReferrer(
        @Header("device-user") deviceUser: String,
        @Body referrer: ReferrerRequest
    ): BaseHttpResult<String>

    // POST /apiservice/gp/fb_token
    @POST("apiservice/gp/fb_token")
    suspend fun reportFirebaseToken(
        @Header("device-user") deviceUser: String,
        @Body firebaseToken: FirebaseTokenRequest
    ): BaseHttpResult<Any>

    // POST /iploc
    @POST("iploc")
    suspend fun getIpLocation(
        @Header("device-user") deviceUser: String
    ): BaseHttpResult<IpApiData>

    // POST /ad/promotion2
    @POST("ad/promotion2")
    suspend fun getPromotions(
        @Header("device-user") deviceUser: String,
        @Body promotionInfo2Request: PromotionRequest
    ): BaseHttpResult<ArrayList<PromotionInfo>>?

    @POST("getuserab")
    suspend fun getUserAb(
        @Header("device-user") deviceUser: String
    ): BaseHttpResult<UserAbInfo>?

    @POST("ad/campaign/strategy")
    suspend fun getCampaignStrategy(
        @Header("device-user") deviceUser: String
    ): BaseHttpResult<StrategyData>

    /**
     * The absolute URL in the annotation ignores the Retrofit base URL entirely, and this call
     * sends no device-user header.
     */
    @POST("https://webhook.example/gmp/webhook")
    suspend fun reportGmpWebhook(
        @Body gmpWebhook: GmpWebhookRequest
    ): BaseHttpResult<Any>?

    @POST("apiservice/acq/report/attribution")
    suspend fun reportAttribution(
        @Header("device-user") deviceUser: String,
        @Body body: AttributionReportRequest
    ): BaseHttpResult<Any>?
}
