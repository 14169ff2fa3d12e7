/*
 * Runs the third splash fetch step by suspending on the view model's fetchSurvey.
 */
package com.calsatra.android.viewmodel

suspend fun splashFetchStepThree(vm: SplashViewModel) {
    vm.fetchSurvey()
}
