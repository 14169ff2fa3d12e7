/*
 * Runs the second splash fetch step by suspending on the view model's fetchUserAb.
 */
package com.calsatra.android.viewmodel

suspend fun splashFetchStepTwo(vm: SplashViewModel) {
    vm.fetchUserAb()
}
