/*
 * Delegates the first splash fetch step to the view model's refreshAcl, passing the flag through
 * unchanged.
 */
package com.calsatra.android.viewmodel

import android.content.Context

suspend fun splashFetchStepOne(vm: SplashViewModel, applicationContext: Context, s: Boolean) {
    vm.refreshAcl(applicationContext, s)
}
