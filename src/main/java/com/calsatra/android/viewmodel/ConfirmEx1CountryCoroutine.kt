/*
 * Hands the country lookup to IpCountryUtil.getIpApis and returns once it completes.
 */
package com.calsatra.android.viewmodel

import com.calsatra.android.utils2.IpCountryUtil

internal suspend fun SplashViewModel.Companion.confirmEx1Country() {
    IpCountryUtil.getIpApis()
}
