/*
 * Exposes the companion's fetchCampaignStrategy as a suspend function value that returns a
 * Boolean.
 */
package com.calsatra.android.viewmodel

val fetchCampaignStrategyRef: suspend () -> Boolean = SplashViewModel.Companion::fetchCampaignStrategy
