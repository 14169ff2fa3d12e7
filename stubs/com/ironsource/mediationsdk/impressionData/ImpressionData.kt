// Stand-in for ironSource's impression data (see com.ironsource.mediationsdk.IronSource).
package com.ironsource.mediationsdk.impressionData

class ImpressionData(
    val auctionId: String?, val adUnit: String?, val adNetwork: String?, val instanceName: String?,
    val placement: String?, val revenue: Double
)

interface ImpressionDataListener {
    fun onImpressionSuccess(impressionData: ImpressionData)
}
